package cn.fenrovex.agp.platform.express.parser;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;

/**
 * Base of the parsed nodes: parent and tag from AbstractExpressNode plus the link to the parser
 * node the expression was built from (null when the node was built in code).
 */
public abstract class ASTNodeAccessImpl extends AbstractExpressNode implements ASTNodeAccess {
    /**
     * This stays null for nodes from ForkTreeConverter as well, because it skips the ASTNode
     * property of the base tree.
     */
    private SimpleNode node;

    @Override
    public SimpleNode getASTNode() {
        return node;
    }

    @Override
    public void setASTNode(SimpleNode node) {
        this.node = node;
    }
}
