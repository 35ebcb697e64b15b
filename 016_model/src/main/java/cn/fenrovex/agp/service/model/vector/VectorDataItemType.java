/*
 * Lists the kinds of vector data item. valueOf maps an Integer id through EnumUtil and falls back
 * to RelatedGraph.
 */
package cn.fenrovex.agp.service.model.vector;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum VectorDataItemType implements EnumUtil.IEnumValue {
    RelatedGraph,
    BindTemplate,
    SelfObject,
    Instance;

    public static VectorDataItemType valueOf(Integer id) {
        return EnumUtil.valueOf(VectorDataItemType.values(), id, RelatedGraph);
    }
}
