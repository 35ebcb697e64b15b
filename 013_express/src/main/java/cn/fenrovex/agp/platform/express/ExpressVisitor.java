/*
 * Declares a generic visitor over expression and statement nodes: one accept overload per node
 * type, each taking the node and a context and returning a value of type R. The context type C is
 * bounded by VisitorContext, so every implementation can read the vendor code and the app, user
 * and session identifiers from it. Java picks among these overloads at compile time from the
 * static type of the node argument. Code holding a node through a common supertype therefore needs
 * a cast or its own dispatch step before it can reach the right one. No overload takes a general
 * node type and none has a default body, so adding a node class here forces every implementing
 * class to add a matching method.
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
 * R can be any reference type, so a visitor that only walks nodes and produces nothing can use
 * Void and return null from each overload. C is fixed per implementation, so a visitor built for a
 * subclass of VisitorContext can use that subclass's extra members in every overload without
 * casting.
 */
public interface ExpressVisitor<R,C extends VisitorContext> {

    /**
     * NotingExpress has its own overload like every other node type, so an implementation must
     * state the result it stands for; nothing here supplies a fallback.
     */
    R accept(NotingExpress node, C context);
    /**
     * From here through the window nodes most overloads take classes from the expression package:
     * aliases, ANY and ALL comparisons, analytic and CASE expressions, casts, functions, literals
     * and parameters.
     */
    R accept(Alias node, C context);
    R accept(AllComparisonExpression node, C context);
    R accept(AnalyticExpression node, C context);
    R accept(AnyComparisonExpression node, C context);
    /**
     * Each literal kind (boolean, date, double, hex, long, null, string, time and timestamp) is a
     * separate type with its own overload. A visitor that formats or evaluates constants needs one
     * method per kind, and a kind it ignores still has to return something of type R.
     */
    R accept(BooleanValue node, C context);
    R accept(CaseExpression node, C context);
    R accept(CaseCodeExpression node, C context);
    /**
     * NamedExpressionList and Distinct come from the relational and select packages yet sit among
     * the expression overloads; declaration order has no effect on which overload Java picks, so
     * this ordering carries no meaning.
     */
    R accept(NamedExpressionList node, C context);
    R accept(CastExpression node, C context);
    R accept(Distinct node, C context);
    R accept(DateTimeLiteralExpression node, C context);
    R accept(DateValue node, C context);
    R accept(DoubleValue node, C context);
    R accept(ExtractExpression node, C context);
    R accept(Function node, C context);
    R accept(HexValue node, C context);
    R accept(IntervalExpression node, C context);
    /**
     * Named and unnamed JDBC parameter nodes are distinct types, so handling one overload does not
     * cover the other.
     */
    R accept(JdbcNamedParameter node, C context);
    R accept(JdbcParameter node, C context);
    R accept(JsonExpression node, C context);
    R accept(KeepExpression node, C context);
    R accept(LongValue node, C context);
    R accept(MySQLGroupConcat node, C context);
    R accept(NotExpression node, C context);
    R accept(NullValue node, C context);

    /**
     * NumericBind is a bind node separate from the JDBC parameter overloads above and from
     * UserVariableBind below, and needs its own handling.
     */
    R accept(NumericBind node, C context);

    R accept(OracleHint node, C context);
    R accept(OrderByClause node, C context);
    R accept(MySQLIndexHint node, C context);
    R accept(Parenthesis node, C context);
    R accept(PartitionByClause node, C context);
    R accept(RowConstructor node, C context);
    R accept(SignedExpression node, C context);
    R accept(StringValue node, C context);
    R accept(TimeKeyExpression node, C context);
    R accept(TimestampValue node, C context);
    R accept(TimeValue node, C context);
    R accept(UserVariable node, C context);

    /**
     * VisitorContext.getUserVarName also takes a UserVariableBind, but as shown it returns null
     * for every bind. An overload that asks the context for the name therefore gets null unless C
     * is a subclass that overrides it.
     */
    R accept(UserVariableBind node, C context);

