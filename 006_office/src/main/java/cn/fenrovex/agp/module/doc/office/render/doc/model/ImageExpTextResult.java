package cn.fenrovex.agp.module.doc.office.render.doc.model;

/**
 * The value of a $[toImage(@@expr@@,width,height)] expression: the image attachment's file name
 * and bytes, and the size (in pixels) it takes in the document.
 */
public class ImageExpTextResult {
    /**
     * Passed to DocUtil.getImageFormat, and a result below 1 leaves the picture out. Width and
     * height are in pixels, and a null data also leaves the picture out.
     */
    String fileName;
    int width;
    int height;
    byte[] data;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
