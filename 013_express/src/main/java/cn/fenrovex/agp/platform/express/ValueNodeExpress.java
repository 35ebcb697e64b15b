/*
 * The getter's C is chosen per call and bounded by ExpressCalculateContext; the setter takes no
 * context.
 */
package cn.fenrovex.agp.platform.express;

import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;

/**
 * 表达式叶子节点，例如 Column,BinaryExpression 之类的表达式
 */
public interface ValueNodeExpress {
    <C extends ExpressCalculateContext>  Object getUnderlingValue(C context);

    void setUnderlingValue(Object value);
}
