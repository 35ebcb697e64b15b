package cn.fenrovex.agp.platform.express.parser;

/**
 * Parser tree node an expression may keep a link to: the production id and the value the parser
 * attached to it.
 */
public class SimpleNode {
    protected int id;
    protected Object value;

    public SimpleNode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Object jjtGetValue() {
        return value;
    }

    /**
     * Stores the value as given, with no copy or type check; null is accepted.
     */
    public void jjtSetValue(Object value) {
        this.value = value;
    }
}
