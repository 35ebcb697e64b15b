/*
 * Kinds of batch-create operation, from adding a single resource, through adding points or lines
 * that also create supporting objects, to helper objects that skip neighbour search and relations.
 * Integer ids are turned back into constants through EnumUtil.
 */
package cn.fenrovex.agp.service.model.batch;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum BatchCreateNodeType implements EnumUtil.IEnumValue {

    // 新增一个资源
    BatchCreateNode,
    // 新增点资源，并生成支线
    BatchCreateSupNode,
    // 新增线资源，并生成支点
    BatchCreateLine,
    // 子对象
    ChildObject,

    // 新增线资源，并生成支点
    BatchCreateSupLine,

    // 新增点资源，但是不计算周围最近邻的对象，并且不生成关系。
    BatchCreateHelperNode,
    // 新增线资源，但是不计算周围最近邻的对象，并且不生成关系。 弓垂线
    BatchCreateHelperLine;

    /**
     * Takes an Integer, unlike the built-in valueOf(String), and passes BatchCreateNode to
     * EnumUtil as the fallback constant.
     */
    public static BatchCreateNodeType valueOf(Integer id) {
        return EnumUtil.valueOf(values(), id, BatchCreateNode);
    }

}
