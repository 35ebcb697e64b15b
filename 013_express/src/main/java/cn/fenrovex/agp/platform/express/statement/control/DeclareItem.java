/*
 * Holds one variable declaration inside a DECLARE block: its name, type name, up to two type size
 * arguments, an optional default expression and a vendor code. toString renders the declaration
 * with vendor-dependent syntax. DeclareStatement concatenates those strings to build the block
 * text in both its toString and its format. Traversal visits only the default expression, between
 * the pre-visit and post-visit calls.
 */
package cn.fenrovex.agp.platform.express.statement.control;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;

public class DeclareItem extends AbstractExpressNode {

    
    /**
     * Vendor code compared against plain 2 and 3 in toString. It selects the '@' prefix, the
     * default-value syntax and the trailing terminator.
     */
    private int vendor;
    private String varName;
    private String typeName;
    private Expression defaultValue;
    /**
     * Size arguments for the type. type2Num is printed only when type1Num is set, so "10" and "2"
     * give "(10,2)", while type2Num alone prints nothing.
     */
    private String type1Num;
    private String type2Num;

    public String getType1Num() {
        return type1Num;
    }

    public void setType1Num(String type1Num) {
        this.type1Num = type1Num;
    }

    public String getType2Num() {
        return type2Num;
    }

    public void setType2Num(String type2Num) {
        this.type2Num = type2Num;
    }

    public int getVendor() {
        return vendor;
    }

    public void setVendor(int vendor) {
        this.vendor = vendor;
    }

    public String getVarName() {
        return varName;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Expression getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Expression defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // vendor 3: SQL Server, vendor 2: Oracle
        if (vendor == 3) {
            sb.append("@");
        }
        // Example: vendor 3, name "n", type "DECIMAL", sizes 10 and 2, default 0 gives "@n
        // DECIMAL(10,2) = 0". Vendor 2 with the same values gives "n DECIMAL(10,2) default 0;"
        // followed by a newline.
        sb.append(varName);
        sb.append(" ").append(typeName);
        if (type1Num != null) {
            sb.append("(").append(type1Num);
            if (type2Num != null) {
                sb.append(",").append(type2Num);
            }
            sb.append(")");
        }
        if (this.defaultValue != null) {
            if (vendor == 2) {
                sb.append(" default ").append(defaultValue.toString());
            } else {
                sb.append(" = ").append(defaultValue.toString());
            }
        }
        // Each vendor-2 item ends its own line with ';'. This is what lets DeclareStatement place
        // one declaration per line without adding separators.
        if (vendor == 2) {
            sb.append(";\n");
        }
        return sb.toString();
    }

    @Override
    public void format(ExpressFormat format) {

    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        if (defaultValue != null) {
            defaultValue.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        // Fixed node-type code, distinct from the codes of the statement classes in this package.
        return 126;
    }
}
