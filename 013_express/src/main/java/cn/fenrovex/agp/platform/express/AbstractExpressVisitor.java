/*
 * Supplies a do-nothing implementation of the result-returning ExpressVisitor: every overload, one
 * per node kind from literals and operators through select parts to statements and control
 * statements, returns null and ignores both the node and the context. A subclass overrides only
 * the node kinds it cares about and inherits null for the rest. Nothing here walks the tree: no
 * default overload touches anything held by its node or calls another overload, so descent happens
 * only in overrides that do it themselves. The void TraversalVisitor form of accept declared on
 * the nodes is not served by this class.
 */
package cn.fenrovex.agp.platform.express;

import cn.fenrovex.agp.platform.express.expression.Alias;
import cn.fenrovex.agp.platform.express.expression.AllComparisonExpression;
import cn.fenrovex.agp.platform.express.expression.AnalyticExpression;
import cn.fenrovex.agp.platform.express.expression.AnyComparisonExpression;
import cn.fenrovex.agp.platform.express.expression.BooleanValue;
import cn.fenrovex.agp.platform.express.expression.CaseCodeExpression;
import cn.fenrovex.agp.platform.express.expression.CaseExpression;
import cn.fenrovex.agp.platform.express.expression.CastExpression;
import cn.fenrovex.agp.platform.express.expression.DateTimeLiteralExpression;
import cn.fenrovex.agp.platform.express.expression.DateValue;
import cn.fenrovex.agp.platform.express.expression.DoubleValue;
import cn.fenrovex.agp.platform.express.expression.ExtractExpression;
import cn.fenrovex.agp.platform.express.expression.Function;
import cn.fenrovex.agp.platform.express.expression.HexValue;
import cn.fenrovex.agp.platform.express.expression.IntervalExpression;
import cn.fenrovex.agp.platform.express.expression.JdbcNamedParameter;
import cn.fenrovex.agp.platform.express.expression.JdbcParameter;
import cn.fenrovex.agp.platform.express.expression.JsonExpression;
import cn.fenrovex.agp.platform.express.expression.KeepExpression;
import cn.fenrovex.agp.platform.express.expression.LongValue;
import cn.fenrovex.agp.platform.express.expression.MySQLGroupConcat;
import cn.fenrovex.agp.platform.express.expression.MySQLIndexHint;
import cn.fenrovex.agp.platform.express.expression.NotExpression;
import cn.fenrovex.agp.platform.express.expression.NotingExpress;
import cn.fenrovex.agp.platform.express.expression.NullValue;
import cn.fenrovex.agp.platform.express.expression.NumericBind;
import cn.fenrovex.agp.platform.express.expression.OracleHierarchicalExpression;
import cn.fenrovex.agp.platform.express.expression.OracleHint;
import cn.fenrovex.agp.platform.express.expression.OrderByClause;
import cn.fenrovex.agp.platform.express.expression.Parenthesis;
import cn.fenrovex.agp.platform.express.expression.PartitionByClause;
import cn.fenrovex.agp.platform.express.expression.RowConstructor;
import cn.fenrovex.agp.platform.express.expression.SignedExpression;
import cn.fenrovex.agp.platform.express.expression.StringValue;
import cn.fenrovex.agp.platform.express.expression.TimeKeyExpression;
import cn.fenrovex.agp.platform.express.expression.TimeValue;
import cn.fenrovex.agp.platform.express.expression.TimestampValue;
import cn.fenrovex.agp.platform.express.expression.UserVariable;
import cn.fenrovex.agp.platform.express.expression.UserVariableBind;
import cn.fenrovex.agp.platform.express.expression.ValueListExpression;
import cn.fenrovex.agp.platform.express.expression.WhenClause;
import cn.fenrovex.agp.platform.express.expression.WindowElement;
import cn.fenrovex.agp.platform.express.expression.WindowOffset;
import cn.fenrovex.agp.platform.express.expression.WindowRange;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Addition;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.BitwiseAnd;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.BitwiseLeftShift;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.BitwiseOr;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.BitwiseRightShift;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.BitwiseXor;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Concat;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Division;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Modulo;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Multiplication;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Subtraction;
import cn.fenrovex.agp.platform.express.expression.operators.conditional.AndExpression;
import cn.fenrovex.agp.platform.express.expression.operators.conditional.OrExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.Between;
import cn.fenrovex.agp.platform.express.expression.operators.relational.EqualsTo;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExistsExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExpressionList;
import cn.fenrovex.agp.platform.express.expression.operators.relational.GreaterThan;
import cn.fenrovex.agp.platform.express.expression.operators.relational.GreaterThanEquals;
import cn.fenrovex.agp.platform.express.expression.operators.relational.InExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.IsNullExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.JsonOperator;
import cn.fenrovex.agp.platform.express.expression.operators.relational.LikeExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.Matches;
import cn.fenrovex.agp.platform.express.expression.operators.relational.MinorThan;
import cn.fenrovex.agp.platform.express.expression.operators.relational.MinorThanEquals;
import cn.fenrovex.agp.platform.express.expression.operators.relational.MultiExpressionList;
import cn.fenrovex.agp.platform.express.expression.operators.relational.NamedExpressionList;
import cn.fenrovex.agp.platform.express.expression.operators.relational.NotEqualsTo;
import cn.fenrovex.agp.platform.express.expression.operators.relational.RegExpMatchOperator;
import cn.fenrovex.agp.platform.express.expression.operators.relational.RegExpMySQLOperator;
import cn.fenrovex.agp.platform.express.schema.Column;
import cn.fenrovex.agp.platform.express.schema.Table;
import cn.fenrovex.agp.platform.express.statement.Block;
import cn.fenrovex.agp.platform.express.statement.Commit;
import cn.fenrovex.agp.platform.express.statement.SetStatement;
import cn.fenrovex.agp.platform.express.statement.Statements;
import cn.fenrovex.agp.platform.express.statement.UseStatement;
import cn.fenrovex.agp.platform.express.statement.control.AssignStatement;
import cn.fenrovex.agp.platform.express.statement.control.DeclareItem;
import cn.fenrovex.agp.platform.express.statement.control.DeclareStatement;
import cn.fenrovex.agp.platform.express.statement.control.ForStatement;
import cn.fenrovex.agp.platform.express.statement.control.FunCallStatement;
import cn.fenrovex.agp.platform.express.statement.control.IfStatement;
import cn.fenrovex.agp.platform.express.statement.delete.Delete;
import cn.fenrovex.agp.platform.express.statement.drop.Drop;
import cn.fenrovex.agp.platform.express.statement.execute.Execute;
import cn.fenrovex.agp.platform.express.statement.insert.Insert;
import cn.fenrovex.agp.platform.express.statement.merge.Merge;
import cn.fenrovex.agp.platform.express.statement.merge.MergeInsert;
import cn.fenrovex.agp.platform.express.statement.merge.MergeUpdate;
import cn.fenrovex.agp.platform.express.statement.replace.Replace;
import cn.fenrovex.agp.platform.express.statement.select.AllColumns;
import cn.fenrovex.agp.platform.express.statement.select.AllTableColumns;
import cn.fenrovex.agp.platform.express.statement.select.Distinct;
import cn.fenrovex.agp.platform.express.statement.select.ExceptOp;
import cn.fenrovex.agp.platform.express.statement.select.ExpressionListItem;
import cn.fenrovex.agp.platform.express.statement.select.Fetch;
import cn.fenrovex.agp.platform.express.statement.select.First;
import cn.fenrovex.agp.platform.express.statement.select.FunctionItem;
import cn.fenrovex.agp.platform.express.statement.select.IntersectOp;
import cn.fenrovex.agp.platform.express.statement.select.Join;
import cn.fenrovex.agp.platform.express.statement.select.LateralSubSelect;
import cn.fenrovex.agp.platform.express.statement.select.Limit;
import cn.fenrovex.agp.platform.express.statement.select.MinusOp;
import cn.fenrovex.agp.platform.express.statement.select.Offset;
import cn.fenrovex.agp.platform.express.statement.select.OrderByElement;
import cn.fenrovex.agp.platform.express.statement.select.ParenthesisFromItem;
import cn.fenrovex.agp.platform.express.statement.select.Pivot;
import cn.fenrovex.agp.platform.express.statement.select.PivotXml;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;
import cn.fenrovex.agp.platform.express.statement.select.Select;
import cn.fenrovex.agp.platform.express.statement.select.SelectExpressionItem;
import cn.fenrovex.agp.platform.express.statement.select.SetOperationList;
import cn.fenrovex.agp.platform.express.statement.select.Skip;
import cn.fenrovex.agp.platform.express.statement.select.SubJoin;
import cn.fenrovex.agp.platform.express.statement.select.SubSelect;
import cn.fenrovex.agp.platform.express.statement.select.TableFunction;
import cn.fenrovex.agp.platform.express.statement.select.Top;
import cn.fenrovex.agp.platform.express.statement.select.UnionOp;
import cn.fenrovex.agp.platform.express.statement.select.ValuesList;
import cn.fenrovex.agp.platform.express.statement.select.Wait;
import cn.fenrovex.agp.platform.express.statement.select.WithItem;
import cn.fenrovex.agp.platform.express.statement.truncate.Truncate;
import cn.fenrovex.agp.platform.express.statement.update.Update;
import cn.fenrovex.agp.platform.express.statement.upsert.Upsert;
import cn.fenrovex.agp.platform.express.statement.values.ValuesStatement;

