/*
 * Ordered container for a sequence of statements, such as a block body or a parsed script.
 * toString joins the statements' own text, one per line. format writes a lone statement directly,
 * except for Oracle, and otherwise separates statements with blank lines and adds a semicolon to
 * each one lacking its own. Traversal passes the visitor to each statement in list order.
 */
package cn.fenrovex.agp.platform.express.statement;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VendorType;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

import java.util.List;

public class Statements extends AbstractExpressNode {

	/**
	 * Order is kept in all renderings and traversals; null is treated as empty.
	 */
	private List<Statement> statements;

	public List<Statement> getStatements() {
		return statements;
	}

	public void setStatements(List<Statement> statements) {
		this.statements = statements;
	}
	
	public void accept(StatementVisitor statementVisitor) {
		statementVisitor.visit(this);
	}

	/**
	 * Each statement is followed by "\n"; a null list yields "".
	 */
	public String toString() {
		StringBuilder b = new StringBuilder();
		if (statements != null) {
			for (Statement stmt : statements) {
				b.append(stmt.toString());
				b.append("\n");
			}
		}
		return b.toString();
	}

	@Override
	public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
		return visitor.accept(this,context);
	}

	@Override
	public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
		visitor.preVisit(this, context);
		if(statements != null && !statements.isEmpty()) {
			for (Statement stmt : statements) {
				stmt.accept(visitor,context);
			}
		}
		visitor.postVisit(this, context);
	}

	public int getNodeType() {
		return 106;
	}

	@Override
	public void format(ExpressFormat format) {
		// A null or empty list writes nothing, not even a line break.
		if (statements != null && !statements.isEmpty()) {
			// For one statement outside Oracle, no semicolon is added; the output is the statement
			// and one line break.
			if (statements.size() == 1 && format.getVendorType() != VendorType.Oracle){
				format.append(statements.get(0));
				format.appendBreakLine();
				return;
			}
			boolean first = true;

			// Example: three statements, only the second carrying its own semicolon, give "s1;",
			// break, break, "s2;", break, break, "s3;", break.
			for (Statement stmt : statements) {
				if(first)
					first = false;
				else
					format.appendBreakLine();
				format.append(stmt);
                if (statements.size() > 1 && !stmt.hasSemicolon())
                {
                    format.append(";");
                }
                format.appendBreakLine();
			}
		}
		
	}
}
