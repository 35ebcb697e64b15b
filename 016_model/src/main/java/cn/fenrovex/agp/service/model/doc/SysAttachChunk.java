/*
 * Holds one chunk of file bytes with its own chunk id, a point id and an integer chunkOrder.
 * Nothing here sorts or joins chunks, so any ordering is left to the code that reads them.
 */
package cn.fenrovex.agp.service.model.doc;

public class SysAttachChunk{

    private String chunkId;
    private String pointId;
    private byte[] fileBody;
    private int chunkOrder;

    public String getChunkId() {
        return chunkId;
    }

    public String getPointId() {
        return pointId;
    }

    public byte[] getFileBody() {
        return fileBody;
    }

    public int getChunkOrder() {
        return chunkOrder;
    }


    public void setChunkId(String chunkId) {
        this.chunkId = chunkId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public void setFileBody(byte[] fileBody) {
        this.fileBody = fileBody;
    }

    public void setChunkOrder(int chunkOrder) {
        this.chunkOrder = chunkOrder;
    }
}
