/*
 * Lets an expression node read and replace its linked parser SimpleNode.
 */
package cn.fenrovex.agp.platform.express.parser;

import cn.fenrovex.agp.platform.express.ExpressNode;

public interface ASTNodeAccess extends ExpressNode
{
    SimpleNode getASTNode();

    void setASTNode(SimpleNode value);
}
