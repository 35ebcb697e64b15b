/*
 * Leaf node for a USE statement naming a target, with an optional trailing semicolon. It has no
 * children, so traversal only calls preVisit and then postVisit.
 */
package cn.fenrovex.agp.platform.express.statement;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

public class UseStatement extends AbstractExpressNode implements Statement{
    /**
     * Written as given after the keyword; a null name appears as "null" in toString.
     */
    private String name;
    private boolean hasSemicolon;

    public UseStatement(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String toString() {
	// Example: name "db" with the semicolon set gives "USE db;".
	return "USE " + name + (hasSemicolon?";" : "");
    }
    
    public void setHasSemicolon(boolean hasSemicolon) {
    	this.hasSemicolon = hasSemicolon;
    }

    public boolean hasSemicolon() {
    	return hasSemicolon;
    }
    
    public void accept(StatementVisitor statementVisitor) {
	statementVisitor.visit(this);
    }

	@Override
	public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
		return visitor.accept(this,context);
	}

	@Override
	public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
		visitor.preVisit(this, context);
		visitor.postVisit(this, context);
	}

	public int getNodeType() {
		return 107;
	}

	@Override
	public void format(ExpressFormat format) {
		// One blank separates the keyword from the name, and no line break is written after it.
		format.appendKey("USE").appendBlank();
		format.append(name);
		if (hasSemicolon)
		{
			format.append(";");
		}
		
	}
}
