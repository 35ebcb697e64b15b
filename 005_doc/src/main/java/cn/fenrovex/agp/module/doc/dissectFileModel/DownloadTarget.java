package cn.fenrovex.agp.module.doc.dissectFileModel;

/**
 * A document built for download: the file written on the server and the name it is offered under.
 */
public class DownloadTarget {
    private String path;
    private String name;

    /**
     * path locates the file on the server; name is only what the client is offered, so the two may
     * differ.
     */
    public DownloadTarget(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
