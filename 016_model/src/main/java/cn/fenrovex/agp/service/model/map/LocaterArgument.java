/*
 * Request for locating resources on a map: the map ID, resource and instance ID lists, an optional
 * single SQL ID, a level, extra parameters and a switch for updating the cache.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.LinkedHashMap;
import java.util.List;

public class LocaterArgument {
    private String mapId;//地图的id
    /**
     * 【定位资源id】，FTS筛选时可以为空，具体定位时必传！通过INS定位时，V2版本FTS返回的也是数组
     */
    private List<String> resIds;//resId数组
    /**
     * Instance IDs kept in their own list; nothing here relates its entries to those in resIds.
     */
    private List<String> insIds;
    /**
     *  专有sqlid，仅执行该sql的定位，可提高效率。为空时，默认全部定位
     */
    private String sqlId;
    /**
     * 【层级】，未传值的话，默认中国最大层级。非必传
     */
    private Integer level;

    /**
     * 扩展字段，用于传入其他参数。
     * （1）FTS算法需传入搜索主线索和筛选条件
     * （2）传入业务sql筛选条件。
     * 特别说明：FTS筛选时，必须传入此参数！！！
     */
    private LinkedHashMap<String,Object> exData;

    /**
     * 默认值仅FTS存储到缓存，其他参数为true时存储到缓存，特殊项目可以自主设定
     */
    private Boolean isNeedUpdateMemory=false;

    public String getMapId() {
        return mapId;
    }

    public List<String> getResIds() {
        return resIds;
    }

    public List<String> getInsIds() {
        return insIds;
    }

    public String getSqlId() {
        return sqlId;
    }

    public Integer getLevel() {
        return level;
    }

    /**
     * Returns the map itself, a LinkedHashMap, so parameters keep the order in which the caller
     * inserted them.
     */
    public LinkedHashMap<String,Object> getExData() {
        return exData;
    }

    /**
     * Starts as false, but the field is a boxed Boolean, so a caller can still set it to null, and
     * unboxing that would throw NullPointerException.
     */
    public Boolean getIsNeedUpdateMemory(){
        return isNeedUpdateMemory;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public void setResIds(List<String> resIds) {
        this.resIds = resIds;
    }

    public void setInsIds(List<String> insIds) {
        this.insIds = insIds;
    }

    public void setSqlId(String sqlId) {
        this.sqlId = sqlId;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setExData(LinkedHashMap<String,Object> exData) {
        this.exData = exData;
    }

    public void setIsNeedUpdateMemory(Boolean needUpdateMemory) {
        isNeedUpdateMemory = needUpdateMemory;
    }
}
