package cn.fenrovex.agp.service.model.datatemplate;

import java.util.Map;

/**
 * Carries a set of resource ids as one string, a string-to-string field map and a URL for a KML
 * import. It only stores them; the format of resIds is not checked here.
 */
public class ImportKmlArgument {

    private String resIds;

    private Map<String, String> fieldMap;

    private String url;

    public String getResIds() {
        return resIds;
    }

    public Map<String, String> getFieldMap() {
        return fieldMap;
    }

    public String getUrl() {
        return url;
    }

    public void setResIds(String resIds) {
        this.resIds = resIds;
    }

    public void setFieldMap(Map<String, String> fieldMap) {
        this.fieldMap = fieldMap;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
