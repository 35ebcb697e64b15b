/*
 * Plain holder of three strings: a resource ID, a resource instance ID and a URL. Each has a
 * getter and a setter, with no default value and no validation.
 */
package cn.fenrovex.agp.service.model.datasource;

/**
 * <p> 文件描述: 删除资源参数类。</p>
 */
public class DeleteResArgument {

    private String resId;
    private String resInsId;
    private String url;

    public String getResId() {
        return resId;
    }

    public String getResInsId() {
        return resInsId;
    }

    public String getUrl() {
        return url;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResInsId(String resInsId) {
        this.resInsId = resInsId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
