/*
 * Lists the layout modes for vector items. valueOf maps an Integer id through EnumUtil and falls
 * back to Flow.
 */
package cn.fenrovex.agp.service.model.vector;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum VectorLayoutType implements EnumUtil.IEnumValue {
    Flow,
    Circle, //圆的
    Horizontal, //水平的
    Vertical; //垂直的

    public static VectorLayoutType valueOf(Integer id) {
        return EnumUtil.valueOf(VectorLayoutType.values(), id, Flow);
    }
}
