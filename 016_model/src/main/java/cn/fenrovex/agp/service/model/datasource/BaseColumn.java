/*
 * Abstract column description that implements IColumnInfo on top of BaseColumnInfo. It stores the
 * column's name, expression, storage and property types, length, precision, nullability, default
 * value, relation details and flags. JAXB binds it by field, so XML reads and writes these fields
 * directly rather than through the getters, while fastjson goes through the getters.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.ColumnFlags;
import cn.fenrovex.agp.platform.core.data.ColumnRelation;
import cn.fenrovex.agp.platform.core.data.DataType;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.sqlbuilder.BaseColumnInfo;
import cn.fenrovex.agp.platform.core.util.XmlUtil;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
public abstract class BaseColumn extends BaseColumnInfo implements IColumnInfo, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * False when notNull is null. fastjson is told not to serialize it, so only getNotNull is
     * written out.
     */
    @JSONField(serialize = false)
    public boolean isNotNull() {
        return this.notNull != null && this.notNull;
    }

    String colId;

    /**
     * Returns ColumnFlags.None when no flags were set, so callers never get null here; the field
     * itself can stay null, and under field access that null is what XML carries.
     */
    public ColumnFlags getFlags() {
        return this.flags == null ? ColumnFlags.None : this.flags;
    }

    ColumnFlags flags;

    public String getColId() {
        return this.colId;
    }

    public String getColumnExpress() {
        return this.columnExpress;
    }

    /**
     * Returns the column name held in this class's own field.
     */
    @Override
    public String getColumnName() {
        return this.columnName;
    }

    @Override
    public DataType getDataType() {
        return this.dataType;
    }

    public Object getDefaultValue() {
        return this.defaultValue;
    }

    public String getDisplay() {
        return this.display;
    }

    /**
     * Length and precision are boxed Short and Byte, so null means unset; a precision above 127
     * does not fit a Byte.
     */
    public Short getLength() {
        return this.length;
    }

    /**
     * Can return null, meaning unset; isNotNull is the accessor that turns null into false.
     */
    public Boolean getNotNull() {
        return this.notNull;
    }

    public Byte getPrecision() {
        return this.precision;
    }

    public Class getPropertyType() {
        return this.propertyType;
    }

    public ColumnRelation getRelation() {
        return this.relation;
    }

    public String getRelationId() {
        return this.relationId;
    }

    public String getRelationMember() {
        return this.relationMember;
    }

    public String getStorageName() {
        return this.storageName;
    }

    public Class getStorageType() {
        return this.storageType;
    }

    public String getSumExpress() {
        return this.sumExpress;
    }

    public String getRefAid() {
        return this.refAid;
    }

    public void setColId(String value) {
        this.colId = value;
    }

    public void setColumnExpress(String value) {
        this.columnExpress = value;
    }

    public void setColumnName(String value) {
        this.columnName = value;
    }

    public void setDataType(DataType value) {
        this.dataType = value;
    }

    public void setDefaultValue(Object value) {
        this.defaultValue = value;
    }

    public void setDisplay(String value) {
        this.display = value;
    }

    public void setFlags(ColumnFlags value) {
        this.flags = value;
    }

    public void setLength(Short value) {
        this.length = value;
    }

    public void setNotNull(Boolean value) {
        this.notNull = value;
    }

    public void setPrecision(Byte value) {
        this.precision = value;
    }

    /**
     * Setters store values as given, with no checks; a null set through setFlags still reads as
     * None through getFlags.
     */
    public void setPropertyType(Class value) {
        propertyType = value;
    }

    public void setRelation(ColumnRelation value) {
        relation = value;
    }

    public void setRelationId(String value) {
        relationId = value;
    }

    public void setRelationMember(String value) {
        relationMember = value;
    }

    public void setStorageName(String value) {
        storageName = value;
    }

    public void setStorageType(Class value) {
        storageType = value;
    }


    public void setSumExpress(String value) {
        sumExpress = value;
    }

    public void setRefAid(String value) {
        refAid = value;
    }

    String columnExpress;

    String columnName;
    DataType dataType;
    /**
     * Binds the Object-typed default value in XML through XmlUtil.ObjectAdapter rather than
     * leaving it to JAXB's own handling.
     */
    @XmlJavaTypeAdapter(XmlUtil.ObjectAdapter.class)
    Object defaultValue;
    String display;


    Short length;
    Boolean notNull;
    Byte precision;
    Class propertyType;
    ColumnRelation relation;
    String relationId;
    String relationMember;
    String storageName;
    Class storageType;

    String sumExpress;
    String refAid;
}
