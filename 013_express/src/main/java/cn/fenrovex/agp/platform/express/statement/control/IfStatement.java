/*
 * Represents an IF block: a condition and body, any number of else-if branches kept as two
 * parallel lists, and an optional ELSE body. The vendor code chooses keyword spelling at render
 * time. THEN is omitted for SQL Server, and the else-if keyword is ELSIF for Oracle, ELSE IF for
 * SQL Server and ELSEIF for MySQL. toString and format emit the same token sequence, as plain text
 * and through ExpressFormat respectively. Traversal walks the condition, the body, each else-if
 * condition followed by its body, and then the else body, matching the order of the rendered text.
 */
package cn.fenrovex.agp.platform.express.statement.control;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VendorType;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;
import cn.fenrovex.agp.platform.express.statement.Statements;

import java.util.ArrayList;
import java.util.List;

public class IfStatement extends AbstractExpressNode implements Statement {
    
    /**
     * Body under the main condition. When null, nothing is written between the IF line and the
     * next branch keyword.
     */
    private Statements ifStatements = null;
    private Statements elseStatements = null;
    private Expression ifExpression;
    /**
     * Parallel lists: the condition at index i belongs to the statements at index i of
     * elseIfStatements. addElseIf keeps them paired. Callers that set the two lists separately
     * must keep them the same length, because traversal and rendering read elseIfStatements at
     * every index of elseIfExpress.
     */
    private List<Expression> elseIfExpress;
    private List<Statements> elseIfStatements;
    
    // 1: MySQL, 2: Oracle, 3: SQL Server
    private int vendor;

    public int getVendor() {
        return vendor;
    }

    public void setVendor(int vendor) {
        this.vendor = vendor;
    }

    /** 
     * 获取ifStatements。
     * @return ifStatements
     */
    public Statements getIfStatements() {     
        return ifStatements;
    }

    /**
     * 设置ifStatements。
     * @param ifStatements the ifStatements to set.
     */
    public void setIfStatements(Statements ifStatements) {
        this.ifStatements = ifStatements;
    }

    /** 
     * 获取elseStatements。
     * @return elseStatements
     */
    public Statements getElseStatements() {     
        return elseStatements;
    }

    /**
     * 设置elseStatements。
     * @param elseStatements the elseStatements to set.
     */
    public void setElseStatements(Statements elseStatements) {
        this.elseStatements = elseStatements;
    }

    /** 
     * 获取ifExpression。
     * @return ifExpression
     */
    public Expression getIfExpression() {     
        return ifExpression;
    }

    /**
     * 设置ifExpression。
     * @param ifExpression the ifExpression to set.
     */
    public void setIfExpression(Expression ifExpression) {
        this.ifExpression = ifExpression;
    }

    /** 
     * 获取elseIfExpress。
     * @return elseIfExpress
     */
    public List<Expression> getElseIfExpress() {     
        return elseIfExpress;
    }

    /**
     * 设置elseIfExpress。
     * @param elseIfExpress the elseIfExpress to set.
     */
    public void setElseIfExpress(List<Expression> elseIfExpress) {
        this.elseIfExpress = elseIfExpress;
    }

    /** 
     * 获取elseIfStatements。
     * @return elseIfStatements
     */
    public List<Statements> getElseIfStatements() {     
        return elseIfStatements;
    }

    /**
     * 设置elseIfStatements。
     * @param elseIfStatements the elseIfStatements to set.
     */
    public void setElseIfStatements(List<Statements> elseIfStatements) {
        this.elseIfStatements = elseIfStatements;
    }

    /**
     * Appends one branch to both lists at once and creates both lists together on first use. This
     * keeps the lists the same length and in insertion order.
     */
    public void addElseIf(Expression ifExpress, Statements statements) {
        if (this.elseIfExpress == null) {
            this.elseIfExpress = new ArrayList<>();
            this.elseIfStatements = new ArrayList<>();
        }
        this.elseIfExpress.add(ifExpress);
        this.elseIfStatements.add(statements);
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        if (ifExpression != null) {
            ifExpression.accept(visitor, context);
        }
        if (ifStatements != null) {
            ifStatements.accept(visitor, context);
        }
        if (elseIfExpress != null) {
            // The index loop walks both lists in step, visiting each branch's condition before its
            // body.
            int len = elseIfExpress.size();
            for (int i = 0; i < len; i++) {
                elseIfExpress.get(i).accept(visitor, context);
                elseIfStatements.get(i).accept(visitor, context);
            }
        }
        if (elseStatements != null) {
            elseStatements.accept(visitor, context);
        }
        visitor.postVisit(this, context);
    }

