/*
 * Result holder for an update call: a status, an Object list, spatial query result items, a string
 * map of extra values and an error text, each with a getter and setter.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.ArrayList;
import java.util.Map;

public class UpdateFeatureResult {
    private String status;
    /**
     * Typed as ArrayList<Object>, so elements of any type are accepted and callers must cast when
     * they read them.
     */
    private ArrayList<Object> resList;

    private ArrayList<SpatialQueryResultItem> resultItems;

    private Map<String, String> extArg;

    private String error;// 当出错的时候，返回错误信息

    /**
     * A new result reads as status "Failed" with an empty error text. A caller that returns it
     * without calling setStatus therefore reports failure by default.
     */
    public UpdateFeatureResult() {
        this.status = "Failed";
        this.error = "";
    }

    public String getStatus() {
        return this.status;
    }

    public ArrayList<Object> getResList() {
        return this.resList;
    }

    public ArrayList<SpatialQueryResultItem> getResultItems() {
        return this.resultItems;
    }

    public Map<String, String> getExtArg() {
        return this.extArg;
    }

    public String getError() {
        return this.error;
    }

    public void setStatus(String _status) {
        this.status = _status;
    }

    public void setResList(ArrayList<Object> _resList) {
        this.resList = _resList;
    }

    public void setResultItems(ArrayList<SpatialQueryResultItem> _resultItems) {
        this.resultItems = _resultItems;
    }

    public void setExtArg(Map<String, String> _extArg) {
        this.extArg = _extArg;
    }

    public void setError(String _error) {
        this.error = _error;
    }
}
