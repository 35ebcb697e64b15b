/*
 * Models one filter condition (field, type code, string value), with optional child conditions
 * joined by AND. toString renders the condition through a static toFilterSql method found by class
 * name at run time, appends the rendering of each child, and falls back to a quoted field='value'
 * form if any step throws. checkBadChar runs WebHelper.checkBadSqlChar on the field names of this
 * node and all its descendants.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 文件描述: 过滤条件节。</p>
 */
public class FilterPart {

    public FilterPart(String field, Integer type, Object value) {
        this.field = field;
        this.type = type;
        // The value is stored as text, whatever type is passed.
        this.value = Convert.toString(value);
    }

    public FilterPart(String field, int type, Object value) {
        this.field = field;
        this.type = type;
        this.value = Convert.toString(value);
    }

    /**
     * The child list is created on first use.
     */
    public void addChild(FilterPart filterPart) {
        synchronized (this) {
            if (childs == null) {
                childs = new ArrayList<FilterPart>();
            }
        }
        childs.add(filterPart);
    }

    @Override
    public String toString() {
        try {
            Class<?> clazz = Class.forName("cn.fenrovex.agp.service.core.util.DbHelper");
            // Arguments go in the order type, field, value, dataType; timescale is not passed.
            String str = Convert.toString(ReflectUtils.invoke(clazz, "toFilterSql", new Object[]{getType(), getField(), getValue(), getDataType()}));
            if (childs != null) {
                for (FilterPart p : childs) {
                    // Children render recursively through their own toString, so a tree A with
                    // child B, whose child is C, becomes "A and B and C".
                    str += " and " + p;
                }
            }

            return str;
        } catch (Exception ee) {
            ee.printStackTrace();
            // The fallback covers only this node and ignores children, type and dataType. It
            // doubles single quotes: field TITLE with value it's yields TITLE='it''s'.
            return String.format("%s='%s'", field, value == null ? null : value.replace("'", "''"));
        }
    }


    public void checkBadChar() {
        // Only field names are checked; values are not passed to the SQL check.
        WebHelper.checkBadSqlChar(this.field);
        if (childs != null) {
            for (FilterPart filter : childs) {
                filter.checkBadChar();
            }
        }
    }

    String field;
    Integer type;
    String value;
    List<FilterPart> childs;
    Integer dataType;
    Integer timescale;

    public String getField() {
        return field;
    }

    public Integer getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public List<FilterPart> getChilds() {
        return childs;
    }

    public Integer getDataType() {
        return dataType;
    }

    public Integer getTimescale() {
        return timescale;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setChilds(List<FilterPart> childs) {
        this.childs = childs;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public void setTimescale(Integer timescale) {
        this.timescale = timescale;
    }

    public FilterPart() {
    }

    public FilterPart(String field, Integer type, String value, List<FilterPart> childs, Integer dataType, Integer timescale) {
        this.field = field;
        this.type = type;
        this.value = value;
        this.childs = childs;
        this.dataType = dataType;
        this.timescale = timescale;
    }
}