    @Override
    public int getNodeType() {
        // Fixed node-type code, distinct from the other statement classes in this package.
        return 128;
    }

    @Override
    public void accept(StatementVisitor statementVisitor) {
        statementVisitor.visit(this);
    }

    private boolean hasSemicolon;
    /**
     * 设置是否已句尾分号
     *
     * @param hasSemicolon
     */
    @Override
    public void setHasSemicolon(boolean hasSemicolon) {
        this.hasSemicolon=hasSemicolon;
    }
    /**
     * 返回是否已句尾分号
     *
     * @return
     */
    @Override
    public boolean hasSemicolon() {
        return this.hasSemicolon;
    }

    @Override
    public void format(ExpressFormat format){
        // Unlike DeclareStatement and ForStatement, no position is saved or offset here, so nested
        // bodies are written at the current position.
        format.appendKey("IF").appendBlank();
        format.append(ifExpression);
        if(vendor != VendorType.SqlServer) {
            format.appendBlank().appendKey("THEN");
        }
        // The blank comes before the break even when THEN is omitted, so the SQL Server form
        // leaves a trailing space on the IF line.
        format.appendBlank().appendBreakLine();
        if(ifStatements != null){
            format.append(ifStatements);
        }
        if(this.elseIfExpress!=null && this.elseIfExpress.size()>0){
            int len = this.elseIfExpress.size();
            for(int i=0;i<len;i++){
                // A vendor code matching none of the three writes no else-if keyword, only the
                // branch condition.
                if(this.vendor == VendorType.Oracle) {
                    format.appendKey("ELSIF").appendBlank();
                } else if (this.vendor == VendorType.SqlServer) {
                    format.appendKey("ELSE IF").appendBlank();
                } else if (this.vendor == VendorType.MySql) {
                    format.appendKey("ELSEIF").appendBlank();
                }
                format.append(this.elseIfExpress.get(i));
                if(this.vendor != VendorType.SqlServer) {
                    format.appendBlank().appendKey("THEN");
                }
                format.appendBreakLine();
                format.append(this.elseIfStatements.get(i));
            }
        }
        if(elseStatements!=null){
            // ELSE is written only when an else body exists. With no else-if branches and no else
            // body, output goes straight from the main body to END IF.
            format.appendKey("ELSE").appendBlank().appendBreakLine();
            format.append(elseStatements);
        }
        // The break before END IF is always written after the last body or branch.
        format.appendBreakLine();
        format.appendKey("END IF").appendBlank();
        if(this.hasSemicolon){
            format.append(";");
        }
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(256);
        sb.append("IF ");
        // The condition must be set before toString, because it is dereferenced directly here;
        // format instead hands it to append.
        sb.append(this.ifExpression.toString());
        if(this.vendor != VendorType.SqlServer) {
            sb.append(" THEN");
        }
        sb.append(" \n");
        if(ifStatements!=null){
            sb.append(this.ifStatements.toString());
        }
        if(this.elseIfExpress!=null && this.elseIfExpress.size()>0){
            int len = this.elseIfExpress.size();
            for(int i=0;i<len;i++){
                // Example: condition "a > 1", body B1, one else-if "a > 0" with B2, and else B3.
                // Oracle gives "IF a > 1 THEN \nB1ELSIF a > 0 THEN \nB2ELSE \nB3END IF ". SQL
                // Server gives "IF a > 1 \nB1ELSE IF a > 0 \nB2ELSE \nB3END IF ". Body texts are
                // appended directly, so any break between a body and the next keyword must come
                // from that body's own text.
                if(this.vendor == VendorType.Oracle) {
                    sb.append("ELSIF ");
                } else if (this.vendor == VendorType.SqlServer) {
                    sb.append("ELSE IF ");
                } else if (this.vendor == VendorType.MySql) {
                    sb.append("ELSEIF ");
                }
                sb.append(this.elseIfExpress.get(i).toString());
                if(this.vendor != VendorType.SqlServer) {
                    sb.append(" THEN");
                }
                sb.append(" \n");
                sb.append(this.elseIfStatements.get(i).toString());
            }
        }
        if(elseStatements!=null){
            sb.append("ELSE \n");
            sb.append(this.elseStatements.toString());
        }
        // Unlike format, no line break is written before END IF; any separation from the last body
        // comes only from that body's text.
        sb.append("END IF ");
        if(this.hasSemicolon){
            sb.append(";");
        }
        return sb.toString();
    }
}
