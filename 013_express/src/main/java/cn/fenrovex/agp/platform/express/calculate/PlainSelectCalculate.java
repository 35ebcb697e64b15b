/*
 * Walks every clause of a plain SELECT through the calculate visitor in SQL order. It goes from
 * hints and select items through FROM, joins, WHERE, grouping, ordering and paging, and ends with
 * the xml path expression. When the context translates, a result that differs from the original
 * node is written back into the same PlainSelect for the from item, the WHERE, each group-by
 * expression and the xml path. For every other clause the visitor's return value is not stored.
 * Top, from item, limit and offset results that come back without a parent are attached to the
 * select, which is always the object returned.
 */
package cn.fenrovex.agp.platform.express.calculate;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.arith.Operator;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.OracleHierarchicalExpression;
import cn.fenrovex.agp.platform.express.expression.OracleHint;
import cn.fenrovex.agp.platform.express.schema.Table;
import cn.fenrovex.agp.platform.express.statement.select.Distinct;
import cn.fenrovex.agp.platform.express.statement.select.Fetch;
import cn.fenrovex.agp.platform.express.statement.select.First;
import cn.fenrovex.agp.platform.express.statement.select.FromItem;
import cn.fenrovex.agp.platform.express.statement.select.Join;
import cn.fenrovex.agp.platform.express.statement.select.Limit;
import cn.fenrovex.agp.platform.express.statement.select.Offset;
import cn.fenrovex.agp.platform.express.statement.select.OrderByElement;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;
import cn.fenrovex.agp.platform.express.statement.select.SelectItem;
import cn.fenrovex.agp.platform.express.statement.select.Skip;
import cn.fenrovex.agp.platform.express.statement.select.Top;
import cn.fenrovex.agp.platform.express.statement.select.Wait;

import java.util.List;

public class PlainSelectCalculate {
    /**
     * Shared single instance: the class has no fields, so one object serves every visit.
     */
    public final static PlainSelectCalculate instance = new PlainSelectCalculate();


