/*
 * Collects the output of one vector data query: geometry rows, related data, line data, two
 * location select results, the item's own and data source dictionaries, and a filter string. bFace
 * holds another result of the same type, so results can be chained. Every field is a plain holder
 * with no checks or defaults and stays null until set.
 */
package cn.fenrovex.agp.service.model.vector;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.service.model.datasource.SelectResult;

import java.util.List;

public class VectorDataResult {
    private List<MobileDictionary> geoDatas;
    private List<Object> relatedDatas;
    /**
     * A nullable Integer, so null means no type was set.
     */
    private Integer resultType;
    private MobileDictionary lineDatas;
    private String filterStr;
    private SelectResult locData;
    /**
     * Kept apart from locData so that both location results can be returned together.
     */
    private SelectResult resLocData;
    private MobileDictionary selfDatas;
    private MobileDictionary dsDatas;
    /**
     * A nested result of the same type; a chain of results ends at the first null.
     */
    private VectorDataResult bFace;

    public List<MobileDictionary> getGeoDatas() {
        return geoDatas;
    }

    public List<Object> getRelatedDatas() {
        return relatedDatas;
    }

    public Integer getResultType() {
        return resultType;
    }

    public MobileDictionary getLineDatas() {
        return lineDatas;
    }

    public String getFilterStr() {
        return filterStr;
    }

    public SelectResult getLocData() {
        return locData;
    }

    public SelectResult getResLocData() {
        return resLocData;
    }

    public MobileDictionary getSelfDatas() {
        return selfDatas;
    }

    public MobileDictionary getDsDatas() {
        return dsDatas;
    }

    /**
     * Because the accessors are named BFace, java.beans introspection reports the property as
     * BFace rather than bFace.
     */
    public VectorDataResult getBFace() {
        return bFace;
    }

    public void setGeoDatas(List<MobileDictionary> geoDatas) {
        this.geoDatas = geoDatas;
    }

    public void setRelatedDatas(List<Object> relatedDatas) {
        this.relatedDatas = relatedDatas;
    }

    public void setResultType(Integer resultType) {
        this.resultType = resultType;
    }

    public void setLineDatas(MobileDictionary lineDatas) {
        this.lineDatas = lineDatas;
    }

    public void setFilterStr(String filterStr) {
        this.filterStr = filterStr;
    }

    public void setLocData(SelectResult locData) {
        this.locData = locData;
    }

    public void setResLocData(SelectResult resLocData) {
        this.resLocData = resLocData;
    }

    public void setSelfDatas(MobileDictionary selfDatas) {
        this.selfDatas = selfDatas;
    }

    public void setDsDatas(MobileDictionary dsDatas) {
        this.dsDatas = dsDatas;
    }

    public void setBFace(VectorDataResult bFace) {
        this.bFace = bFace;
    }
}
