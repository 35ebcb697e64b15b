/*
 * Carries the inputs for updating a resource: the resource id, the instance id, the update SQL
 * text, a URL, and two parameter dictionaries. It has only getters and setters, no checks, so any
 * field may be null.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

public class UpdateResArgument {
    private String resId;

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResInsId(String resInsId) {
        this.resInsId = resInsId;
    }

    public void setUpdSql(String updSql) {
        this.updSql = updSql;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setInputArgument(MobileDictionary inputArgument) {
        this.inputArgument = inputArgument;
    }

    public void setSharedArgument(MobileDictionary sharedArgument) {
        this.sharedArgument = sharedArgument;
    }

    private String resInsId;
    private String updSql;
    private String url;

    private MobileDictionary inputArgument;
    private MobileDictionary sharedArgument;


    public String getResId() {
        return resId;
    }

    public String getResInsId() {
        return resInsId;
    }

    public String getUpdSql() {
        return updSql;
    }

    public String getUrl() {
        return url;
    }

    public MobileDictionary getInputArgument() {
        return inputArgument;
    }

    public MobileDictionary getSharedArgument() {
        return sharedArgument;
    }
}
