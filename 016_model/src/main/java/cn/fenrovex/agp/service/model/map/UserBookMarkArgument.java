/*
 * Request holder that pairs a map id and partUiCfgId with a list of UserBookMark records. The
 * setter keeps the caller's list itself, so later edits to it show through getBookMarks.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.List;

public class UserBookMarkArgument {
    private String mapId;
    private String partUiCfgId;
    private List<UserBookMark> bookMarks;

    public void setMapId(String _mapId) {
        this.mapId=_mapId;
    }

    public void setPartUiCfgId(String _partUiCfgId) {
        this.partUiCfgId=_partUiCfgId;
    }
    
    public void setBookMarks(List<UserBookMark> _bookMarks) {
        this.bookMarks=_bookMarks;
    }

    public String getMapId() {
        return this.mapId;
    }
    public String getPartUiCfgId() {
        return this.partUiCfgId;
    }
    public List<UserBookMark> getBookMarks() {
        return this.bookMarks;
    }
}
