/*
 * Serializable result of preparing a file preview, holding the generated html file name, the
 * source file name and a flag.
 */
package cn.fenrovex.agp.service.model.doc;

import java.io.Serializable;

public class PreviewFileResult implements Serializable {

    /**
     * Fixed explicitly, so serialized instances stay readable after compatible field changes;
     * incompatible changes still break deserialization.
     */
    private static final long serialVersionUID = 1L;
    private String htmlFile;// 文件生成的htm文件名
    private String srcFile;// 原始文件名
    private boolean needMKPreFile = false;// 是否需要生成预览文件

    public void setHtmlFile(String htmlFile) {
        this.htmlFile = htmlFile;
    }

    public void setSrcFile(String srcFile) {
        this.srcFile = srcFile;

    }

    public void setNeedMKPreFile(boolean needMKPreFile) {
        this.needMKPreFile = needMKPreFile;
    }

    public String getHtmlFile() {
        return htmlFile;
    }
    public String getSrcFile() {
        return srcFile;
    }

    public boolean isNeedMKPreFile() {
        return needMKPreFile;
    }
}
