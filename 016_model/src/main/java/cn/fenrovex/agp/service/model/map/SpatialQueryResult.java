/*
 * Serializable container for one spatial query's answer: two time strings, a list of
 * SpatialQueryResultItem, a status string, a free-form exData map and an untyped byteResult, each
 * set and read through plain accessors. The no-argument constructor leaves every field null.
 */
package cn.fenrovex.agp.service.model.map;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SpatialQueryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String  searchTime;

    private String  geoSearchTime;

    private List<SpatialQueryResultItem> resultItems;

    private String  resultStatus;

    /**
     * Serializing this object with Java serialization requires the runtime values in exData and
     * byteResult, and the concrete list and map classes, to be Serializable; otherwise writeObject
     * throws NotSerializableException.
     */
    private Map<String, Object> exData;

    private Object  byteResult;








    public SpatialQueryResult() {

    }

    public String getSearchTime() {
        return searchTime;
    }

    public String getGeoSearchTime() {
        return geoSearchTime;
    }

    public List<SpatialQueryResultItem> getResultItems() {
        return resultItems;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public Map<String, Object> getExData() {
        return exData;
    }

    public Object getByteResult() {
        return byteResult;
    }

    public void setSearchTime(String searchTime) {
        this.searchTime = searchTime;
    }

    public void setGeoSearchTime(String geoSearchTime) {
        this.geoSearchTime = geoSearchTime;
    }

    public void setResultItems(List<SpatialQueryResultItem> resultItems) {
        this.resultItems = resultItems;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public void setExData(Map<String, Object> exData) {
        this.exData = exData;
    }

    public void setByteResult(Object byteResult) {
        this.byteResult = byteResult;
    }
}
