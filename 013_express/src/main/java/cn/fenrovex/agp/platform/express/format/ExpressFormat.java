/*
 * Turns an expression tree into text. append(ExpressNode) calls node.format(this), and each node
 * then writes its keywords, names and blanks through the abstract append methods, which subclasses
 * implement for one-line or multi-line layout. Text collects in builder, and a subclass that
 * buffers text moves it into builder in flush. The position methods let a node save, shift and
 * restore an indent so that nested operators line up. The accept hooks return false here, and a
 * subclass can return true to take over a node's output.
 */
package cn.fenrovex.agp.platform.express.format;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.VendorType;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.BinaryExpression;
import cn.fenrovex.agp.platform.express.expression.Function;
import cn.fenrovex.agp.platform.express.expression.JdbcNamedParameter;
import cn.fenrovex.agp.platform.express.expression.StringValue;
import cn.fenrovex.agp.platform.express.expression.UserVariable;
import cn.fenrovex.agp.platform.express.expression.UserVariableBind;
import cn.fenrovex.agp.platform.express.expression.operators.relational.InExpression;
import cn.fenrovex.agp.platform.express.schema.Table;
import cn.fenrovex.agp.platform.express.statement.control.AssignStatement;
import cn.fenrovex.agp.platform.express.statement.select.FromItem;
import cn.fenrovex.agp.platform.express.statement.select.Join;
import cn.fenrovex.agp.platform.express.statement.select.Limit;
import cn.fenrovex.agp.platform.express.statement.select.Top;

import java.util.LinkedList;
import java.util.List;

public abstract class ExpressFormat extends VisitorContext {
    protected StringBuilder builder;
    /**
     * Holds spare builders returned through reuseBuilder, which createBuilder hands out again
     * instead of allocating new ones.
     */
    protected LinkedList<StringBuilder> freeList;

    public abstract ExpressFormat appendKey(String name);

    public abstract ExpressFormat appendKeyInHeader(String name);

    public abstract ExpressFormat appendFunName(String name);

    public abstract ExpressFormat appendAlias(String name);

    public abstract ExpressFormat appendBreakLine();

    public abstract ExpressFormat appendBlank();

    public abstract ExpressFormat append(String value);

    protected ExpressFormat() {
        this.builder = new StringBuilder(512);
        this.freeList = new LinkedList<StringBuilder>();
    }

    public int getKeyOffsetLen() {
        return 7;
    }

    public String getTrueString() {
        return "TRUE";
    }

    public String getFalseString() {
        return "FALSE";
    }

    public int getLength() {
        return this.builder.length();
    }

    public StringBuilder getBuilder() {
        return this.builder;
    }

    /**
     * Skips null or empty values and returns the builder itself; pos is an index into builder, so
     * any text a subclass still buffers is not counted.
     */
    public StringBuilder insert(int pos, String value) {
        if (value == null || value.isEmpty())
            return this.builder;
        this.builder.insert(pos, value);
        return this.builder;
    }

    /**
     * For example, Left writes a blank and then the key, and All writes " KEY ", each through the
     * subclass's appendKey and appendBlank.
     */
    public ExpressFormat appendKey(String name, BlankType type) {
        switch (type) {
            case None:
                return appendKey(name);
            case Left:
                return appendBlank().appendKey(name);
            case Right:
                return appendKey(name).appendBlank();
            case All:
                return appendBlank().appendKey(name).appendBlank();
            default:
                return this;
        }
    }

    /**
     * Returns the name unchanged and writes nothing to the output.
     */
    public String appendOperatorName(String operatorName) {
        return operatorName;
    }

    public ExpressFormat appendVarName(String varName) {
        switch (this.getVendorType()) {
            // vendor type 3 writes variables with an "@" prefix
            case VendorType.SqlServer:
                append("@" + varName);
                return this;
        }
        append(":" + varName);
        return this;
    }

    public ExpressFormat append(ExpressNode node) {
        node.format(this);
        return this;
    }

    /**
     * Takes a builder from the front of the free list, or makes a new one with capacity 256 when
     * the list is empty.
     */
    public StringBuilder createBuilder() {
        if (this.freeList.size() == 0)
            return new StringBuilder(256);
        return this.freeList.removeFirst();
    }

    /**
     * Returns the builder's text, clears it and queues it for createBuilder, so the caller must
     * not keep using sb afterwards.
     */
    public String reuseBuilder(StringBuilder sb) {
        String result = sb.toString();
        sb.setLength(0);
        this.freeList.addLast(sb);
        return result;
    }

    /**
     * savePosition opens a nested indent level, offsetPosition widens the key column inside it,
     * and restorePosition returns to the saved level, so each save needs a matching restore.
     */
    public abstract int getPosition();

    public abstract void savePosition();

    public abstract void offsetPosition(int pos);

    public abstract void restorePosition();

    /**
     * Does nothing here; getLength and getBuilder read builder directly, so with a buffering
     * subclass they miss pending text until flush is called.
     */
    public void flush() {
    }

    /**
     * Each hook below returns false; a subclass returns true when it has written the node itself,
     * which the node's own formatting then honours, as formatLogic does.
     */
    public boolean accept(Function expression) {
        return false;
    }

    public boolean accept(AssignStatement expression) {
        return false;
    }

    public boolean accept(StringValue expression) {
        return false;
    }

    public boolean accept(UserVariable expression) {
        return false;
    }

    public boolean accept(UserVariableBind expression) {
        return false;
    }

    public boolean accept(JdbcNamedParameter expression) {
        return false;
    }

    public boolean accept(InExpression expression) {
        return false;
    }

    public boolean accept(Table table) {
        return false;
    }

    public boolean accept(Limit limit) {
        return false;
    }

    public boolean accept(Top top) {
        return false;
    }

    public boolean accept(FromItem fromItem, List<Join> joins) {
        return false;
    }

    public boolean accept(BinaryExpression expression) {
        return false;
    }
}
