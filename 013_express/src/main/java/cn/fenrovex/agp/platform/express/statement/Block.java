/*
 * Node for a BEGIN … END block in the statement tree, optionally preceded by declarations. It
 * renders itself in two ways: toString builds plain text, and format writes through an
 * ExpressFormat with the inner statements indented by the key offset. It takes part in three
 * visitor schemes: a statement visitor, a result-returning express visitor and a pre/post
 * traversal visitor. Callers fill it through setters, so any part may be null.
 */
package cn.fenrovex.agp.platform.express.statement;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.statement.control.DeclareStatement;

import java.util.List;

/**
 * BEGIN
 * 	<statements>
 * END
 */
public class Block extends AbstractExpressNode implements Statement{

	/**
	 * Declarations written before BEGIN; null or empty means none.
	 */
	private List<DeclareStatement> declares;
	/**
	 * Body between BEGIN and END; may be null for an empty block.
	 */
	private Statements statements;
	private boolean hasSemicolon;
	
	public Statements getStatements() {
		return statements;
	}

	public void setStatements(Statements statements) {
		this.statements = statements;
	}
	 

	public List<DeclareStatement> getDeclareItems() {
		return declares;
	}

	public void setDeclareItems(List<DeclareStatement> declareItems) {
		this.declares = declareItems;
	}

	public void accept(StatementVisitor statementVisitor) {
		statementVisitor.visit(this);
	}

	public void setHasSemicolon(boolean hasSemicolon) {
		this.hasSemicolon = hasSemicolon;
	}

	public boolean hasSemicolon() {
		return hasSemicolon;
	}
 
	
	/**
	 * Example: one declaration "d1" and a body rendering "S\n" with a semicolon give
	 * "d1\nBEGIN\nS\n\nEND ;", since the body's own trailing newline is followed by another before
	 * END.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder(256);
		if(this.declares != null && this.declares.size() > 0)
		{
			for(DeclareStatement statement : declares)
			{
				sb.append(statement.toString()).append("\n");
			}
		}
		sb.append("BEGIN\n");		
		 
		if(this.statements != null)
			sb.append(statements.toString());
		sb.append("\n").append("END ");
		
		if (hasSemicolon)
			sb.append(";");
		return sb.toString();
	}

	@Override
	public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
		return visitor.accept(this,context);
	}

	@Override
	public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
		// Traversal order is preVisit, then the body's statements, then postVisit, so a visitor
		// sees the block both before and after its contents.
		visitor.preVisit(this, context);
		if(this.statements != null)
			statements.accept(visitor,context);
		visitor.postVisit(this, context);
	}


	@Override
	public int getNodeType() {
		// Numeric tag for this node kind; the statement nodes in this package use 103 through 107.
		return 103;
	}

	@Override
	public void format(ExpressFormat format) {
		if(this.declares != null && this.declares.size() > 0)
		{
			for(DeclareStatement item : this.declares)
			{
				format.append(item).appendBreakLine();
			}
		}
		format.appendKey("BEGIN").appendBlank();
		format.appendBreakLine();
		// The saved position is restored in the finally block, so the indent set for the body is
		// undone even if appending the body fails.
		format.savePosition();
		try
		{
			format.offsetPosition(format.getKeyOffsetLen());
			if(this.statements != null)
			{
				format.append(statements);
			}
		}
		finally
		{
			format.restorePosition();
		}
		format.appendKey("END");
		if (hasSemicolon)
		{
			format.append(";");
		}
		format.appendBreakLine();
		
	
	}
}
