package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.parser.ASTNodeAccess;

/**
 * One entry of a select list: *, table.* or an expression with an optional alias.
 */
public interface SelectItem extends ASTNodeAccess {
}
