/*
 * Batch-create configuration for one resource type, held in public mutable fields that builders
 * such as BatchCreateRes write directly. Most string fields hold the names of columns for key,
 * name, code, status, coordinates, endpoints, lengths and record data, not the data itself. Nested
 * configs and column mappings live in ChildConfigs and Fields, both null until filled.
 */
package cn.fenrovex.agp.service.model.batch;

import cn.fenrovex.agp.platform.core.data.MobileList;
import cn.fenrovex.agp.platform.core.data.StructalEntity;

import java.util.Objects;

/**
 * 批量新增的配置结构对象。<br />
 * 未优化的字段：
 * MapLengthField，UserLengthField，FacStatusField，LngField，LatField，CreateInstActInst，CreateInstActInstIdx，isNew。
 */
public class BatchCreateResConfig extends StructalEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 配置对应的ID。
     */
    public String ResConfigID;

    /**
     * 中文名称。
     */
    public String FriendName;

    /**
     * 度量类TypeId。
     */
    public String ResID;

    /**
     * 关联的Table mapping
     */
    public String TbName;

    /**
     * 对象类型。
     */
    public BatchCreateNodeType ResType;

    /**
     * Key字段。
     */
    public String KeyField;

    /**
     * Name字段。
     */
    public String NameField;

    /**
     * 编码字段。
     */
    public String CodeField;

    /**
     * 状态字段。
     */
    public String StatusField;

    /**
     * 坐标X
     */
    public String CXField;

    /**
     * 坐标Y。
     */
    public String CYField;

    /**
     * Lng。
     */
    public String LngField;

    /**
     * Lat。
     */
    public String LatField;

    /**
     * 起点资源类型。
     */
    public String STResTypeField;

    /**
     * 起点资源ID。
     */
    public String STResIDField;

    /**
     * 终点资源类型。
     */
    public String EndResTypeField;

    /**
     * 终点资源ID。
     */
    public String EndResIDField;

    /**
     * 上级线资源的类型。
     */
    public String SupResTypeField;

    /**
     * 上级线资源的ID。
     */
    public String SupResIDField;

    /**
     * 用户长度。
     */
    public String UserLengthField;

    /**
     * 计算长度。
     */
    public String MapLengthField;

    /**
     * 录入人。
     */
    public String RecordManField;

    /**
     * 录入日期。
     */
    public String RecordDate;

    /**
     * 区域编号。
     */
    public String AreaSnField;

    /**
     * 实际状态，即无关联资源。
     */
    public String FacStatusField;

    /**
     * 型号。
     */
    public String ModelField;

    /**
     * 子节点数。
     */
    public String SubCountField;

    /**
     * 所属资源ID字段。
     */
    public String OwnerIdField;

    /**
     * 任务中的活动实例。
     */
    public String CreateInstActInst;

    /**
     * 任务中的活动实例索引。
     */
    public Integer CreateInstActInstIdx;

    /**
     * Defaults to false, as no code here sets it.
     */
    public boolean isNew;

    /**
     * 上一级资源ID。
     */
    public String OwnerResId;

    public String ShapeField;

    /**
     * ResConditionInfo 配置组的ID。
     */
    public String Rid;

    /**
     * 子级别的自动拾取。
     */
    public MobileList<BatchCreateResConfig> ChildConfigs;

    /**
     * 列配置的集合。
     */
    public MobileList<BatchCreateField> Fields;

    /**
     * Adds a child config unless one with the same ResID is already present, so the first child
     * for a ResID wins and later ones are dropped silently.
     */
    public void addChildConfig(BatchCreateResConfig child) {
        if (child == null) {
            return;
        }
        // The list is created lazily, so ChildConfigs stays null until the first non-null child
        // arrives and readers must allow for null.
        if (ChildConfigs == null) {
            ChildConfigs = new MobileList<BatchCreateResConfig>();
        }
        // Objects.equals treats two null ResIDs as equal; adding children with ResIDs "A", "B",
        // "A" leaves the list as A, B.
        for (BatchCreateResConfig c : ChildConfigs) {
            if (Objects.equals(c.ResID, child.ResID)) {
                return;
            }
        }
        ChildConfigs.add(child);

    }

}
