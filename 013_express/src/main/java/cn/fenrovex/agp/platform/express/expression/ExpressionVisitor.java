/*
 * Declares one visit overload per expression node class, forming the receiving half of double
 * dispatch. A node's accept(ExpressionVisitor) calls visitor.visit(this), and Java picks the
 * overload from the static type of this at that call. Every node class that dispatches here
 * therefore needs its own overload. Adding a method forces every implementing visitor to provide
 * it. Node classes also have separate accept methods for ExpressVisitor and TraversalVisitor, and
 * those do not go through this interface.
 */
package cn.fenrovex.agp.platform.express.expression;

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
import cn.fenrovex.agp.platform.express.expression.operators.relational.GreaterThan;
import cn.fenrovex.agp.platform.express.expression.operators.relational.GreaterThanEquals;
import cn.fenrovex.agp.platform.express.expression.operators.relational.InExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.IsNullExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.JsonOperator;
import cn.fenrovex.agp.platform.express.expression.operators.relational.LikeExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.Matches;
import cn.fenrovex.agp.platform.express.expression.operators.relational.MinorThan;
import cn.fenrovex.agp.platform.express.expression.operators.relational.MinorThanEquals;
import cn.fenrovex.agp.platform.express.expression.operators.relational.NotEqualsTo;
import cn.fenrovex.agp.platform.express.expression.operators.relational.RegExpMatchOperator;
import cn.fenrovex.agp.platform.express.expression.operators.relational.RegExpMySQLOperator;
import cn.fenrovex.agp.platform.express.schema.Column;
import cn.fenrovex.agp.platform.express.statement.select.SubSelect;

public interface ExpressionVisitor {

    /**
     * Bitwise shift operators are declared here, apart from the other bitwise operators further
     * down.
     */
    void visit(BitwiseRightShift expr);

    void visit(BitwiseLeftShift expr);

    /**
     * Literal and parameter nodes follow. The parameter name plays no part in dispatch.
     */
    void visit(BooleanValue haracterValue);

    /**
     * NullValue.accept lands here. The visitor receives a node without state, so every NULL
     * literal looks the same to it.
     */
    void visit(NullValue nullValue);

    void visit(Function function);

    void visit(SignedExpression signedExpression);

    void visit(JdbcParameter jdbcParameter);

    void visit(JdbcNamedParameter jdbcNamedParameter);

    void visit(DoubleValue doubleValue);

    void visit(LongValue longValue);

    /**
     * HexValue.accept lands here. The node carries its hex text unparsed, so any numeric meaning
     * has to be worked out by the visitor.
     */
    void visit(HexValue hexValue);

    void visit(DateValue dateValue);

    void visit(TimeValue timeValue);

    void visit(TimestampValue timestampValue);

    void visit(Parenthesis parenthesis);

    void visit(StringValue stringValue);

    /**
     * Arithmetic operators. Modulo and Concat are declared separately further down.
     */
    void visit(Addition addition);

    void visit(Division division);

    void visit(Multiplication multiplication);

    void visit(Subtraction subtraction);

    /**
     * Logical connectives. Negation has its own overload at the end.
     */
    void visit(AndExpression andExpression);

    void visit(OrExpression orExpression);

    /**
     * Relational and predicate operators.
     */
    void visit(Between between);

    void visit(EqualsTo equalsTo);

    void visit(GreaterThan greaterThan);

    void visit(GreaterThanEquals greaterThanEquals);

    void visit(InExpression inExpression);

    void visit(IsNullExpression isNullExpression);

    void visit(LikeExpression likeExpression);

    void visit(MinorThan minorThan);

    void visit(MinorThanEquals minorThanEquals);

    void visit(NotEqualsTo notEqualsTo);

    /**
     * Column references and subqueries share this interface with operators, so a visitor meets
     * them as ordinary expression nodes.
     */
    void visit(Column tableColumn);

    void visit(SubSelect subSelect);

    void visit(CaseExpression caseExpression);

    void visit(WhenClause whenClause);

    void visit(ExistsExpression existsExpression);

    void visit(AllComparisonExpression allComparisonExpression);

    void visit(AnyComparisonExpression anyComparisonExpression);

    void visit(Concat concat);

    void visit(Matches matches);

    void visit(BitwiseAnd bitwiseAnd);

    void visit(BitwiseOr bitwiseOr);

    void visit(BitwiseXor bitwiseXor);

    /**
     * CastExpression.accept dispatches here for both the CAST(...) and :: spellings. A visitor
     * tells them apart only through isUseCastKeyword.
     */
    void visit(CastExpression cast);

    void visit(Modulo modulo);

    void visit(AnalyticExpression aexpr);

    void visit(ExtractExpression eexpr);

    /**
     * Reached from IntervalExpression.accept. The node's parameter and its unit may each be null,
     * so visitors should check both.
     */
    void visit(IntervalExpression iexpr);

    void visit(OracleHierarchicalExpression oexpr);

    void visit(RegExpMatchOperator rexpr);

    void visit(JsonExpression jsonExpr);

    void visit(JsonOperator jsonExpr);
    
    void visit(RegExpMySQLOperator rexpr);

    void visit(UserVariable var);

    void visit(NumericBind bind);

    void visit(KeepExpression aexpr);

    void visit(MySQLGroupConcat groupConcat);

    void visit(ValueListExpression valueList);
    
    void visit(RowConstructor rowConstructor);
    
    void visit(OracleHint hint);

    void visit(TimeKeyExpression timeKeyExpression);
    
    /**
     * Reached from DateTimeLiteralExpression.accept for DATE, TIME and TIMESTAMP literals alike.
     * Visitors read getType to tell them apart.
     */
    void visit(DateTimeLiteralExpression literal);
    
	/**
	 * Reached from NotExpression.accept. NotingExpress has no overload here, and its
	 * accept(ExpressionVisitor) calls nothing.
	 */
	void visit(NotExpression notExpression);
}
