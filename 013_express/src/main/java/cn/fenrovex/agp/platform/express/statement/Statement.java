/*
 * Common contract for statement nodes: statement-visitor dispatch plus trailing-semicolon state.
 */
package cn.fenrovex.agp.platform.express.statement;

import cn.fenrovex.agp.platform.express.ExpressNode;

public interface Statement extends ExpressNode {
	public void accept(StatementVisitor statementVisitor);
	void setHasSemicolon(boolean hasSemicolon);
	boolean hasSemicolon();
}
