/*
 * Holds an id, a page URL and a parameter map, and answers parameter-name lookups against that map
 * for code that resolves parameters through IParamerValueResolver.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.utils.RefObject;

import java.util.Map;

public class ActsCallArg implements IParamerValueResolver {

    String actInsId;
    String pageUrl;
    Map params;

    public ActsCallArg() {
    }

    /**
     * The page URL is not set here; it stays null until setPageUrl.
     */
    public ActsCallArg(String actInsId, Map params) {
        this.actInsId = actInsId;
        this.params = params;
    }

    /**
     * Tries the whole name first, so a key that itself contains a dot wins over a path walk. If
     * that fails, a given name range ends the lookup with false. Otherwise a dotted name is walked
     * one segment at a time, each segment resolved against the previous segment's value. For
     * "order.customer.name" it looks up "order" in params, then "customer" in that result, then
     * "name", leaving the last value in value. Any segment that is not found returns false.
     */
    @Override
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject<Object> value) {
        if (PropertyValueHelper.getValue(this.params, paramerName, paramerNameRange, false, value))
            return true;
        else if (paramerNameRange != null && paramerNameRange.length >= 1)
            return false;
        else if (paramerName.contains(".")) {
            // walk a dotted path such as "a.b.c" through nested values
            String[] splits = paramerName.split("\\.");
            Object current = this.params;
            for (int i = 0; i < splits.length; i++) {
                String str = splits[i];
                if (!PropertyValueHelper.getValue(current, str, null, false, value))
                    return false;
                current = value.getArgValue();
            }
            return true;
        } else
            return false;
    }

    /**
     * @return the actInsId
     */
    public String getActInsId() {
        return actInsId;
    }

    /**
     * @return the pageUrl
     */
    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * @return the params
     */
    public Map getParams() {
        return params;
    }

    /**
     * @param actInsId the actInsId to set
     */
    public void setActInsId(String actInsId) {
        this.actInsId = actInsId;
    }

    /**
     * @param pageUrl the pageUrl to set
     */
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /**
     * @param params the params to set
     */
    public void setParams(Map params) {
        this.params = params;
    }

}
