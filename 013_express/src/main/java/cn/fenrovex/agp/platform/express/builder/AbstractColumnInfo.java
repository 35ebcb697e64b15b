/*
 * Plain data holder for IColumnInfo whose descriptive fields are set and read through accessors.
 * Every flag query returns false, and the lookup methods return null or 0, so a subclass must
 * override them to report key, storage, display or other column kinds. SqlBuilderHelper reads the
 * storage name, column name and relation, and SelectBuilderWithAGPConfig reads the column owner.
 */
package cn.fenrovex.agp.platform.express.builder;

import cn.fenrovex.agp.platform.core.data.ColumnFlags;
import cn.fenrovex.agp.platform.core.data.ColumnRelation;
import cn.fenrovex.agp.platform.core.data.DataType;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;

public class AbstractColumnInfo implements IColumnInfo {
    /**
     * Always 0 here, with no field behind it.
     */
    public Integer getIsalways(){
        return 0;
    }
    /**
     * Does no lookup, so no child column is ever found through this base.
     */
    public  IColumnInfo getColumnInfo(String columnName){
        return null;
    }
    public  boolean isExpressColumn(){
        return false;
    }
    /**
     * With false here, SqlBuilderHelper.needDisplayField decides only by the relation for
     * instances that do not override this.
     */
    public boolean isKeyColumn(){return false;}
    public boolean isStorageColumn(){
        return false;
    }
    public boolean isVirtualColumn(){
        return false;
    }
    public boolean isPassWordColumn(){
        return false;
    }
    public boolean isGeometryColumn(){
        return false;
    }
    public boolean isDisplayColumn(){
        return false;
    }
    /**
     * A null owner makes SelectBuilderWithAGPConfig.addColumn fall back to the main table's
     * dictionary when it resolves the column's table.
     */
    public IColumnInfoOwner getColumnOwner()
    {
        return null;
    }
    /**
     * False while notNull is unset; getNotNull returns the raw value.
     */
    public boolean isNotNull(){
        return notNull != null && notNull;
    }
    public String getDisplayColumnName(){return null;}
    /**
     * These fields are package-private and have no initial values, so each reads as null until its
     * setter is called.
     */
    String colId;
    String columnName;
    /**
     * When storageName is empty, SqlBuilderHelper.getFieldName uses columnName as the SQL field
     * name instead.
     */
    String storageName;
    String columnExpress;
    String display;
    DataType dataType;
    /**
     * Length and precision are boxed, so null means not set rather than zero.
     */
    Short length;
    Byte precision;
    Boolean notNull;
    Object defaultValue;
    ColumnFlags flags;
    /**
     * SqlBuilderHelper.needDisplayField inspects relation to decide whether the column needs a
     * display field.
     */
    ColumnRelation relation;
    String relationId;
    String relationMember;
    String refAid;
    String sumExpress;

    public String getColId() {
        return colId;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getStorageName() {
        return storageName;
    }

    public String getColumnExpress() {
        return columnExpress;
    }

    public String getDisplay() {
        return display;
    }

    public DataType getDataType() {
        return dataType;
    }

    public Short getLength() {
        return length;
    }

    public Byte getPrecision() {
        return precision;
    }

    public Boolean getNotNull() {
        return notNull;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public ColumnFlags getFlags() {
        return flags;
    }

    public ColumnRelation  getRelation() {
        return relation;
    }

    public String getRelationId() {
        return relationId;
    }

    public String getRelationMember() {
        return relationMember;
    }

    public String getRefAid() {
        return refAid;
    }

    public String getSumExpress() {
        return sumExpress;
    }

    public void setColId(String colId) {
        this.colId = colId;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public void setColumnExpress(String columnExpress) {
        this.columnExpress = columnExpress;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public void setLength(Short length) {
        this.length = length;
    }

    public void setPrecision(Byte precision) {
        this.precision = precision;
    }

    public void setNotNull(Boolean notNull) {
        this.notNull = notNull;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setFlags(ColumnFlags flags) {
        this.flags = flags;
    }

    public void setRelation(ColumnRelation  relation) {
        this.relation = relation;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public void setRelationMember(String relationMember) {
        this.relationMember = relationMember;
    }

    public void setRefAid(String refAid) {
        this.refAid = refAid;
    }

    public void setSumExpress(String sumExpress) {
        this.sumExpress = sumExpress;
    }

}
