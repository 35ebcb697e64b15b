package cn.fenrovex.agp.service.model.doc;

/**
 * A produced file: its path, its name and, for slide images, the uuid of the slide it belongs to.
 */
public class FileResult {
    private String filePath;
    private String fileName;
    /**
     * Stays null unless setUuid is called, so files that are not slide images leave it unset.
     */
    private String uuid;

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
