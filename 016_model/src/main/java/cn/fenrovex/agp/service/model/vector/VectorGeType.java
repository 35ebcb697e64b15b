/*
 * Lists the geometry types of a vector item. Each constant's ordinal is the code stored in
 * VectorDataItem.geType, and valueOf falls back to TemplatePoint.
 */
package cn.fenrovex.agp.service.model.vector;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum VectorGeType implements EnumUtil.IEnumValue {
    TemplatePoint,
    GeoPoint,
    GeoLine,
    IconPoint,
    ZX, //支线
    SZX, //树状线
    ZHX;

    public static VectorGeType valueOf(Integer id) {
        return EnumUtil.valueOf(VectorGeType.values(), id, TemplatePoint);
    }
}
