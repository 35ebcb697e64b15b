/*
 * A map record that pairs its visible entries with a hidden inner map used for change flags and
 * fallback reads. Every put writes to both maps, get reads the visible map first and falls back to
 * the inner map when the key is absent, and the mark methods write only to the inner map.
 * toString, toJson and equals all rest on fastjson serialization with the inner map filtered out,
 * and the protected parseDim helpers hand conversions to LogicUtil.
 */
package cn.fenrovex.agp.service.model.logicservice;

import cn.fenrovex.agp.platform.core.util.XmlUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.platform.utils.collection.PropertyHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: 结构化数据，带有内部隐藏字段
 */
@JsonIgnoreProperties("structDataInnerMap")
public class StructData extends PropertyHashMap implements Serializable {

    /**
     * 是否保留名字中的下划线，默认开启
     */
    public static boolean keepUnderline = true;

    /**
     * Kept out of output three ways: by this fastjson annotation, by the Jackson annotation on the
     * class, and by propertyFilter in toString.
     */
    @JSONField(serialize = false)
    private final Map<String, Object> structDataInnerMap = new HashMap<>();


    private static final long serialVersionUID = 1L;

    public StructData() {
    }

    public StructData(boolean markNew) {
        // Sets the new flag in the inner map only, so the visible entries and their JSON stay
        // unchanged, while LogicUtil.isMarkNew still finds the flag through get.
        markNew(markNew);
    }


    public String toJson() {
        return this.toString();
    }

    public String toXml() {
        try {
            return XmlUtil.beanToXml(this);
        } catch (Exception e) {
        }
        return "";
    }

    public String toInnerXml() {
        return toXml();
    }

    @Override
    public boolean equals(Object obj) {
        // Besides plain map equality, any object whose filtered fastjson text is identical counts
        // as equal, including a non-map bean that serializes the same way.
        return super.equals(obj) || obj != null && StringUtils.equals(toJson(), JSON.toJSONString(obj, propertyFilter));
    }

    @Override
    public String toString() {
        // Null-valued entries are written out, for example {"a":null}, rather than dropped.
        return JSON.toJSONString(this, propertyFilter, SerializerFeature.WriteMapNullValue);
    }


    public static final PropertyFilter propertyFilter = new PropertyFilter() {
        @Override
        public boolean apply(Object object, String name, Object value) {
            return !(object instanceof StructData && "structDataInnerMap".equals(name));
        }
    };


    protected <T> T parseDim(int data, Class<T> target) {
        // The primitive overloads box the value and defer to LogicUtil.parseDim.
        return parseDim(new Integer(data), target);
    }

    protected <T> T parseDim(double data, Class<T> target) {
        return parseDim(new Double(data), target);
    }

    protected <T> T parseDim(long data, Class<T> target) {
        return parseDim(new Long(data), target);
    }

    protected <T> T parseDim(Object data, Class<T> target) {
        return LogicUtil.parseDim(data, target);
    }


    protected <T, V extends ArrayList<T>> ArrayList<T> parseDimListData(Object data, Class<T> target) {
        return parseDimListData(data, target, ArrayList.class);
    }

    protected <T, V extends ArrayList<T>> ArrayList<T> parseDimListData(Object data, Class<T> target, Class<V> listCls) {
        return LogicUtil.parseDimListData(data, target, listCls);
    }

    protected <T, V extends HashMap<String, T>> V parseDimHashMap(Object data, Class<T> target, Class<V> resultType) {
        try {
            // Needs a public no-argument resultType. Any failure returns null, unlike the
            // two-argument form, which returns an empty map on bad input.
            V result = resultType.newInstance();
            result.putAll(parseDimHashMap(data, target));
            return result;
        } catch (Exception e) {

        }
        return null;
    }

    protected <T> HashMap<String, T> parseDimHashMap(Object data, Class<T> target) {
        return LogicUtil.parseDimHashMap(data, target);
    }


    @Override
    public Object get(Object key) {
        // A key absent from the visible map is looked up in the inner map, which is where marks
        // set by markNew, markDeleted and markRemoved are found.
        return containsKey(key) ? super.get(key) : structDataInnerMap.get(key);
    }

    @Override
    public Object put(String key, Object value) {
        // Every write goes to both maps.
        structDataInnerMap.put(key, value);
        return super.put(key, value);
    }

    public void markDeleted(boolean deleted) {
        LogicUtil.markDeleted(structDataInnerMap, deleted);
    }

    public void markNew(boolean markNew) {
        LogicUtil.markNew(structDataInnerMap, markNew);
    }

    public void markRemoved(boolean removed) {
        LogicUtil.markRemoved(structDataInnerMap, removed);
    }

    @Override
    public void clear() {
        super.clear();
        // Clearing the inner map drops the marks too.
        structDataInnerMap.clear();
    }

    public Object remove(Object key) {
        // Removes from the inner map and clears a visible field; the field's key itself stays, as
        // the visible map cannot drop keys.
        if (containsKey(key)) super.put((String) key, null);
        // The returned value comes from the inner map, not from the visible one.
        return structDataInnerMap.remove(key);
    }

    /**
     * 全覆盖，包括对象隐藏字段
     *
     * @param m
     */
    @Override
    public void putAll(Map<? extends String, ?> m) {
        // Visible entries are copied first. From a StructData source, inner entries are then
        // copied only where this record reads null for the key and the key is not the flag key, so
        // inner marks are not inherited through this loop.
        super.putAll(m);
        if (m instanceof StructData) {
            Map<String, Object> map = ((StructData) m).structDataInnerMap;
            for (String s : map.keySet()) {
                if (get(s) == null && !LogicUtil.isPrivateField(s)) {
                    structDataInnerMap.put(s, map.get(s));
                }
            }
        }
    }
}
