/*
 * Describes how one data item maps to a table column in batch creation: the column name and
 * display name, an optional reference to another column with its relation, flag and target fields,
 * size limits, and flags for how the batch-create screen treats the column. Lists of these fields
 * hang off BatchCreateResConfig.Fields. The type only holds values and has no validation, so any
 * combination of settings is accepted as given.
 */
package cn.fenrovex.agp.service.model.batch;

import cn.fenrovex.agp.platform.core.data.ColumnRelation;
import cn.fenrovex.agp.platform.core.data.StructalEntity;

/**
 * 数据项与列的映射定义。
 */
public class BatchCreateField extends StructalEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 列名。
     */
    private String fieldName;

    /**
     * 列显示名。
     */
    private String dispName;

    /**
     * 列关系类型(DataTypeId为:Refcoulmn类型)。
     */
    private ColumnRelation refType;

    /**
     * 列标志(DataTypeId为:Refcoulmn类型)。
     */
    private Integer colFlag;


    /**
     * 关联Id(DataTypeId为:Refcoulmn类型)。
     */
    private String refId;

    /**
     * 关联对应的字段(DataTypeId为:Refcoulmn类型)。
     */
    private String refAId;

    /**
     * 长度。
     */
    private Integer length;

    /**
     * 精度。
     */
    private Integer scale;

    /**
     * 此字段在批量新增的界面上，是否允许编辑。
     */
    private boolean batchColEdit;

    /**
     * 此字段是否在批量新增的界面，批量赋值。
     */
    private boolean batchAddFlag;

    /**
     * 此字段是否必填。
     */
    private boolean notNull;

    /**
     * 禁止复制到下一行。
     */
    private boolean forbidCopy;

    /**
     * 是否隐藏。
     */
    private boolean isHide;

    /**
     * 默认值。
     */
    private String defaultValue;

    public String getFieldName() {
        return fieldName;
    }

    public String getDispName() {
        return dispName;
    }

    public ColumnRelation getRefType() {
        return refType;
    }

    /**
     * Boxed, so this returns null when never set, and unboxing that null into an int throws
     * NullPointerException.
     */
    public Integer getColFlag() {
        return colFlag;
    }

    public String getRefId() {
        return refId;
    }

    public String getRefAId() {
        return refAId;
    }

    /**
     * Also boxed, like scale below, so null means no length was given; callers must check before
     * doing arithmetic with it.
     */
    public Integer getLength() {
        return length;
    }

    public Integer getScale() {
        return scale;
    }

    /**
     * The boolean flags all start false, so a field built without setBatchColEdit is not editable
     * on the batch screen.
     */
    public boolean isBatchColEdit() {
        return batchColEdit;
    }

    public boolean isBatchAddFlag() {
        return batchAddFlag;
    }

    public boolean isNotNull() {
        return notNull;
    }

    /**
     * When true, a new row starts without this column's value from the row above.
     */
    public boolean isForbidCopy() {
        return forbidCopy;
    }

    public boolean isHide() {
        return isHide;
    }

    /**
     * Kept as a string whatever the column's type; the class does no conversion or validation.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setDispName(String dispName) {
        this.dispName = dispName;
    }

    public void setRefType(ColumnRelation refType) {
        this.refType = refType;
    }

    public void setColFlag(Integer colFlag) {
        this.colFlag = colFlag;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setRefAId(String refAId) {
        this.refAId = refAId;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public void setBatchColEdit(boolean batchColEdit) {
        this.batchColEdit = batchColEdit;
    }

    public void setBatchAddFlag(boolean batchAddFlag) {
        this.batchAddFlag = batchAddFlag;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    public void setForbidCopy(boolean forbidCopy) {
        this.forbidCopy = forbidCopy;
    }

    /**
     * The parameter shadows the field named isHide, so the this prefix is required; without it the
     * line would assign the parameter to itself and leave the field unchanged.
     */
    public void setHide(boolean isHide) {
        this.isHide = isHide;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

}
