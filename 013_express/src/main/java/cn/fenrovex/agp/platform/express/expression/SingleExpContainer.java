/*
 * Contract for nodes that hold exactly one child expression, so callers can read or replace it
 * generically.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressNode;

public interface SingleExpContainer extends ExpressNode {
	/**
	 * 获取唯一表达式
	 */
	Expression getExpression();
	/**
	 * 设置唯一表达式
	 */
	void setExpression(Expression exp);
}
