/*
 * A boolean literal node holding a nullable Boolean, where null counts as false when printed.
 * Strings and other inputs are converted with Operator.toBoolean. getUnderlingValue returns the
 * stored value, null included, and ignores the context. The node has no children, so traversal is
 * just pre-visit and post-visit.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.ValueNodeExpress;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.arith.Operator;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.parser.ASTNodeAccessImpl;

public class BooleanValue extends ASTNodeAccessImpl implements Expression, ValueNodeExpress {
    private Boolean value;
    public BooleanValue(boolean value) {
        this.value = value;
    }
    public BooleanValue() {
    }
    public BooleanValue(String value)
    {
        setUnderlingValue(value);
    }

    @Override
    public void accept(ExpressionVisitor expressionVisitor) {
        expressionVisitor.visit(this);
    }

    public Boolean getValue() {
        return value;
    }

    public void setValue(Boolean d) {
        value = d;
    }

    public String toString() {
        // The null test must come first: comparing a null Boolean with false would unbox it and
        // throw a NullPointerException.
        return value == null || value == false ? "FALSE" : "TRUE";
    }

    public <R, C extends VisitorContext>
    R accept(ExpressVisitor<R,C> visitor, C context) {
        return visitor.accept(this, context);
    }
    public <C extends VisitorContext>
   void accept(TraversalVisitor< C> visitor, C context) {
        visitor.preVisit(this, context);
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        return 122;
    }

    @Override
    public void format(ExpressFormat format)
    {
        // Unlike toString, which always writes TRUE or FALSE, format uses the format's own true
        // and false strings.
        if (value == null || value == false )
            format.append(format.getFalseString());
        else
            format.append(format.getTrueString());
    }

    public <C extends ExpressCalculateContext> Object getUnderlingValue(C c) {
        return value;
    }

    public void setUnderlingValue(Object value) {
        // The converted value is cast to Boolean and stored; the String constructor goes through
        // here too.
        Object val = Operator.toBoolean(value);
        this.value = (Boolean) val;

    }
    public boolean needBracket()
    { return false;  }
}
