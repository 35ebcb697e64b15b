package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.ExpressNode;

/**
 * The body of a select: a plain select, a set operation list, a WITH item or a VALUES statement.
 */
public interface SelectBody extends ExpressNode {
}
