/*
 * Leaf expression for a named user variable, printed in one of three forms chosen by two flags. It
 * prints #{name} when customType is set; otherwise it prints @name, or @@name when doubleAdd is
 * set. toString and format produce the same forms, but format first offers the node to the
 * formatter, which may print it its own way.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

public class UserVariable extends ASTNodeAccessImpl implements Expression {

	private String name;

	/**
	 * Affects only the non-custom form, where it adds a second @ sign.
	 */
	private boolean doubleAdd = false;

	private boolean customType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void accept(ExpressionVisitor expressionVisitor) {
		expressionVisitor.visit(this);
	}

	/**
	 * @return the doubleAdd
	 */
	public boolean isDoubleAdd() {
		return doubleAdd;
	}

	/**
	 * @param doubleAdd
	 *            the doubleAdd to set
	 */
	public void setDoubleAdd(boolean doubleAdd) {
		this.doubleAdd = doubleAdd;
	}

	public boolean isCustomType() {
		return customType;
	}

	public void setCustomType(boolean customType) {
		this.customType = customType;
	}

	public String toString() {
		// customType takes precedence: with both flags set, a name "x" prints as #{x}, not @@x.
		if (customType) {
			return "#{" + name + "}";
		}
		return "@" + (doubleAdd ? "@" : "") + name;
	}

	@Override
	public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
		return visitor.accept(this, context);
	}

	@Override
	public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
		visitor.preVisit(this, context);
		visitor.postVisit(this, context);
	}

	@Override
	public int getNodeType() {
		return 53;
	}

	@Override
	public void format(ExpressFormat format) {
		// When the formatter reports that it handled this node, nothing more is appended.
		if (format.accept(this)) {
			return;
		}
		if (!customType) {
			format.append(doubleAdd ? "@@" : "@").append(name);
		} else {
			format.append("#{").append(name).append("}");
		}
	}

	@Override
	public boolean needBracket() {
		return false;
	}
}