    /**
     * isNeedTranslate decides whether visitor results replace clauses. With it false the select is
     * only walked, and the only change is the parent set on returned top, from, limit and offset
     * nodes.
     */
    public  <T extends ExpressCalculateContext> ExpressNode visit(ExpressCalculateVisitor<T> visitor ,T context, PlainSelect expression) {

        OracleHint oracleHint = expression.getOracleHint();
        if (oracleHint != null) {
            visitor.visitNode(context , oracleHint);
        }
        Skip skip = expression.getSkip();
        if (skip != null) {
            visitor.visitNode(context , skip);
        }
        First first = expression.getFirst();
        if (first != null) {
            visitor.visitNode(context , first);
        }
        Distinct distinct = expression.getDistinct();
        if (distinct != null) {
            visitor.visitNode(context,  distinct);
        }
        Top top = expression.getTop();
        if (top != null) {
            // A returned node without a parent is adopted by this select, while a node that
            // already has a parent keeps it. The result is not stored back, so the top clause
            // itself is never replaced.
            ExpressNode newTopNode = visitor.visitNode(context,  top);
            if (newTopNode != null && newTopNode.getParent() == null)
                newTopNode.setParent(expression);
        }
        List<SelectItem> selectItems = expression.getSelectItems();
        // Select items must be a non-null list. The size is read once, so items appended during
        // the loop are not visited.
        int len = selectItems.size();
        for (int i = 0; i < len; i++) {
            SelectItem selectItem = selectItems.get(i);
            visitor.visitNode(context,  selectItem);
        }
        // Into tables, like joins and the later lists, may be null and are then skipped.
        List<Table> intoTables = expression.getIntoTables();
        if (intoTables != null) {
            int len1 = intoTables.size();
            for (int i = 0; i < len1; i++) {
                Table table = intoTables.get(i);
                visitor.visitNode(context,  table);
            }
        }
        FromItem fromItem = expression.getFromItem();
        Expression where = expression.getWhere();
        // Joins, grouping, ordering, paging and for-update clauses are visited only when a from
        // item exists.
        if (fromItem != null) {
            ExpressNode newFromItemNode = visitor.visitNode(context,  fromItem);
            if (newFromItemNode != null && newFromItemNode.getParent() == null)
                newFromItemNode.setParent(expression);

            // The from item is replaced only when translating and the visitor returned a different
            // FromItem; any other result leaves the original in place.
            if (context.isNeedTranslate() && newFromItemNode != fromItem && newFromItemNode != null && newFromItemNode instanceof FromItem)
                expression.setFromItem((FromItem)newFromItemNode);


            List<Join> joins = expression.getJoins();
            if (joins != null) {
                int len1 = joins.size();
                for (int i = 0; i < len1; i++) {
                    Join join = joins.get(i);
                    visitor.visitNode(context,  join);
                }
            }
            if (where != null) {
                ExpressNode newWhereNode = visitor.visitNode(context,  where);
                // The WHERE is rewritten only when translating and the visitor returned a
                // different node. A non-Expression result, null included, is swapped for what
                // handleFalseExpress returns.
                if (where != newWhereNode && context.isNeedTranslate()) {
                    if (!(newWhereNode instanceof Expression))
                        newWhereNode = visitor.handleFalseExpress(context ,where, false);
                    else {
                        // A value-node result is reduced to its truth by Operator.isTrue. For
                        // example, a WHERE that the visitor folds to a value node holding true
                        // becomes handleTrueExpress(context, where, true), and a false one becomes
                        // handleFalseExpress. A non-value Expression is kept as returned.
                        if (context.isValueNode(newWhereNode)) {
                            //不用判断是否IBooleanValue,已经判断过isValueNode了。
                            boolean result = Operator.isTrue(context.getNodeValue(newWhereNode),context);

                            newWhereNode = result ? visitor.handleTrueExpress(context ,where, true) : visitor.handleFalseExpress(context ,where, false);
                        }
                    }

                    // Whichever branch ran, the chosen node is installed as the new WHERE.
                    Expression newWhere = (Expression) newWhereNode;
                    expression.setWhere(newWhere);
                }
            }
            OracleHierarchicalExpression oracleHierarchical = expression.getOracleHierarchical();
            if (oracleHierarchical != null) {
                visitor.visitNode(context,  oracleHierarchical);
            }
            List<Expression> groupByColumnReferences = expression.getGroupByColumnReferences();
            if (groupByColumnReferences != null) {
                int len1 = groupByColumnReferences.size();
                for (int i = 0; i < len1; i++) {
                    Expression grpExp = groupByColumnReferences.get(i);
                    ExpressNode newGrpExpNode = visitor.visitNode(context,  grpExp);
                    // A different Expression result is written back into the list in place, only
                    // while the context translates.
                    if (context.isNeedTranslate() && newGrpExpNode != grpExp && newGrpExpNode instanceof Expression)
                        groupByColumnReferences.set(i, (Expression) newGrpExpNode);
                }
            }
            // Having and order-by results are not stored, so those clauses are not replaced here
            // even when translating.
            Expression having = expression.getHaving();
            if (having != null) {
                visitor.visitNode(context,  having);
            }
            List<OrderByElement> orderByElements = expression.getOrderByElements();
            if (orderByElements != null) {
                int len1 = orderByElements.size();
                for (int i = 0; i < len1; i++) {
                    OrderByElement orderBy = orderByElements.get(i);
                    visitor.visitNode(context,  orderBy);
                }
            }
            Limit limit = expression.getLimit();
            if (limit != null) {
                // Limit and offset are handled like top: the parent is set if missing, and the
                // clause is not replaced.
                ExpressNode newLimitNode = visitor.visitNode(context,  limit);
                if (newLimitNode != null && newLimitNode.getParent() == null)
                    newLimitNode.setParent(expression);
            }
            Offset offset = expression.getOffset();
            if (offset != null) {
                ExpressNode newOffsetNode = visitor.visitNode(context,  offset);
                if (newOffsetNode != null && newOffsetNode.getParent() == null)
                    newOffsetNode.setParent(expression);
            }
            Fetch fetch = expression.getFetch();
            if (fetch != null) {
                visitor.visitNode(context,  fetch);
            }
            // The for-update table and wait are visited only when the select is marked FOR UPDATE.
            if (expression.isForUpdate()) {
                Table forUpdateTable = expression.getForUpdateTable();
                if (forUpdateTable != null) {
                    visitor.visitNode(context,  forUpdateTable);
                }
                Wait wait = expression.getWait();
                if (wait != null) {
                    visitor.visitNode(context,  wait);
                }
            }
        } else {
            // With no from item the WHERE is visited but never rewritten, whatever isNeedTranslate
            // says.
            if (where != null) {
                visitor.visitNode(context,  where);
            }
        }
        // The xml path expression is visited in both branches, after all other clauses.
        Expression xmlPathNode = expression.getXmlPathExpress();
        if (xmlPathNode != null) {
            ExpressNode newXmlPathNode = visitor.visitNode(context , xmlPathNode);
            // As with group by, a different Expression result replaces the xml path expression
            // only while the context translates.
            if (context.isNeedTranslate() && newXmlPathNode != xmlPathNode && newXmlPathNode instanceof Expression)
                expression.setXmlPathExpress((Expression)newXmlPathNode);
        }
        return expression;
    }
}
