/*
 * Describes one parameter of a processing procedure (name, data type, direction and value) and
 * exposes it through the IColumnInfo column contract, so parameters can be handled by the same
 * code that handles data columns. The four properties are set through setters or by fastjson
 * deserialization, and the column methods derive their answers from them. Most column metadata is
 * fixed: no storage, relation, owner, key or display role.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.ColumnFlags;
import cn.fenrovex.agp.platform.core.data.ColumnRelation;
import cn.fenrovex.agp.platform.core.data.DataType;
import cn.fenrovex.agp.platform.core.data.DataTypeHelper;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;
import cn.fenrovex.agp.platform.core.data.ParamerType;
import cn.fenrovex.agp.platform.core.sqlbuilder.ColumnFetchValueType;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 处理过程的参数
 */
public class DataPolicyPara implements IColumnInfo {
    /**
     * 参数名
     */
    private String paraName;
    /**
     * The JSONField names equal the Java property names, so fastjson reads and writes these exact
     * keys.
     */
    @JSONField(name = "paraName")
    public String getParaName() {
        return paraName;
    }
    public void setParaName(String value) {
        paraName = value;
    }
    /**
     * 参数类型
     */
    private DataType dataType;
    @Override
    @JSONField(name = "dataType")
    public DataType getDataType() {
        return dataType;
    }
    public void setDataType(DataType value) {
        dataType = value;
    }
    /**
     * 参数值的类型
     */
    private ParamerType paraType;
    @JSONField(name = "paraType")
    public ParamerType getParaType() {
        // A parameter with no type set counts as an input parameter, both here and in getFlags.
        return paraType == null ? ParamerType.InputParamer : paraType;
    }
    public void setParaType(ParamerType value) {
        paraType = value;
    }
    /**
     * 参数值
     */
    private String paraValue;
    @JSONField(name = "paraValue")
    public String getParaValue() {
        return paraValue;
    }
    public void setParaValue(String value) {
        paraValue = value;
    }


    @Override
    public String getColumnName()
    {
        // The parameter name doubles as the column name, so column lookups by name find the
        // parameter.
        return getParaName();
    }
    public String getStorageName()
    {
        return "";
    }
    public ColumnFlags getFlags()
    {
        // Starts from a fresh ColumnFlags and ORs in exactly one direction flag. For example,
        // ShareParamer yields only IsShared, and a null type yields IsInput through getParaType.
        // Any other ParamerType value leaves the flags at their initial value.
        ColumnFlags flg = new ColumnFlags();
        if (getParaType() == ParamerType.InputParamer) {
            flg.setValue(flg.getValue() | ColumnFlags.IsInput.getValue());
        } else if (paraType == ParamerType.OutputParamer) {
            flg.setValue(flg.getValue() | ColumnFlags.IsOutput.getValue());
        } else if (paraType == ParamerType.ShareParamer) {
            flg.setValue(flg.getValue() | ColumnFlags.IsShared.getValue());
        }
        return flg;
    }
    public Class getPropertyType()
    {
        // The Java property class comes from dataType through DataTypeHelper's nullable mapping,
        // so it follows whatever setDataType last stored.
        return DataTypeHelper.NullableFromDataType(dataType);
    }
    public Class getStorageType()
    {
        return null;
    }
    public Object getDefaultValue()
    {
        return null;
    }
    public String getDisplay()
    {
        return null;
    }
    public Short getLength()
    {
        // Length, precision and Isalways are fixed at zero because a parameter carries no column
        // size metadata.
        return 0;
    }
    public Byte getPrecision()
    {
        return 0;
    }
    public Integer getIsalways()
    {
        return 0;
    }
    public boolean isNotNull()
    {
        return false;
    }
    public ColumnFetchValueType getValueType()
    {
        // Paired with getColumnExpress, which returns the raw parameter value, so the value is
        // fetched as a plain field and not as a computed expression.
        return ColumnFetchValueType.RawField;
    }
    public String getColumnExpress()
    {
        return paraValue;
    }
    public ColumnRelation getRelation()
    {
        return ColumnRelation.None;
    }
    public String getRelationId()
    {
        return null;
    }
    public String getRelationMember()
    {
        return null;
    }
    public String getSumExpress()
    {
        return null;
    }
    public IColumnInfo getColumnInfo(String columnName)
    {
        return null;
    }
    public boolean isExpressColumn()
    {
        return false;
    }
    public boolean isKeyColumn()
    {
        return false;
    }
    public boolean isStorageColumn()
    {
        return false;
    }
    public boolean isVirtualColumn()
    {
        return false;
    }
    public boolean isPassWordColumn()
    {
        return false;
    }
    public boolean isGeometryColumn()
    {
        return false;
    }
    public String getColId()
    {
        return null;
    }
    public boolean isDisplayColumn()
    {
        return false;
    }
    public String getRefAid()
    {
        return null;
    }
    public IColumnInfoOwner getColumnOwner()
    {
        return null;
    }
    public String getDisplayColumnName()
    {
        return null;
    }
}