    R accept(ValueListExpression node, C context);
    R accept(WhenClause node, C context);
    /**
     * The three window overloads here are apart from AnalyticExpression, PartitionByClause and
     * OrderByClause above, so a visitor handling a whole window must cover all of them.
     */
    R accept(WindowElement node, C context);
    R accept(WindowOffset node, C context);
    R accept(WindowRange node, C context);
    /**
     * Arithmetic and bitwise operators, including Concat, each get their own overload instead of
     * one shared binary-operator method, so logic common to them has to be repeated or forwarded
     * from each.
     */
    R accept(Addition node, C context);
    R accept(BitwiseAnd node, C context);
    R accept(BitwiseLeftShift node, C context);
    R accept(BitwiseOr node, C context);
    R accept(BitwiseRightShift node, C context);
    R accept(BitwiseXor node, C context);
    R accept(Concat node, C context);
    R accept(Division node, C context);
    R accept(Modulo node, C context);
    R accept(Multiplication node, C context);
    R accept(Subtraction node, C context);
    /**
     * AND and OR are separate overloads; no shared method covers both connectives.
     */
    R accept(AndExpression node, C context);
    R accept(OrExpression node, C context);
    /**
     * Comparison, range, membership, pattern and null-test nodes from the relational package
     * follow, one overload each. EqualsTo, NotEqualsTo and the four ordering operators share no
     * method here.
     */
    R accept(Between node, C context);
    R accept(EqualsTo node, C context);
    R accept(ExistsExpression node, C context);
    /**
     * ExpressionList, MultiExpressionList below and NamedExpressionList above are three distinct
     * list types, so a visitor walking lists must implement all three.
     */
    R accept(ExpressionList node, C context);
    R accept(GreaterThan node, C context);
    R accept(GreaterThanEquals node, C context);
    R accept(InExpression node, C context);
    R accept(IsNullExpression node, C context);
    R accept(JsonOperator node, C context);
    R accept(LikeExpression node, C context);
    R accept(Matches node, C context);
    R accept(MinorThan node, C context);
    R accept(MinorThanEquals node, C context);
    R accept(MultiExpressionList node, C context);
    R accept(NotEqualsTo node, C context);
    R accept(RegExpMatchOperator node, C context);
    R accept(RegExpMySQLOperator node, C context);
    /**
     * Column and Table are the only overloads taking types from the schema package.
     */
    R accept(Column node, C context);
    R accept(Table node, C context);
    /**
     * From here to WithItem the overloads take classes from the select package; AllColumns and
     * AllTableColumns are distinct types and need separate handling.
     */
    R accept(AllColumns node, C context);
    R accept(AllTableColumns node, C context);
    /**
     * ExceptOp, IntersectOp, MinusOp and UnionOp are four separate types, each with an overload
     * apart from SetOperationList, so a visitor that treats all set operations alike must forward
     * from each.
     */
    R accept(ExceptOp node, C context);
    R accept(ExpressionListItem node, C context);
    R accept(Fetch node, C context);
    R accept(First node, C context);
    R accept(FunctionItem node, C context);
    R accept(IntersectOp node, C context);
    R accept(Join node, C context);
    R accept(LateralSubSelect node, C context);
    R accept(Limit node, C context);
    R accept(MinusOp node, C context);
    R accept(Offset node, C context);
    R accept(OrderByElement node, C context);
    R accept(ParenthesisFromItem node, C context);
    R accept(Pivot node, C context);
    R accept(PivotXml node, C context);
    /**
     * PlainSelect, Select, SubSelect and SetOperationList are four distinct types with four
     * overloads, so a visitor meant to reach every query node needs each of them.
     */
    R accept(PlainSelect node, C context);
    R accept(Select node, C context);
    R accept(SelectExpressionItem node, C context);
    R accept(SetOperationList node, C context);
    R accept(Skip node, C context);
    R accept(SubJoin node, C context);
    R accept(SubSelect node, C context);
    R accept(TableFunction node, C context);
    R accept(Top node, C context);
    R accept(UnionOp node, C context);
    R accept(ValuesList node, C context);
    R accept(Wait node, C context);
    R accept(WithItem node, C context);
    /**
     * OracleHierarchicalExpression comes from the expression package but is declared after the
     * select overloads; as with every overload here, its position has no effect.
     */
    R accept(OracleHierarchicalExpression node, C context);
    /**
     * Statement-level nodes start here: Block, Commit, SetStatement, Statements and UseStatement
     * from the statement package.
     */
    R accept(Block node, C context);
    R accept(Commit node, C context);
    R accept(SetStatement node, C context);
    R accept(Statements node, C context);
    R accept(UseStatement node, C context);

    /**
     * ValuesStatement is a separate type from ValuesList among the select overloads and has its
     * own overload.
     */
    R accept(ValuesStatement node, C context);

    /**
     * Delete, insert, update, upsert, drop, execute, merge, replace and truncate statements each
     * get one overload.
     */
    R accept(Delete node, C context);
    R accept(Insert node, C context);
    R accept(Update node, C context);
    R accept(Upsert node, C context);
    R accept(Drop node, C context);
    R accept(Execute node, C context);
    R accept(Merge node, C context);
    /**
     * MergeInsert and MergeUpdate have overloads apart from Merge, so a visitor that should see
     * their contents needs all three.
     */
    R accept(MergeInsert node, C context);
    R accept(MergeUpdate node, C context);
    R accept(Replace node, C context);
    R accept(Truncate node, C context);

    /**
     * DeclareStatement and DeclareItem are separate types, so a visitor covering declarations has
     * to implement both.
     */
    R accept(DeclareStatement node, C context);
    R accept(DeclareItem node,C context);

    /**
     * For, if, assign and function-call statements from the control package close the list with
     * one overload each.
     */
    R accept(ForStatement node, C context);

    R accept(IfStatement node, C context);

    R accept(AssignStatement node, C context);

    R accept(FunCallStatement node, C context);
}
