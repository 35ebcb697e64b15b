/*
 * Base contract for expression nodes, whose accept hands the node to an ExpressionVisitor.
 */
package cn.fenrovex.agp.platform.express.expression;

import cn.fenrovex.agp.platform.express.parser.ASTNodeAccess;

/**
 * An expression
 */
public interface Expression extends ASTNodeAccess {

    void accept(ExpressionVisitor expressionVisitor);
}