/**
 * Although not declared abstract, it must give a body to each abstract method of ExpressVisitor in
 * order to compile, so a subclass can override any subset; R and C are fixed by that subclass, or
 * by whoever instantiates this class directly and so gets a visitor that answers null everywhere.
 */
public class AbstractExpressVisitor<R,C extends VisitorContext> implements ExpressVisitor<R,C> {
    /**
     * No argument is dereferenced, so a null node or a null context passes through without an
     * exception and still gives null.
     */
    @Override
    public R accept(NotingExpress expression, C context) {
        return null;
    }
    /**
     * A null result carries no answer; a subclass that glues results as text, such as left + " AS
     * " + right, gets the literal word null in its output wherever a node kind falls through to a
     * default like this one.
     */
    @Override
    public R accept(Alias alias, C context) {
        return null;
    }
    @Override
    public R accept(AllComparisonExpression allComparisonExpression, C context) {
        return null;
    }
    /**
     * The node's contents are not inspected, so anything nested under an analytic expression is
     * reached only if a subclass overrides this overload and goes down into it.
     */
    @Override
    public R accept(AnalyticExpression analyticExpression, C context) {
        return null;
    }
    @Override
    public R accept(AnyComparisonExpression anyComparisonExpression, C context) {
        return null;
    }
    /**
     * With R bound to Boolean, a caller writing boolean b = visitor.accept(node, ctx) for a node
     * that lands here unboxes null and throws NullPointerException.
     */
    @Override
    public R accept(BooleanValue booleanValue, C context) {
        return null;
    }
    /**
     * Because this default does not descend, the WhenClause overload further down is never invoked
     * from here; a subclass that handles WhenClause but not CaseExpression sees no WhenClause held
     * beneath a CaseExpression.
     */
    @Override
    public R accept(CaseExpression caseExpression, C context) {
        return null;
    }
    @Override
    public R accept(CaseCodeExpression caseCodeExpression, C context) {
        return null;
    }
    @Override
    public R accept(NamedExpressionList nameExpression, C context) {
        return null;
    }
    /**
     * A CastExpression answers null whatever it contains, so a subclass computing a value or type
     * for expressions gets null for casts until it overrides this.
     */
    @Override
    public R accept(CastExpression cast, C context) {
        return null;
    }
    /**
     * Distinct is answered the same way as expression nodes even though its type comes from the
     * select package; this class draws no line between expression kinds and statement kinds.
     */
    @Override
    public R accept(Distinct distinct, C context) {
        return null;
    }
    @Override
    public R accept(DateTimeLiteralExpression literal, C context) {
        return null;
    }
    /**
     * The date and time literal kinds (DateValue, TimeValue, TimestampValue,
     * DateTimeLiteralExpression) are separate overloads, each giving null until overridden on its
     * own.
     */
    @Override
    public R accept(DateValue dateValue, C context) {
        return null;
    }
    /**
     * For a numeric R such as Double, an expression like 1.5 + visitor.accept(node, ctx) on a node
     * that reaches a default overload unboxes null and throws NullPointerException.
     */
    @Override
    public R accept(DoubleValue doubleValue, C context) {
        return null;
    }
    @Override
    public R accept(ExtractExpression eexpr, C context) {
        return null;
    }
    /**
     * A Function node gets null regardless of what it holds, so a subclass that evaluates or
     * rewrites function calls has to override this overload.
     */
    @Override
    public R accept(Function function, C context) {
        return null;
    }
    @Override
    public R accept(HexValue hexValue, C context) {
        return null;
    }
    @Override
    public R accept(IntervalExpression iexpr, C context) {
        return null;
    }
    /**
     * The context is left untouched, so a subclass that records JDBC parameters in its
     * VisitorContext records nothing for them unless it overrides both this and the next overload.
     */
    @Override
    public R accept(JdbcNamedParameter jdbcNamedParameter, C context) {
        return null;
    }
    @Override
    public R accept(JdbcParameter jdbcParameter, C context) {
        return null;
    }
    @Override
    public R accept(JsonExpression jsonExpr, C context) {
        return null;
    }
    @Override
    public R accept(KeepExpression aexpr, C context) {
        return null;
    }
    /**
     * A subclass folding constants must override this to produce the number; otherwise every
     * LongValue answers null and any arithmetic built on it fails on unboxing.
     */
    @Override
    public R accept(LongValue longValue, C context) {
        return null;
    }
    @Override
    public R accept(MySQLGroupConcat groupConcat, C context) {
        return null;
    }
    /**
     * Worked case with R = Boolean: a subclass that overrides only this overload and returns the
     * negation of the result it gets for a node below, whose kind is left to a default, negates
     * null and throws NullPointerException.
     */
    @Override
    public R accept(NotExpression aThis, C context) {
        return null;
    }
    @Override
    public R accept(NullValue nullValue, C context) {
        return null;
    }
    @Override
    public R accept(NumericBind bind, C context) {
        return null;
    }
    /**
     * Dialect-specific nodes such as hints and MySQLGroupConcat answer null like the rest, so a
     * subclass that ignores a dialect needs no override for them.
     */
    @Override
    public R accept(OracleHint hint, C context) {
        return null;
    }
    @Override
    public R accept(OrderByClause orderBy, C context) {
        return null;
    }
    @Override
    public R accept(MySQLIndexHint indexHint, C context) {
        return null;
    }
    /**
     * Reaching a Parenthesis ends the visit with null; a subclass wanting whatever sits beneath it
     * must override this and continue downward itself.
     */
    @Override
    public R accept(Parenthesis parenthesis, C context) {
        return null;
    }
    @Override
    public R accept(PartitionByClause partitionBy, C context) {
        return null;
    }
    @Override
    public R accept(RowConstructor rowConstructor, C context) {
        return null;
    }
    @Override
    public R accept(SignedExpression signedExpression, C context) {
        return null;
    }
    @Override
    public R accept(StringValue stringValue, C context) {
        return null;
    }
    @Override
    public R accept(TimeKeyExpression timeKeyExpression, C context) {
        return null;
    }
    @Override
    public R accept(TimestampValue timestampValue, C context) {
        return null;
    }
    @Override
    public R accept(TimeValue timeValue, C context) {
        return null;
    }
    @Override
    public R accept(UserVariable userVariable, C context) {
        return null;
    }
    @Override
    public R accept(UserVariableBind userVariableBind, C context) {
        return null;
    }
    @Override
    public R accept(ValueListExpression valueList, C context) {
        return null;
    }
    /**
     * Reached only when a subclass calls it, since no default overload here forwards to another;
     * it answers null like the rest.
     */
    @Override
    public R accept(WhenClause aThis, C context) {
        return null;
    }
    /**
     * Each of the three window overloads that follow answers null independently, so overriding one
     * leaves the other two returning null.
     */
    @Override
    public R accept(WindowElement windowElement, C context) {
        return null;
    }
    @Override
    public R accept(WindowOffset windowOffset, C context) {
        return null;
    }
    @Override
    public R accept(WindowRange windowRange, C context) {
        return null;
    }
    /**
     * Example with R = Long: a subclass overriding LongValue to return the number and Addition to
     * add its two sides' results gives 5 for 2 + 3, but if one side is a Subtraction left to this
     * class, that side's null makes the addition throw NullPointerException on unboxing.
     */
    @Override
    public R accept(Addition addition, C context) {
        return null;
    }
    /**
     * Bitwise operators are split into five separate overloads, each overridden on its own;
     * covering BitwiseAnd leaves BitwiseOr, BitwiseXor and both shifts at null.
     */
    @Override
    public R accept(BitwiseAnd bitwiseAnd, C context) {
        return null;
    }
    @Override
    public R accept(BitwiseLeftShift bitwiseLeftShift, C context) {
        return null;
    }
    @Override
    public R accept(BitwiseOr bitwiseOr, C context) {
        return null;
    }
    @Override
    public R accept(BitwiseRightShift bitwiseRightShift, C context) {
        return null;
    }
    @Override
    public R accept(BitwiseXor bitwiseXor, C context) {
        return null;
    }
    /**
     * Concat answers null, so a string-building subclass that overrides Addition but not Concat
     * gets null for concatenation nodes.
     */
    @Override
    public R accept(Concat concat, C context) {
        return null;
    }
    /**
     * Nothing is computed here, so no division by zero can arise in the default; that case exists
     * only in a subclass that evaluates what it visits.
     */
    @Override
    public R accept(Division division, C context) {
        return null;
    }
    @Override
    public R accept(Modulo modulo, C context) {
        return null;
    }
    @Override
    public R accept(Multiplication multiplication, C context) {
        return null;
    }
    @Override
    public R accept(Subtraction subtraction, C context) {
        return null;
    }
    /**
     * A subclass that collects every Column by overriding only accept(Column) finds none under a
     * condition that lands here, since this default neither looks at anything below it nor calls
     * the visitor on it.
     */
    @Override
    public R accept(AndExpression andExpression, C context) {
        return null;
    }
    /**
     * OrExpression has its own overload, so a subclass overriding AndExpression alone still gets
     * null for every OrExpression node.
     */
    @Override
    public R accept(OrExpression orExpression, C context) {
        return null;
    }
    @Override
    public R accept(Between between, C context) {
        return null;
    }
    /**
     * Relational comparisons each have their own overload here (EqualsTo, NotEqualsTo,
     * GreaterThan, GreaterThanEquals, MinorThan, MinorThanEquals and others); a subclass matching
     * on comparisons must cover every one it expects, since the default for any it skips is null.
     */
    @Override
    public R accept(EqualsTo equalsTo, C context) {
        return null;
    }
    @Override
    public R accept(ExistsExpression existsExpression, C context) {
        return null;
    }
    /**
     * An ExpressionList gives one null for the whole list, not a null per entry, so a caller
     * cannot learn the list size from this result.
     */
    @Override
    public R accept(ExpressionList expressionList, C context) {
        return null;
    }
    @Override
    public R accept(GreaterThan greaterThan, C context) {
        return null;
    }
    @Override
    public R accept(GreaterThanEquals greaterThanEquals, C context) {
        return null;
    }
    @Override
    public R accept(InExpression inExpression, C context) {
        return null;
    }
    @Override
    public R accept(IsNullExpression isNullExpression, C context) {
        return null;
    }
    @Override
    public R accept(JsonOperator jsonOperator, C context) {
        return null;
    }
    @Override
    public R accept(LikeExpression likeExpression, C context) {
        return null;
    }
    @Override
    public R accept(Matches matches, C context) {
        return null;
    }
    @Override
    public R accept(MinorThan minorThan, C context) {
        return null;
    }
    @Override
    public R accept(MinorThanEquals minorThanEquals, C context) {
        return null;
    }
    @Override
    public R accept(MultiExpressionList multiExprList, C context) {
        return null;
    }
    @Override
    public R accept(NotEqualsTo notEqualsTo, C context) {
        return null;
    }
    @Override
    public R accept(RegExpMatchOperator rexpr, C context) {
        return null;
    }
    @Override
    public R accept(RegExpMySQLOperator regExpMySQLOperator, C context) {
        return null;
    }
    /**
     * Worked case: a subclass that overrides only this overload to add the column to a list in its
     * context, then calls visitor.accept(plainSelect, ctx), ends with an empty list, because that
     * call lands on the PlainSelect default below.
     */
    @Override
    public R accept(Column expression, C context) {
        return null;
    }
    /**
     * Table is answered like Column; a subclass gathering table names must override it separately.
     */
    @Override
    public R accept(Table expression, C context) {
        return null;
    }
    /**
     * AllColumns and AllTableColumns are separate overloads; overriding one leaves the other at
     * null.
     */
    @Override
    public R accept(AllColumns expression, C context) {
        return null;
    }
    @Override
    public R accept(AllTableColumns expression, C context) {
        return null;
    }
    @Override
    public R accept(ExceptOp exceptOp, C context) {
        return null;
    }
    @Override
    public R accept(ExpressionListItem ExpressionListItem, C context) {
        return null;
    }
    @Override
    public R accept(Fetch fetch, C context) {
        return null;
    }
    @Override
    public R accept(First first, C context) {
        return null;
    }
    @Override
    public R accept(FunctionItem functionItem, C context) {
        return null;
    }
    @Override
    public R accept(IntersectOp intersectOp, C context) {
        return null;
    }
    /**
     * A Join answers null without looking at anything held in it, so whatever is joined stays
     * invisible to a subclass that does not override this.
     */
    @Override
    public R accept(Join join, C context) {
        return null;
    }
    @Override
    public R accept(LateralSubSelect lateralSubSelect, C context) {
        return null;
    }
    @Override
    public R accept(Limit limit, C context) {
        return null;
    }
    @Override
    public R accept(MinusOp minusOp, C context) {
        return null;
    }
    @Override
    public R accept(Offset offset, C context) {
        return null;
    }
    @Override
    public R accept(OrderByElement orderBy, C context) {
        return null;
    }
    @Override
    public R accept(ParenthesisFromItem parenthesisFromItem, C context) {
        return null;
    }
    @Override
    public R accept(Pivot pivot, C context) {
        return null;
    }
    @Override
    public R accept(PivotXml pivot, C context) {
        return null;
    }
    /**
     * This is where the Column example above stops: the call returns null at once and the context
     * is unchanged.
     */
    @Override
    public R accept(PlainSelect plainSelect, C context) {
        return null;
    }
    /**
     * Select and PlainSelect are separate overloads, so a subclass overriding PlainSelect still
     * gets null when handed a Select, and the reverse.
     */
    @Override
    public R accept(Select select, C context) {
        return null;
    }
    @Override
    public R accept(SelectExpressionItem selectExpressionItem, C context) {
        return null;
    }
    /**
     * Set operations have their own overload, as do UnionOp, IntersectOp, MinusOp and ExceptOp;
     * none of these defaults forwards to PlainSelect, so a subclass handling only PlainSelect
     * receives null for them.
     */
    @Override
    public R accept(SetOperationList setOpList, C context) {
        return null;
    }
    @Override
    public R accept(Skip skip, C context) {
        return null;
    }
    @Override
    public R accept(SubJoin subjoin, C context) {
        return null;
    }
    /**
     * A nested query answers null here, so a subclass walking a query must override SubSelect to
     * get past it; otherwise nothing under it is visited.
     */
    @Override
    public R accept(SubSelect subSelect, C context) {
        return null;
    }
    @Override
    public R accept(TableFunction tableFunction, C context) {
        return null;
    }
    @Override
    public R accept(Top top, C context) {
        return null;
    }
    @Override
    public R accept(UnionOp unionOp, C context) {
        return null;
    }
    @Override
    public R accept(ValuesList valuesList, C context) {
        return null;
    }
    @Override
    public R accept(Wait wait, C context) {
        return null;
    }
    /**
     * A WithItem answers null, so a subclass that needs whatever a WithItem defines must override
     * this to see it.
     */
    @Override
    public R accept(WithItem withItem, C context) {
        return null;
    }
    @Override
    public R accept(OracleHierarchicalExpression oexpr, C context) {
        return null;
    }
    /**
     * Block and Statements iterate nothing they hold; calling visitor.accept(stmts, ctx) returns
     * null without visiting a single statement, so script-level work needs an override of each.
     */
    @Override
    public R accept(Block block, C context) {
        return null;
    }
    @Override
    public R accept(Commit commit, C context) {
        return null;
    }
    @Override
    public R accept(SetStatement setStatement, C context) {
        return null;
    }
    @Override
    public R accept(Statements stmts, C context) {
        return null;
    }
    @Override
    public R accept(UseStatement use, C context) {
        return null;
    }
    @Override
    public R accept(ValuesStatement valuesStatement, C context) {
        return null;
    }
    /**
     * Data-changing statements such as Delete, Insert, Update, Upsert and Replace all answer null,
     * so a subclass that only reads select trees can leave them alone and its context stays
     * untouched by them.
     */
    @Override
    public R accept(Delete delete, C context) {
        return null;
    }
    @Override
    public R accept(Insert insert, C context) {
        return null;
    }
    @Override
    public R accept(Update update, C context) {
        return null;
    }
    @Override
    public R accept(Upsert upsert, C context) {
        return null;
    }
    /**
     * Drop, Execute and Truncate follow the same default; nothing here runs or checks a statement,
     * it only returns null.
     */
    @Override
    public R accept(Drop drop, C context) {
        return null;
    }
    @Override
    public R accept(Execute execute, C context) {
        return null;
    }
    @Override
    public R accept(Merge merge, C context) {
        return null;
    }
    /**
     * MergeInsert and MergeUpdate have overloads apart from Merge; a Merge override that wants
     * them must invoke them itself, since the Merge default does not.
     */
    @Override
    public R accept(MergeInsert mergeInsert, C context) {
        return null;
    }
    @Override
    public R accept(MergeUpdate mergeUpdate, C context) {
        return null;
    }
    @Override
    public R accept(Replace replace, C context) {
        return null;
    }
    @Override
    public R accept(Truncate truncate, C context) {
        return null;
    }
	/**
	 * The control-flow overloads that follow (declarations, loops, conditionals, assignments and
	 * function-call statements) share one parameter name but each needs its own override; a
	 * subclass interpreting scripts that overrides IfStatement still gets null for ForStatement.
	 */
	@Override
	public R accept(DeclareStatement asthis, C context) {
		return null;
	}
	@Override
	public R accept(DeclareItem asthis, C context) {
		return null;
	}
	@Override
	public R accept(ForStatement asthis, C context) {
		return null;
	}
	@Override
	public R accept(IfStatement asthis, C context) {
		return null;
	}
	@Override
	public R accept(AssignStatement asthis, C context) {
		return null;
	}
	/**
	 * Like every overload above, this one neither reads the statement nor writes the context, so
	 * super.accept(node, ctx) from a subclass adds nothing beyond a null result.
	 */
	@Override
	public R accept(FunCallStatement asthis, C context) {
		return null;
	}
	
}
