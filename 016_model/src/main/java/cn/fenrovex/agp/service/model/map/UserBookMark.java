/*
 * Mutable record for one saved bookmark: map, user and bookmark ids, a name, a ken string, a layer
 * level and a record date, each set and read with no checks.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.Date;

public class UserBookMark {
    private String mapId;
    private String userId;
    private String mapBookMarkId;
    private String bookMarkName;
    private String ken;
    /**
     * This is a boxed Integer, so an unset value reads back as null, and unboxing it to int would
     * throw NullPointerException.
     */
    private Integer layerLevel;
    /**
     * java.util.Date is mutable and is stored by reference, so changing the Date passed to
     * setRecDate afterwards also changes what getRecDate returns.
     */
    private Date recDate;
    
    public void setMapId(String _mapId) {
        this.mapId=_mapId;
    }

    public void setUserId(String _userId) {
        this.userId=_userId;
    }

    public void setMapBookMarkId(String _mapBookMarkId) {
        this.mapBookMarkId=_mapBookMarkId;
    }
    
    public void setBookMarkName(String _bookMarkName) {
        this.bookMarkName=_bookMarkName;
    }

    public void setKen(String _ken) {
        this.ken=_ken;

    }

    public void setLayerLevel(Integer _layerLevel) {
        this.layerLevel=_layerLevel;

    }

    public void setRecDate(Date _recDate) {
        this.recDate=_recDate;

    }
    
    public String getMapId() {
        return mapId;
    }

    public String getUserId() {
        return userId;
    }

    public String getMapBookMarkId() {
        return mapBookMarkId;
    }
    
    public String getBookMarkName() {
        return bookMarkName;
    }

    public String getKen() {
        return ken;
    }

    public Integer getLayerLevel() {
        return layerLevel;
    }

    public Date getRecDate() {
        return recDate;
    }

}
