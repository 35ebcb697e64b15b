/*
 * Walks a parsed SQL statement or expression tree with one accept handler per node type, computing
 * constant values and, when the context asks for translation, rewriting the tree in place.
 * Computed values are not kept in the nodes but in the context through setNodeValue and
 * getNodeValue, and a parent asks context.isValueNode whether a child reduced to a value before
 * folding it. Most handlers first call a preAccept hook, which a subclass can override to
 * substitute a node and skip the default work, then run the default work, then pass the result to
 * postAccept. Nodes of type 150 mark content to be discarded: list helpers remove them and logical
 * operators ignore that side, while arithmetic and comparison nodes collapse to null. CASE,
 * function, IN and plain SELECT nodes are handed to CaseCalculate, FunctionCalculate,
 * InExpressionCalculate and PlainSelectCalculate, which get this visitor and the context back for
 * nested visits; calculate is the entry point that visits a root and reads its value.
 */
package cn.fenrovex.agp.platform.express.calculate;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.Utils.Constants;
import cn.fenrovex.agp.platform.express.arith.Operator;
import cn.fenrovex.agp.platform.express.arith.TypeInfo;
import cn.fenrovex.agp.platform.express.expression.Alias;
import cn.fenrovex.agp.platform.express.expression.AllComparisonExpression;
import cn.fenrovex.agp.platform.express.expression.AnalyticExpression;
import cn.fenrovex.agp.platform.express.expression.AnyComparisonExpression;
import cn.fenrovex.agp.platform.express.expression.BinaryExpression;
import cn.fenrovex.agp.platform.express.expression.BooleanValue;
import cn.fenrovex.agp.platform.express.expression.CaseCodeExpression;
import cn.fenrovex.agp.platform.express.expression.CaseExpression;
import cn.fenrovex.agp.platform.express.expression.CastExpression;
import cn.fenrovex.agp.platform.express.expression.DateTimeLiteralExpression;
import cn.fenrovex.agp.platform.express.expression.DateValue;
import cn.fenrovex.agp.platform.express.expression.DoubleValue;
import cn.fenrovex.agp.platform.express.expression.Expression;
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
import cn.fenrovex.agp.platform.express.expression.SingleExpContainer;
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
import cn.fenrovex.agp.platform.express.expression.operators.relational.ItemsList;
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
import cn.fenrovex.agp.platform.express.statement.Statement;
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
import cn.fenrovex.agp.platform.express.statement.select.FromItem;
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
import cn.fenrovex.agp.platform.express.statement.select.SelectBody;
import cn.fenrovex.agp.platform.express.statement.select.SelectExpressionItem;
import cn.fenrovex.agp.platform.express.statement.select.SelectItem;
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
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

// <editor-fold  defaultstate="collapsed" desc="条件、数值等相关实现">

public class ExpressCalculateVisitor<T extends ExpressCalculateContext> implements ExpressVisitor<ExpressNode, T> {

    /**
     * Visits the whole tree once and returns the value recorded for the resulting root, or null
     * when the root did not reduce to a value. Null is also returned when the root did reduce but
     * its value is null, so a caller cannot tell an unknown result from a SQL NULL through this
     * method alone. With translation on, the visited root may be a new literal node, and the value
     * is read from that node rather than from the original.
     */
    public Object calculate(T context, ExpressNode express) {
        ExpressNode expressNode = this.visitNode(context, express);
        if (context.isValueNode(expressNode)) {
            return context.getNodeValue(expressNode);
        }
        return null;
    }

    // <editor-fold defaultstate="collapsed" desc="基本辅助方法">
    /**
     * 判断是否为无效表达式的唯一方法
     *
     * @param node 需要进行检验的对象
     * @return 为无效对象返回真
     */
    public boolean isNothingExpress(ExpressNode node) {
        // A null node is not treated as discarded, so a missing optional child goes through the
        // normal value and translation paths. Only the node type number is checked, so any node
        // class that reports type 150 counts as discarded.
        return node != null && node.getNodeType() == 150;
    }

    /**
     * 各不同方法访问调用入口
     *
     * @param context 上下文
     * @param node 待处理节点
     * @return 处理完成后的结果
     */
    public ExpressNode visitNode(T context, ExpressNode node) {
        // Optional children such as a missing alias or WHERE clause arrive as null and come back
        // as null without dispatch, which lets handlers visit them unconditionally and then
        // compare the result with the original by identity.
        if(node==null){
            return null;
        }
        // Double dispatch: the node calls back the accept overload for its own class, so the
        // handler chosen depends on the runtime type of the node and not on the declared type of
        // the argument.
        return node.accept(this, context);
    }

    /**
     * 创建布尔对象的方法
     *
     * @param context 上下文
     * @param value 对象值
     * @param isNot 取反方式
     * @return 布尔值对象
     */
    public final BooleanValue createBooleanExpress(T context, boolean value, boolean isNot) {
        // The flag is applied before the value is stored, so the literal and the context agree.
        // For example value true with isNot true yields a BooleanValue of false whose recorded
        // value is also false.
        if (isNot) {
            value = !value;
        }
        BooleanValue exp = new BooleanValue(value);
        context.setNodeValue(exp, value);
        return exp;
    }

    /**
     * 创建空对象的方法
     *
     * @param context 上下文
     * @return null节点
     */
    public final NullValue createNullExpress(T context) {
        // Recording null for the fresh node lets a parent read a null value from it through the
        // context in the same way as from any other literal.
        NullValue exp = new NullValue();
        context.setNodeValue(exp, null);
        return exp;
    }

    /**
     * 判断逻辑非操作
     *
     * @param context 上下文
     * @param value 待运算的节点
     * @return 逻辑取反操作后的结果
     */
    public Object NotValue(T context, Object value) {
        // Null stays null, so NOT of an unknown value is still unknown, in line with SQL
        // three-valued logic.
        if (value == null) {
            return null;
        }
        if ((value instanceof Boolean)) {
            return !(Boolean) value;
        } else if (context.isStrict()) {
            return null;
        } else {
            // Outside strict mode the value is first coerced by Operator.toBoolean; if that still
            // does not give a Boolean the result is null. For example a value coerced to true
            // comes back as false.
            value = Operator.toBoolean(value);
            if ((value instanceof Boolean)) {
                return !(Boolean) value;
            }
        }
        return null;
    }

    /**
     * 创建一个数值对象
     *
     * @param context 上下文
     * @param value 数值
     * @return 数值对应的表达式，无法转换时为null节点
     */
    public final Expression createValueExpress(T context, Object value) {
        Expression result = null;
        // Three cases lead to a NullValue node: the value is the illegal marker from Constants,
        // Operator.isNull considers it null under this context, or no TypeInfo can build a literal
        // for it.
        if (Constants.isIllegal(value)) {
            result = createNullExpress(context);
        }
        else if (Operator.isNull(value, context)) {
            result = createNullExpress(context);
        }
        else {
            // The literal node class is chosen from the runtime class of the value through
            // TypeInfo; a class without an entry, or an entry whose toExpression returns null,
            // falls through to the NullValue below.
            TypeInfo info = TypeInfo.getTypeInfo(value.getClass());
            if (info != null) {
                result = info.toExpression(value);
            }
        }
        if (result == null) {
            result = createNullExpress(context);
        }
        // The original value is recorded even when the fallback NullValue was chosen, so a
        // NullValue built for the illegal marker carries that marker in the context rather than
        // null.
        context.setNodeValue(result, value);
        return result;
    }

    /**
     * 强制转换为表达式对象，多用于表达式良性转换的过程
     *
     * @param context 上下文
     * @param node 待处理对象
     * @return 表达式对象
     */
    protected Expression castToExpression(T context, ExpressNode node) {
        // A SelectExpressionItem is unwrapped to its inner expression, so a select item coming
        // back from a visit can be placed where an expression is required.
        if (node instanceof Expression) {
            return (Expression) node;
        }
        else if (node instanceof SelectExpressionItem) {
            return ((SelectExpressionItem) node).getExpression();
        }
        // Any other node kind, such as a statement or from item returned where an expression was
        // expected, is replaced by a fresh NullValue with a recorded null value instead of being
        // cast.
        return createNullExpress(context);
    }

    /**
     * 判断对象的Boolean运算结果，用于逻辑运算符使用
     *
     * @param value 对象值
     * @param needReverse 是否对结果取反
     * @param context 上下文
     * @return 该值作用在逻辑运算符前时的结果
     */
    protected boolean isTrue(Object value, boolean needReverse, T context) {
        // A value that Operator.isNull treats as null gives false before the reversal flag is
        // looked at, so both the plain and the reversed test of a null are false. Otherwise the
        // truth of the value comes from Operator.isTrue and is then optionally flipped.
        boolean isInValid =Operator.isNull(value, context);
        if (isInValid) {
            return false;
        }
        boolean result = Operator.isTrue(value, context);
        return needReverse ? !result : result;
    }

    /**
     * 判断对象的Boolean运算结果，用于逻辑运算符使用
     *
     * @param value1 对象值1
     * @param value2 对象值2
     * @param isLogicAnd 对象值的逻辑运算符(&&、||)
     * @param needReverse 是否对结果取反
     * @param context 上下文
     * @return 该值作用在逻辑运算符前时的结果
     */
    protected boolean isTrue(Object value1, Object value2, boolean isLogicAnd, boolean needReverse, T context) {
        // Nullness of both sides is decided up front, then AND and OR treat it differently: AND
        // yields false when either side is null, OR yields false only when both are. As in the
        // single-value form, these null shortcuts return false before needReverse is applied.
        boolean isInValid1=Operator.isNull(value1, context);
        boolean isInValid2=Operator.isNull(value2, context);

        if (isLogicAnd) {
            if (isInValid1 || isInValid2) {
                return false;
            }
            // Example: AND of true and null returns false at the check above even when needReverse
            // is set, while AND of two values both accepted by Operator.isTrue gives true, or
            // false when reversed.
            boolean result = Operator.isTrue(value1, context) && Operator.isTrue(value2, context);
            return needReverse ? !result : result;
        }
        else {
            if (isInValid1 && isInValid2) {
                return false;
            }
            // For OR a single null side does not short-circuit: it is still passed to
            // Operator.isTrue along with the other value, so OR of null and a value accepted by
            // Operator.isTrue is true.
            boolean result = Operator.isTrue(value1, context) || Operator.isTrue(value2, context);
            return needReverse ? !result : result;
        }
    }

    /**
     * 处理无效表达式对象，使其丢弃该节点
     *
     * @param context 上下文
     * @param expression 原始表达式
     * @return 处理结果，一般情况下为空节点
     */
    public final ExpressNode handleIllegalExpress(T context, ExpressNode expression) {
        // The original node's value is cleared to null first so that, when translation is off and
        // the node itself is returned, a parent reading the context sees null for it. With
        // translation on, a new NullValue holding null takes its place in the tree.
        context.setNodeValue(expression, null);
        if (context.isNeedTranslate()) {
            NullValue exp = new NullValue();
            context.setNodeValue(exp, null);
            return exp;
        }
        return expression;
    }

    /**
     * Unlike handleIllegalExpress, the replacement is a NotingExpress, not NullValue. List handlers
     * and parents then drop it entirely instead of keeping a null literal.
     */
    public final ExpressNode handleNothingExpress(T context, ExpressNode expression) {
        // Both branches leave a null value behind for the original node; without translation the
        // original is returned, so a parent finds a node with a null value rather than a
        // replacement marker.
        context.setNodeValue(expression, null);
        if (context.isNeedTranslate()) {
            NotingExpress exp = new NotingExpress();
            context.setNodeValue(exp, null);
            return exp;
        }
        return expression;
    }

    /**
     * 处理逻辑判断结果为Bool模式
     *
     * @param context 上下文
     * @param expression 表达式对象
     * @param value 结果值
     * @param isNot 是否取反
     * @return 处理结果，一般情况下为布尔类型的字面量
     */
    public final ExpressNode handleBoolExpress(T context, ExpressNode expression, boolean value, boolean isNot) {
        // Unlike the literal helpers, the value is recorded on the original node too, so code that
        // kept a reference to it still reads the folded result even though the tree now holds the
        // new BooleanValue.
        if (isNot) {
            value = !value;
        }
        context.setNodeValue(expression, value);
        if (context.isNeedTranslate()) {
            BooleanValue exp = new BooleanValue(value);
            context.setNodeValue(exp, value);
            return exp;
        }
        return expression;
    }

    /**
     * 处理有返回值的结果
     *
     * @param context 上下文
     * @param expression 当前表达式
     * @param value 对象值
     * @return 处理结果，一般会保持原节点不变
     */
    public final ExpressNode handleValueExpress(T context, ExpressNode expression, Object value) {
        // Translation turns the value into a literal through createValueExpress, which yields a
        // NullValue when the value is null, illegal or of a type TypeInfo does not cover; without
        // translation the original node stays and only carries the value.
        context.setNodeValue(expression, value);
        if (context.isNeedTranslate()) {
            return createValueExpress(context, value);
        }
        return expression;
    }

    /**
     * 处理false结果
     *
     * @param context 上下文
     * @param expression 当前表达式
     * @param forceTrans 是否强制转换
     * @return 处理结果，一般会保持原节点不变
     */
    public final ExpressNode handleFalseExpress(T context, ExpressNode expression, boolean forceTrans) {
        // The replacement is the comparison 1 = 0 rather than a BooleanValue, and forceTrans lets
        // a caller demand that rewrite even when the context is not translating. The new
        // comparison is given the value false directly and is not visited.
        context.setNodeValue(expression, false);
        if (context.isNeedTranslate() || forceTrans==true) {
            EqualsTo exp = new EqualsTo(new LongValue(1L), new LongValue(0L));
            context.setNodeValue(exp, false);
            return exp;
        }
        return expression;
    }

    /**
     * 处理true结果
     *
     * @param context 上下文
     * @param expression 当前表达式
     * @param forceTrans 是否强制转换
     * @return 处理结果，一般会保持原节点不变
     */
    public final ExpressNode handleTrueExpress(T context, ExpressNode expression, boolean forceTrans) {
        // Mirror of handleFalseExpress that builds the comparison 1 = 1 with a recorded value of
        // true; forceTrans again overrides a context that is not translating.
        context.setNodeValue(expression, true);
        if (context.isNeedTranslate() || forceTrans==true) {
            EqualsTo exp = new EqualsTo(new LongValue(1L), new LongValue(1L));
            context.setNodeValue(exp, true);
            return exp;
        }
        return expression;
    }

    /**
     * 替换单一表达式结果，包含NOT、括号等情况下的默认处理
     *
     * @param context 上下文
     * @param expression 当前表达式
     * @param newExpress 目标表达式
     * @return 处理结果
     */
    public final ExpressNode translateSingleExpContainer(T context, SingleExpContainer expression, ExpressNode newExpress) {
        // Without translation the container is left untouched even if its child changed. When the
        // child is the same instance nothing is written; otherwise the child goes through
        // castToExpression, so a non-expression result becomes a NullValue inside the container.
        // The container is returned in every case, not the child.
        if (!context.isNeedTranslate()) {
            return expression;
        }
        if (expression.getExpression() == newExpress) {
            return expression;
        }
        Expression newExp = castToExpression(context, newExpress);
        expression.setExpression(newExp);
        return expression;
    }

    /**
     * 逻辑运算符节点的处理过程
     *
     * @param context 上下文
     * @param expression 待处理表达式
     * @param isLogicAnd 是否逻辑&&
     * @return 处理结果
     */
    protected ExpressNode visitLogic(T context, BinaryExpression expression,
                                     boolean isLogicAnd) {
        // 按照优化掉表达式的情况来处理：
        // 首先判定如果两边都是无效值， 则丢弃该表达式
        ExpressNode leftExp = expression.getLeftExpression();
        // Both children are visited before any decision, so the right side is evaluated and
        // translated even when the left alone settles the result; the short-circuit below only
        // affects what is returned.
        ExpressNode rightExp = expression.getRightExpression();
        ExpressNode newLeftNode = this.visitNode(context, leftExp);
        ExpressNode newRightNode = this.visitNode(context, rightExp);

        boolean isNothingLeft = isNothingExpress(newLeftNode);
        boolean isNothingRight = isNothingExpress(newRightNode);
        // When both sides are discarded the whole AND or OR is treated as illegal, which yields a
        // null literal under translation rather than a discarded marker, so the parent still gets
        // a node in its place.
        if (isNothingLeft && isNothingRight) {
            return this.handleIllegalExpress(context, expression);
        }
        boolean isValueLeft = context.isValueNode(newLeftNode);
        boolean isValueRight = context.isValueNode(newRightNode);

        Object leftValue = null;
        Object rightValue;
        if (isValueLeft) {
            leftValue = context.getNodeValue(newLeftNode);
        }
        rightValue = null;
        if (isValueRight) {
            rightValue = context.getNodeValue(newRightNode);
        }
        // 无效的一侧按不影响结果的值处理：&&为true，||为false
        if (isNothingLeft) {
            isValueLeft = true;
            leftValue = isLogicAnd;
        }
        else if (isNothingRight) {
            isValueRight = true;
            rightValue = isLogicAnd;
        }
        // 通过上述部分，将原始值或无效值进行置换
        if (isValueLeft && isValueRight) { // 两边都有有效值时，此时的无效值已经转换为有效值
            // Both sides now hold values, a discarded side counting as the neutral value. Example:
            // AND where the left is discarded and the right folded to true becomes isTrue(true,
            // true), giving true, or false under NOT. The node's NOT flag is passed as
            // needReverse, so handleBoolExpress is given false for its own flag.
            boolean result = this.isTrue(leftValue, rightValue, isLogicAnd, expression.isNot(), context);
            return this.handleBoolExpress(context, expression, result, false);
        }
        else if (!isValueLeft && !isValueRight) {
            // Neither side folded: with translation the reduced children are written back into
            // this same node, otherwise the node is returned unchanged with no value recorded.
            if (context.isNeedTranslate()) {
                return this.translateBinary(context, expression, newLeftNode, newRightNode);
            }
            return expression;
        }

        // Exactly one side has a value here. A false operand of AND or a true operand of OR
        // decides the result, which is then flipped by hand for NOT and stored without a second
        // flip. Example: false AND col = 1 folds to false, and true OR col = 1 with its NOT flag
        // set folds to false.
        Object val = isValueLeft ? leftValue : rightValue;
        boolean result = Operator.isTrue(val, context);
        if ((isLogicAnd && result == false) || (isLogicAnd == false && result == true)) {
            if (expression.isNot()) {
                result = !result;
            }
            return this.handleBoolExpress(context, expression, result, false);
        }

        // 此时仅剩有效的部分， 定义为另一个表达式即可
        if (!context.isNeedTranslate()) {
            return expression;
        }
        // The unknown side replaces the whole node, wrapped in a NotExpression when the flag was
        // set. Example: true AND col = 1 becomes col = 1, and a discarded left side of AND,
        // counted as true above, leaves the right side alone in the same way.
        ExpressNode nd = (isValueLeft ? newRightNode : newLeftNode);
        Expression newExp = this.castToExpression(context, nd);
        if (expression.isNot()) {
            newExp = new NotExpression(newExp);
        }
        return newExp;
    }

    // </editor-fold>
    protected ExpressNode visitArithmetic(T context, BinaryExpression expression, int opType) {
        // Shared by arithmetic, concatenation and the comparison operators, which all fold through
        // Operator.arithmeticOperate with an operator code. Both children are visited first, then
        // the code chooses between discarding, computing and rebuilding.
        ExpressNode leftExp = expression.getLeftExpression();
        ExpressNode rightExp = expression.getRightExpression();
        ExpressNode newLeftNode = this.visitNode(context, leftExp);
        ExpressNode newRightNode = this.visitNode(context, rightExp);

        boolean isNothingLeft = isNothingExpress(newLeftNode);
        boolean isNothingRight = isNothingExpress(newRightNode);
        // <editor-fold defaultstate="collapsed" desc="无效值和逻辑运算符的作用">
        //    无效值和一般符号的对应
        //    左边有效 右边有效   直接计算
        //    其他情况       直接写成无效值；
        // </editor-fold>
        if (isNothingLeft || isNothingRight) {
            // Unlike visitLogic, a single discarded operand discards the whole operation: there is
            // no neutral value for arithmetic or comparison, so for example 1 + (discarded)
            // becomes a null literal when translating.
            return this.handleIllegalExpress(context, expression);
        }

        boolean isValueLeft = context.isValueNode(newLeftNode);
        boolean isValueRight = context.isValueNode(newRightNode);

        Object leftValue = null;
        Object rightValue = null;
        if (isValueLeft) {
            leftValue = context.getNodeValue(newLeftNode);
        }
        if (isValueRight) {
            rightValue = context.getNodeValue(newRightNode);
        }

        if (isValueLeft && isValueRight) { // 两边都有有效值时直接计算
            // The operator code and the node's NOT flag go to Operator.arithmeticOperate together,
            // and whatever it returns, including null, becomes the node's value and, under
            // translation, a literal built by createValueExpress.
            Object result = Operator.arithmeticOperate(context, opType, expression.isNot(), leftValue, rightValue);
            return this.handleValueExpress(context, expression, result);
        }
        else {
            // With translation off and children equal to the originals the node is returned as is.
            // Otherwise the visited children are written back through translateBinary, keeping
            // this node as the parent.
            if (context.isNeedTranslate() == false && leftExp.equals(newLeftNode) && rightExp.equals(newRightNode)) {
                return expression;
            }
            return this.translateBinary(context, expression, newLeftNode, newRightNode);
        }
    }

    /**
     * 将二元运算符左右两侧替换为处理后的节点
     *
     * @param context 上下文
     * @param expression 初始对象
     * @param leftNode 左侧节点
     * @param rightNode 右侧节点
     * @return 翻译后的节点信息
     */
    private Expression translateBinary(T context, BinaryExpression expression, ExpressNode leftNode, ExpressNode rightNode) {
        // Children are compared by identity and only replaced when a visit returned a different
        // node; replacements pass through castToExpression. The node is modified in place and the
        // same instance is returned to the caller.
        if (leftNode != expression.getLeftExpression()) {
            Expression newExp = this.castToExpression(context, leftNode);
            expression.setLeftExpression(newExp);
        }
        if (rightNode != expression.getRightExpression()) {
            Expression newExp = this.castToExpression(context, rightNode);
            expression.setRightExpression(newExp);
        }
        return expression;

    }
    // </editor-fold> 

    protected void handleWithItem(T context, List<WithItem> withItemsList) {
        // Visits every WITH item and, under translation, replaces items that came back as a
        // different WithItem and removes those that came back discarded or as another node type.
        // The list is changed in place, so the owning statement sees the result.
        if (withItemsList == null || withItemsList.isEmpty()) {
            return;
        }
        ArrayList<WithItem> removed = null;
        int len = withItemsList.size();
        // The size is taken once and removals are collected and applied after the loop, so indexes
        // stay valid while items are replaced with set.
        for (int i = 0; i < len; i++) {
            WithItem withItem = withItemsList.get(i);
            ExpressNode newWithItemNode = this.visitNode(context, withItem);
            if (context.isNeedTranslate()) {
                if (isNothingExpress(newWithItemNode) || !(newWithItemNode instanceof WithItem)) {
                    if (removed == null) {
                        removed = new ArrayList<>();
                    }
                    removed.add(withItem);
                }
                else if (newWithItemNode instanceof WithItem) {
                    WithItem newWithItem = (WithItem) newWithItemNode;
                    if (newWithItem != withItem) {
                        withItemsList.set(i, newWithItem);
                    }
                }
            }
        }
        if (removed != null) {
            withItemsList.removeAll(removed);
        }
    }

    /**
     * Same pattern as handleWithItem for select items: a SelectExpressionItem whose expression was
     * discarded comes back as the discarded node and is removed from the projection under
     * translation.
     */
    protected void handleSelectItem(T context, List<SelectItem> selectItemsList) {
        if (selectItemsList == null || selectItemsList.isEmpty()) {
            return;
        }
        ArrayList<SelectItem> removed = null;
        int len = selectItemsList.size();
        for (int i = 0; i < len; i++) {
            SelectItem selectItem = selectItemsList.get(i);
            ExpressNode newSelectItemNode = this.visitNode(context, selectItem);
            if (context.isNeedTranslate()) {
                if (isNothingExpress(newSelectItemNode) || !(newSelectItemNode instanceof SelectItem)) {
                    if (removed == null) {
                        removed = new ArrayList<>();
                    }
                    removed.add(selectItem);
                }
                else if (newSelectItemNode instanceof SelectItem) {
                    SelectItem newSelectItem = (SelectItem) newSelectItemNode;
                    if (newSelectItem != selectItem) {
                        selectItemsList.set(i, newSelectItem);
                    }
                }
            }
        }
        if (removed != null) {
            selectItemsList.removeAll(removed);
        }
    }

    /**
     * Works on the list held inside the ExpressionList, so the caller's node changes in place. A
     * null wrapper, a null list or an empty list returns at once.
     */
    protected void handleExpressionList(T context, ExpressionList expression) {
        if (expression == null) {
            return;
        }
        List<Expression> expressions = expression.getExpressions();
        if (expressions == null || expressions.size() <= 0) {
            return;
        }
        List<Expression> removed = null;
        // The translation flag is read once before the loop, so every element of one list is
        // handled under the same rule.
        boolean needTranslate = context.isNeedTranslate();
        int len = expressions.size();
        for (int i = 0; i < len; i++) {
            Expression exp = expressions.get(i);
            ExpressNode newExpNode = this.visitNode(context, exp);
            if (needTranslate) {
                // An element that was discarded, or came back as something that is not an
                // Expression, is removed; a different Expression takes the old one's index.
                if (isNothingExpress(newExpNode) || !(newExpNode instanceof Expression)) {
                    if (removed == null) {
                        removed = new ArrayList<>();
                    }
                    removed.add(exp);
                }
                else if (newExpNode != exp) {
                    expressions.set(i, (Expression) newExpNode);
                }
            }
        }
        if (removed != null) {
            expressions.removeAll(removed);
        }
    }

    /**
     * Each row of a multi-row list is reduced with handleExpressionList, and rows left with no
     * expressions are removed. Example: for rows (a, b) and (c), if c is discarded under
     * translation the second row becomes empty and is dropped.
     */
    protected void handleMutiExpressionList(T context, MultiExpressionList expression) {
        if (expression == null) {
            return;
        }
        List<ExpressionList> expressions = expression.getExprList();
        if (expressions == null || expressions.size() <= 0) {
            return;
        }
        List<ExpressionList> removed = null;
        int len = expressions.size();
        for (int i = 0; i < len; i++) {
            ExpressionList exp = expressions.get(i);
            this.handleExpressionList(context, exp);
            // This row removal does not check the translation flag, so a row that was already
            // empty or null is removed even when the context is not translating.
            if (exp.getExpressions() == null || exp.getExpressions().size() <= 0) {
                if (removed == null) {
                    removed = new ArrayList<>();
                }
                removed.add(exp);
            }
        }
        if (removed != null) {
            expressions.removeAll(removed);
        }
    }

    /**
     * Generic form of the list pattern: elements are kept only when the visit result is an
     * instance of the given class, which lets one helper serve statements, order elements, tables,
     * joins and select items.
     */
    protected <R extends ExpressNode> void handleExpressNodeList(T context, List<R> expressions, Class<R> cls) {
        if (expressions == null || expressions.size() <= 0) {
            return;
        }
        List<R> removed = null;
        boolean needTranslate = context.isNeedTranslate();
        int len = expressions.size();
        for (int i = 0; i < len; i++) {
            R exp = expressions.get(i);
            ExpressNode newExpNode = this.visitNode(context, exp);
            if (needTranslate) {
                // cls.isInstance guards the unchecked cast below, so the set only stores nodes of
                // the given class.
                if (isNothingExpress(newExpNode) || !cls.isInstance(newExpNode)) {
                    if (removed == null) {
                        removed = new ArrayList<>();
                    }
                    removed.add(exp);
                }
                else if (newExpNode != exp) {
                    expressions.set(i, (R) newExpNode);
                }
            }
        }
        if (removed != null) {
            expressions.removeAll(removed);
        }
    }

    /**
     * 节点处理完成后的后续处理
     *
     * @param expression 对象值
     * @param context 上下文
     * @return 处理结果
     */
    protected ExpressNode postAccept(ExpressNode expression, T context) {
        // Hook called with the final node of most handlers; the default returns it unchanged and a
        // subclass can override it to post-process or replace whatever a handler produced.
        return expression;
    }

    @Override
    public ExpressNode accept(NotingExpress expression, T context) {
        // Visiting a discarded marker directly records null for it and returns a new NullValue in
        // its place, whatever the translation flag.
        context.setNodeValue(expression, null);
        return this.createNullExpress(context);
    }

    protected ExpressNode preAccept(Alias expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Alias expression, T context) {
        // The common handler shape: if preAccept returns a different node, the default work is
        // skipped and that node goes straight to postAccept. For an alias there is no default
        // work, so both branches end in postAccept with no value recorded.
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(AllComparisonExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(AllComparisonExpression expression, T context) {
        // The comparison's subquery is not visited and no value is recorded, so ALL comparisons
        // stay as written unless a subclass replaces them in preAccept.
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(AnalyticExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(AnalyticExpression expression, T context) {
        // Analytic expressions are passed through without visiting their arguments, partition or
        // order lists, so nothing inside an OVER clause is folded or translated here.
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(AnyComparisonExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(AnyComparisonExpression expression, T context) {
        // Like the ALL form, an ANY comparison is left as written with no recorded value.
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(BooleanValue expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(BooleanValue expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Literal handlers record the node's own underlying value, which the node computes with
        // the context; this is where folding starts, because the operators above only fold
        // children that carry values.
        context.setNodeValue(expression, expression.getUnderlingValue(context));
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(CaseExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(CaseExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // CASE folding is delegated to CaseCalculate, which receives this visitor so nested
        // branches are visited with the same overrides; its result, which may be a different node,
        // then goes through postAccept.
        return this.postAccept(CaseCalculate.instance.visit(this, context, expression), context);
    }

    protected ExpressNode preAccept(CaseCodeExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(CaseCodeExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // The coded CASE form takes the same CaseCalculate route through its separate visit
        // overload.
        return this.postAccept(CaseCalculate.instance.visit(this, context, expression), context);
    }

    protected ExpressNode preAccept(NamedExpressionList expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(NamedExpressionList expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Named arguments are visited as a list of expressions, so a discarded argument is dropped
        // from the list under translation.
        this.handleExpressNodeList(context, expression.getExpressions(), Expression.class);
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(CastExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(CastExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Only the operand is visited; the cast itself records no value, so a constant operand can
        // be translated into a literal while the CAST around it stays in the tree.
        ExpressNode leftExp = this.visitNode(context, expression.getLeftExpression());
        if (context.isNeedTranslate() && leftExp != expression.getLeftExpression()) {
            expression.setLeftExpression((Expression)leftExp);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Distinct expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Distinct expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Distinct is passed through without visiting anything inside it.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(DateTimeLiteralExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(DateTimeLiteralExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Date-time literals, like the other literal nodes below, get their value from
        // getUnderlingValue with the context available to it.
        context.setNodeValue(expression, expression.getUnderlingValue(context));
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(DateValue expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(DateValue expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        context.setNodeValue(expression, expression.getUnderlingValue(context));
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(DoubleValue expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(DoubleValue expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        context.setNodeValue(expression, expression.getUnderlingValue(context));
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(ExtractExpression expression, T context) {
        // Unlike the other preAccept defaults, this one does the visiting: the inner expression is
        // visited and written back without checking the translation flag, and the same node is
        // returned so accept goes on to postAccept. An override that returns another node skips
        // this step.
        ExpressNode node = this.visitNode(context, expression.getExpression());
        expression.setExpression((Expression)node);
        return expression;
    }

    @Override
    public ExpressNode accept(ExtractExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Function expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Function expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            // A preAccept substitute is still partly processed: a replacement Function gets its
            // parameter list reduced, and a replacement SubSelect with a plain body is handed to
            // PlainSelectCalculate. Other replacement kinds go straight to postAccept.
            if (preNode instanceof Function) {
                this.handleExpressionList(context, ((Function)preNode).getParameters());
            }
            else if (preNode instanceof SubSelect) {
                SelectBody selectBody = ((SubSelect) preNode).getSelectBody();
                if (selectBody instanceof PlainSelect) {
                    PlainSelectCalculate.instance.visit(this, context, (PlainSelect) selectBody);
                }
            }
            return this.postAccept(preNode, context);
        }
        // Without substitution the function is handled by FunctionCalculate with this visitor and
        // context, and its result, possibly a different node, goes through postAccept.
        return this.postAccept(FunctionCalculate.instance.visit(this, context, expression), context);
    }

    protected ExpressNode preAccept(HexValue expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(HexValue expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        context.setNodeValue(expression, expression.getUnderlingValue(context));
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(IntervalExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(IntervalExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Interval literals are passed through without recording a value, unlike the literal
        // handlers that call getUnderlingValue.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(JdbcNamedParameter expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(JdbcNamedParameter expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // JDBC named parameters are passed through with no value recorded; a subclass that knows
        // parameter values can bind them by returning a literal from preAccept.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(JdbcParameter expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(JdbcParameter expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Positional parameters follow the same pass-through rule as named ones.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(JsonExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(JsonExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // JSON expressions are passed through without visiting their column.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(KeepExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(KeepExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(LongValue expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(LongValue expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        context.setNodeValue(expression, expression.getUnderlingValue(context));
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(MySQLGroupConcat expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(MySQLGroupConcat expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // The concatenated expressions are reduced as a list, discarded ones removed under
        // translation, and the ORDER BY elements inside the call go through the generic list
        // helper.
        this.handleExpressionList(context, expression.getExpressionList());

        List<OrderByElement> expressions = expression.getOrderByElements();
        this.handleExpressNodeList(context, expressions, OrderByElement.class);
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(NotExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(NotExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        Expression exp = expression.getExpression();
        // The operand is visited first; a folded operand is negated with NotValue and the NOT node
        // takes that value, becoming a literal under translation. Example: NOT over an operand
        // folded to true yields false, and over null yields null. An unfolded operand is written
        // back into the NOT node.
        ExpressNode newExpNode = this.visitNode(context, exp);
        if (context.isValueNode(newExpNode)) {
            Object value = context.getNodeValue(newExpNode);
            value = this.NotValue(context, value);
            return this.postAccept(this.handleValueExpress(context, expression, value), context);
        }
        return this.postAccept(this.translateSingleExpContainer(context, expression, newExpNode), context);
    }

    protected ExpressNode preAccept(NullValue expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(NullValue expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // A NULL literal records null directly instead of asking the node for its underlying
        // value.
        context.setNodeValue(expression, null);
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(NumericBind expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(NumericBind expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Numeric binds are passed through with no value recorded.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(OracleHint expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(OracleHint expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(OrderByClause expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(OrderByClause expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }

        // Elements are handled by the generic helper, so an element that comes back as something
        // other than an OrderByElement is removed under translation.
        List<OrderByElement> expressions = expression.getOrderByElements();
        this.handleExpressNodeList(context, expressions, OrderByElement.class);
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(MySQLIndexHint expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(MySQLIndexHint expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Parenthesis expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Parenthesis expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        Expression leftExp = expression.getExpression();
        // The parenthesised expression is visited before any decision about the parenthesis
        // itself.
        ExpressNode newLeftNode = this.visitNode(context, leftExp);
        if (isNothingExpress(newLeftNode)) {
            // A discarded inner expression turns the parenthesis into an illegal node, a null
            // literal under translation, and skips postAccept.
            return this.handleIllegalExpress(context, expression);
        }
        if (context.isValueNode(newLeftNode)) {
            Object val = context.getNodeValue(newLeftNode);
            // A folded inner value takes the parenthesis's NOT flag through NotValue. Example: a
            // negated parenthesis around x, where x folded to true, gives false; under translation
            // the whole parenthesis becomes a literal.
            if (expression.isNot()) {
                val = this.NotValue(context, val);
            }
            return this.postAccept(this.handleValueExpress(context, expression, val), context);
        }
        if (context.isNeedTranslate()) {
            this.translateSingleExpContainer(context, expression, newLeftNode);
            // After the inner expression is written back, an inner node whose type number is 13 is
            // returned without the parenthesis around it, and the parenthesis node drops out of
            // the tree.
            if (expression.getExpression().getNodeType() == 13) {
                return this.postAccept(expression.getExpression(), context);
            }

        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(PartitionByClause expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(PartitionByClause expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(RowConstructor expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(RowConstructor expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Row constructors are passed through without visiting their elements.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(SingleExpContainer expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(SignedExpression expression, T context) {
        // No preAccept overload for SignedExpression exists, so this call resolves to the
        // SingleExpContainer overload; a subclass that wants to intercept signed expressions must
        // override that one.
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        Expression exp = expression.getExpression();
        ExpressNode newExpNode = this.visitNode(context, exp);
        if (context.isValueNode(newExpNode)) {
            Object value = context.getNodeValue(newExpNode);
            Object newValue = value;
            // A null operand stays null under any sign.
            if (value == null) {
                newValue = value;
            }
            else {
                // Minus uses Operator.negative and tilde uses Operator.invert; plus and any other
                // sign character keep the value unchanged. Example: -(2 + 3) folds the inner
                // addition first, then passes its value to Operator.negative.
                switch (expression.getSign()) {
                    case '-':
                        newValue = Operator.negative(value, context);
                        break;
                    case '+':
                        newValue = value;
                        break;
                    case '~':
                        newValue = Operator.invert(value, context);
                        break;
                }
            }
            return this.postAccept(this.handleValueExpress(context, expression, newValue), context);
        }
        return this.postAccept(this.translateSingleExpContainer(context, expression, newExpNode), context);
    }

    protected ExpressNode preAccept(StringValue expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(StringValue expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // String literals take their value from the node, which lets LIKE and concatenation above
        // fold them.
        context.setNodeValue(expression, expression.getUnderlingValue(context));
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(TimeKeyExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(TimeKeyExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Time keywords are passed through without a recorded value.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(TimestampValue expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(TimestampValue expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        context.setNodeValue(expression, expression.getUnderlingValue(context));
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(TimeValue expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(TimeValue expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        context.setNodeValue(expression, expression.getUnderlingValue(context));
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(UserVariable expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(UserVariable expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // User variables are passed through; only the bind form below looks up a value.
        return this.postAccept(expression, context);
    }

    /**
     * Shared marker read once from Constants.getIllegal; UserVariableBind compares against it by
     * identity to tell an unresolved bind from one whose value is null.
     */
    public static final Object UndefineValue = Constants.getIllegal();

    protected ExpressNode preAccept(UserVariableBind expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(UserVariableBind expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }

        Object val = expression.getUnderlingValue(context);
        // A bind whose underlying value is the marker records nothing and stays without a value,
        // while a bind resolved to null does record null.
        if (val != UndefineValue) {
            context.setNodeValue(expression, val);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(ValueListExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(ValueListExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(WhenClause expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(WhenClause expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // A WHEN clause visited on its own records nothing; CASE folding goes through
        // CaseCalculate from the CASE handlers.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(WindowElement expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(WindowElement expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Window frame nodes here and below are passed through untouched.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(WindowOffset expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(WindowOffset expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(WindowRange expression, T context) {
        return expression; 
    }

    @Override
    public ExpressNode accept(WindowRange expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Addition expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Addition expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Addition folds through visitArithmetic with the add code; its NOT flag also reaches
        // Operator.arithmeticOperate.
        return this.postAccept(this.visitArithmetic(context, expression, Operator.Operator_Add), context);
    }

    protected ExpressNode preAccept(BitwiseAnd expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(BitwiseAnd expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Bitwise operators do not use visitArithmetic: their operands are not visited, so no
        // value is recorded and nothing inside them is folded or translated.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(BitwiseLeftShift expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(BitwiseLeftShift expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);

    }

    protected ExpressNode preAccept(BitwiseOr expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(BitwiseOr expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(BitwiseRightShift expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(BitwiseRightShift expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(BitwiseXor expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(BitwiseXor expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Concat expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Concat expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Concatenation uses the arithmetic path, so a discarded operand discards the whole
        // concatenation instead of being skipped.
        return this.postAccept(this.visitArithmetic(context, expression, Operator.Operator_Concat), context);
    }

    protected ExpressNode preAccept(Division expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Division expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Division folds through Operator.arithmeticOperate like the other arithmetic nodes, so
        // what a zero divisor yields is decided there.
        return this.postAccept(this.visitArithmetic(context, expression, Operator.Operator_Divide), context);
    }

    protected ExpressNode preAccept(Modulo expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Modulo expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(this.visitArithmetic(context, expression, Operator.Operator_Mod), context);
    }

    protected ExpressNode preAccept(Multiplication expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Multiplication expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(this.visitArithmetic(context, expression, Operator.Operator_Multiply), context);
    }

    protected ExpressNode preAccept(Subtraction expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Subtraction expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(this.visitArithmetic(context, expression, Operator.Operator_Subtract), context);
    }

    protected ExpressNode preAccept(AndExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(AndExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // AND passes true to visitLogic, which makes true the neutral value for a discarded side
        // and false the deciding value.
        return this.postAccept(this.visitLogic(context, expression, true), context);
    }

    protected ExpressNode preAccept(OrExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(OrExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // OR passes false, making false the neutral value for a discarded side and true the
        // deciding value.
        return this.postAccept(this.visitLogic(context, expression, false), context);
    }

    protected ExpressNode preAccept(Between expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Between expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // All three parts are visited and written back under translation, but BETWEEN itself is
        // not folded: no value is recorded even when all three parts are constants.
        ExpressNode leftExpression = expression.getLeftExpression();
        ExpressNode newLeftExpression = visitNode(context, leftExpression);
        if (leftExpression != newLeftExpression && context.isNeedTranslate()) {
            expression.setLeftExpression((Expression) newLeftExpression);
        }

        ExpressNode betweenExpressionStart = expression.getBetweenExpressionStart();
        ExpressNode newBetweenExpressionStart = visitNode(context, betweenExpressionStart);
        if (betweenExpressionStart != newBetweenExpressionStart && context.isNeedTranslate()) {
            expression.setBetweenExpressionStart((Expression) newBetweenExpressionStart);
        }

        ExpressNode betweenExpressionEnd = expression.getBetweenExpressionEnd();
        ExpressNode newBetweenExpressionEnd = visitNode(context, betweenExpressionEnd);
        if (betweenExpressionEnd != newBetweenExpressionEnd && context.isNeedTranslate()) {
            expression.setBetweenExpressionEnd((Expression) newBetweenExpressionEnd);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(EqualsTo expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(EqualsTo expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Equality and the other comparisons share the arithmetic rules, so a comparison with a
        // discarded side becomes null rather than being dropped like a side of AND or OR.
        return this.postAccept(this.visitArithmetic(context, expression, Operator.Operator_Equals), context);
    }

    protected ExpressNode preAccept(ExistsExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(ExistsExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Only the subquery is visited; a changed result is stored with setExpression, and EXISTS
        // records no value.
        ExpressNode newRight = this.visitNode(context, expression.getRightExpression());
        if (context.isNeedTranslate() && expression.getRightExpression() != newRight) {
            expression.setExpression((Expression)newRight);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(ExpressionList expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(ExpressionList expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // A bare expression list visited as a node is reduced in place by handleExpressionList.
        this.handleExpressionList(context, expression);
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(GreaterThan expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(GreaterThan expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(this.visitArithmetic(context, expression, Operator.Operator_Great), context);
    }

    protected ExpressNode preAccept(GreaterThanEquals expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(GreaterThanEquals expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(this.visitArithmetic(context, expression, Operator.Operator_GreatOrEquals), context);
    }

    protected ExpressNode preAccept(InExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(InExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // IN is delegated to InExpressionCalculate with this visitor and context, and its result
        // goes through postAccept.
        return this.postAccept(InExpressionCalculate.instance.visit(this, context, expression), context);
    }

    protected ExpressNode preAccept(IsNullExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(IsNullExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        ExpressNode leftExp = expression.getLeftExpression();
        ExpressNode newLeftExp = this.visitNode(context, leftExp);
        boolean isNothingLeft = this.isNothingExpress(newLeftExp);
        if (isNothingLeft) {
            // A discarded operand gives false without looking at the NOT flag, so both IS NULL and
            // IS NOT NULL over a discarded operand fold to false.
            return this.postAccept(this.handleBoolExpress(context, expression, false, false), context);
        }
        boolean isValueLeft = context.isValueNode(newLeftExp);
        Object leftValue = isValueLeft ? context.getNodeValue(newLeftExp) : null;
        if (isValueLeft) {
            // A folded operand is tested with Operator.isNull and the NOT flag is applied by
            // handleBoolExpress. Example: x IS NOT NULL with x folded to 5 gets false from isNull
            // and true after the flip.
            return this.postAccept(this.handleBoolExpress(context, expression, Operator.isNull(leftValue, context), expression.isNot()), context);
        }
        // An unfolded operand is written back into the container and the test stays in the tree.
        return this.postAccept(this.translateSingleExpContainer(context, expression, newLeftExp), context);
    }

    protected ExpressNode preAccept(JsonOperator expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(JsonOperator expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(LikeExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(LikeExpression expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        ExpressNode leftExp = expression.getLeftExpression();
        ExpressNode rightExp = expression.getRightExpression();
        ExpressNode newLeftNode = this.visitNode(context, leftExp);
        ExpressNode newRightNode = this.visitNode(context, rightExp);

        boolean isNothingLeft = isNothingExpress(newLeftNode);
        boolean isNothingRight = isNothingExpress(newRightNode);
        // Only when both sides are discarded does LIKE become an illegal node; one discarded side
        // goes on below as a null value.
        if (isNothingLeft && isNothingRight) {
            return this.handleIllegalExpress(context, expression);
        }

        boolean isValueLeft = context.isValueNode(newLeftNode);
        boolean isValueRight = context.isValueNode(newRightNode);

        Object leftValue = null;
        Object rightValue = null;
        if (isValueLeft) {
            leftValue = context.getNodeValue(newLeftNode);
        }
        if (isValueRight) {
            rightValue = context.getNodeValue(newRightNode);
        }
        // 无效的一侧视为已取值，其值保持为null
        if (isNothingLeft) {
            isValueLeft = true;
        }
        else if (isNothingRight) {
            isValueRight = true;
        }
        if (isValueLeft && isValueRight) {
            boolean result =false;
            // A null on either side, which includes a discarded side, gives false; so does a blank
            // string on either side, checked with StringUtils.isBlank.
            if(leftValue!=null && rightValue!=null){
                String leftString = leftValue.toString();
                String rightString = rightValue.toString();
                // <editor-fold defaultstate="collapsed" desc="常用符号用在正则表达式前修改">
                // . --> \.
                // * --> \*
                // ) --> \)
                // ( --> \(
                // + --> \+
                // ? --> \?
                // [ --> \[
                // ] --> \]
                // { --> \{
                // } --> \}
                // \ --> \\
                // % --> [\s\S]*
                // </editor-fold>
                if(StringUtils.isBlank(leftString) ||StringUtils.isBlank(rightString)){
                    result = false;
                }else{
                    String[] ss = new String[]{"\\", ".", "*", "(", ")", "+", "?", "[", "]", "{", "}"}; // 注意，须把 \ 放在首位，否则会把后续替换的斜线也算进去
                    // Escaping turns the pattern's regex characters into literals before the
                    // percent sign is expanded. Example: the pattern a.b% becomes a\.b% and then
                    // a\.b[\s\S]*, which matches a.bcd.
                    for (String s : ss) {
                        rightString = rightString.replace(s, "\\"+s);
                    }
                    rightString=rightString.replace("%", "[\\s\\S]*");

                    // Pattern.matches needs the whole left string to match, so a pattern without a
                    // percent sign has to match the entire text, not just a part of it.
                    result = Pattern.matches(rightString, leftString);
                }
            }else{
                result = false;
            }
            // The NOT flag of the LIKE node is passed here when both sides have values, so NOT LIKE
            // stores the negated match result; a null or nothing side still yields false.
            return this.handleBoolExpress(context, expression, result, expression.isNot() && leftValue != null && rightValue != null);
        }
        else {
            // If either side has no value the children are written back under translation; without
            // translation the node falls through to postAccept unchanged.
            if (context.isNeedTranslate()) {
                return this.translateBinary(context, expression, newLeftNode, newRightNode);
            }
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Matches expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Matches expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Matches is passed through without visiting its operands.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(MinorThan expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(MinorThan expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(this.visitArithmetic(context, expression, Operator.Operator_Less), context);
    }

    protected ExpressNode preAccept(MinorThanEquals expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(MinorThanEquals expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(this.visitArithmetic(context, expression, Operator.Operator_LessOrEquals), context);
    }

    protected ExpressNode preAccept(MultiExpressionList expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(MultiExpressionList expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Multi-row lists drop rows that end up empty, as done in handleMutiExpressionList.
        this.handleMutiExpressionList(context, expression);
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(NotEqualsTo expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(NotEqualsTo expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(this.visitArithmetic(context, expression, Operator.Operator_NotEquals), context);
    }

    protected ExpressNode preAccept(RegExpMatchOperator expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(RegExpMatchOperator expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }

        // Regular-expression operators are not evaluated, unlike LIKE above; their operands are
        // not visited either.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(RegExpMySQLOperator expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(RegExpMySQLOperator expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Column expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Column expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Columns are passed through without a recorded value; a subclass that can resolve a
        // column returns a replacement node from preAccept.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Table expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Table expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Tables are passed through; statement handlers still visit them, so a preAccept override
        // that returns another Table gets it written back there.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(AllColumns expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(AllColumns expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(AllTableColumns expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(AllTableColumns expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(ExceptOp expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(ExceptOp expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(ExpressionListItem expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(ExpressionListItem expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Fetch expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Fetch expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(First expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(First expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(FunctionItem expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(FunctionItem expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // FunctionItem and TableFunction share acceptFunctionItem, which visits the function and
        // its alias.
        this.acceptFunctionItem(context, expression);
        return this.postAccept(expression, context);
    }

    private void acceptFunctionItem(T context, FunctionItem expression) {
        Function function = expression.getFunction();
        // Function and alias are both visited before anything is written back; a null function or
        // alias is not visited.
        ExpressNode newFunNode = function != null ? this.visitNode(context, function) : null;
        Alias alias = expression.getAlias();
        ExpressNode newAlias = alias != null ? this.visitNode(context, alias) : null;
        if (context.isNeedTranslate()) {
            if (newFunNode != function) {
                expression.setFunction((Function) newFunNode);
            }
            // The alias is reassigned whenever its visit returned a node, even the same instance,
            // while the function is replaced only when the visit returned a different node, cast
            // to Function.
            if (newAlias != null) {
                expression.setAlias((Alias) newAlias);
            }
        }
    }

    protected ExpressNode preAccept(IntersectOp expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(IntersectOp expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Join expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Join expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // The right item, ON condition and USING columns are visited but the results are not
        // stored back, so a join keeps its original children and folded values live only in the
        // context.
        FromItem rightItem = expression.getRightItem();
        Expression onExp = expression.getOnExpression();
        List<Column> usingColumns = expression.getUsingColumns();
        visitNode(context, rightItem);
        visitNode(context, onExp);
        if (usingColumns != null) {
            for (Column c : usingColumns) {
                visitNode(context, c);
            }
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(LateralSubSelect expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(LateralSubSelect expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }

        // Subquery, alias and pivot are visited when present, with results not stored back into
        // the lateral node.
        SubSelect subSelect = expression.getSubSelect();
        Alias alias = expression.getAlias();
        Pivot pivot = expression.getPivot();

        if (subSelect != null) {
            this.visitNode(context, subSelect);
        }
        if (alias != null) {
            this.visitNode(context, alias);
        }
        if (pivot != null) {
            this.visitNode(context, pivot);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Limit expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Limit expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Offset and row count are visited when present; the limit keeps its original children.
        if (expression.getOffset() != null) {
            this.visitNode(context, expression.getOffset());
        }
        if (expression.getRowCount() != null) {
            this.visitNode(context, expression.getRowCount());
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(MinusOp expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(MinusOp expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Offset expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Offset expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(OrderByElement expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(OrderByElement expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // The sort expression is replaced only when translating and when the visit returned a
        // different node that is still an Expression; a non-expression result leaves the old one
        // in place.
        Expression exp = expression.getExpression();
        if (exp != null) {
            ExpressNode expNode = visitNode(context, exp);
            if (expNode != exp && context.isNeedTranslate() && expNode instanceof Expression) {
                expression.setExpression((Expression) expNode);
            }
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(ParenthesisFromItem expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(ParenthesisFromItem expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }

        // The inner from item and the alias are both visited before any decision.
        FromItem fromItem = expression.getFromItem();
        ExpressNode newFromItem = this.visitNode(context, fromItem);
        Alias alias = expression.getAlias();
        ExpressNode newAlias = alias != null ? this.visitNode(context, alias) : null;

        // A missing inner item, a discarded one, or a result that is no longer a FromItem discards
        // the whole parenthesised item. visitNode returns null for a missing item, so the fromItem
        // == null check is what catches it.
        if (isNothingExpress(newFromItem) || fromItem == null || !(newFromItem instanceof FromItem)) {
            return this.handleNothingExpress(context, expression);
        }
        if (context.isNeedTranslate()) {
            if (newFromItem != fromItem) {
                expression.setFromItem((FromItem) newFromItem);
            }
            if (newAlias != alias) {
                // The alias is written back by identity, so a preAccept override on Alias that
                // returns a new Alias renames the item.
                expression.setAlias((Alias) newAlias);
            }
        }

        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Pivot expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Pivot expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);

    }

    protected ExpressNode preAccept(PivotXml expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(PivotXml expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(PlainSelect expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(PlainSelect expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Plain SELECT bodies are delegated to PlainSelectCalculate, whose result may be a
        // different node.
        return this.postAccept(PlainSelectCalculate.instance.visit(this, context, expression), context);
    }

    protected ExpressNode preAccept(Select expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Select expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        List<WithItem> withItemsList = expression.getWithItemsList();
        // WITH items are reduced before the body, in place in the statement's list.
        this.handleWithItem(context, withItemsList);
        SelectBody selectBody = expression.getSelectBody();
        ExpressNode newSelectBodyNode = this.visitNode(context, selectBody);
        // A discarded body discards the whole SELECT.
        if (isNothingExpress(newSelectBodyNode)) {
            return this.handleNothingExpress(context, expression);
        }
        // A body that comes back as something other than a SelectBody replaces the Select node
        // itself, so the parent receives that node.
        if (!(newSelectBodyNode instanceof SelectBody)) {
            return this.postAccept(newSelectBodyNode, context);
        }
        SelectBody newSelectBody = (SelectBody) newSelectBodyNode;
        // The new body is stored only under translation, when it changed, and when the context
        // holds no value for it.
        if (!context.isValueNode(newSelectBody) && context.isNeedTranslate() && newSelectBody != selectBody) {
            expression.setSelectBody(newSelectBody);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(SelectExpressionItem expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(SelectExpressionItem expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }

        Expression exp = expression.getExpression();
        // <editor-fold defaultstate="collapsed" desc="校验中标注列名非法时的简单解决方案">
        // 列未指定所属表时，补上FROM中的表
        if (expression.getParent() instanceof PlainSelect) {
            PlainSelect p = (PlainSelect) expression.getParent();
            if (p.getFromItem() instanceof Table) {
                if (exp instanceof Column) {
                    // A column with no table, inside a select whose FROM is a single table, is
                    // given that table before the column is visited; the column object is changed
                    // whatever the translation flag.
                    if (((Column) exp).getTable() == null) {
                        ((Column) exp).setTable((Table) p.getFromItem());
                    }
                }
            }
        }
        // </editor-fold>
        Alias alias = expression.getAlias();
        ExpressNode newExpressNode = this.visitNode(context, exp);
        // The alias is visited after the expression; both are visited before the discarded check.
        ExpressNode newAliasNode = alias == null ? null : this.visitNode(context, alias);
        if (isNothingExpress(newExpressNode)) {
            // A discarded expression returns the discarded node itself, bypassing postAccept, so
            // handleSelectItem removes the whole item.
            return newExpressNode;
        }

        if (context.isNeedTranslate()) {
            if (exp != newExpressNode) {
                expression.setExpression((Expression) newExpressNode);
            }
            if (alias != newAliasNode) {
                // Under translation the alias is written back whenever its visit returned a
                // different node; a null alias stays null because visitNode is not called for it.
                expression.setAlias((Alias) newAliasNode);
            }
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(SetOperationList expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(SetOperationList expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }

        List<SelectBody> selects = expression.getSelects();
        expression.getOperations();
        List<OrderByElement> orderByElements = expression.getOrderByElements();
        Limit limit = expression.getLimit();
        Offset offset = expression.getOffset();
        Fetch fetch = expression.getFetch();
        // Each member query is visited but not written back, so a member that folds or is
        // discarded stays in the list.
        if (selects != null && selects.size() > 0) {
            for (int i = 0; i < selects.size(); i++) {
                SelectBody body = selects.get(i);
                this.visitNode(context, body);
            }
        }
        // Order, limit, offset and fetch of the whole set operation are visited in that order,
        // with results not written back either.
        if (orderByElements != null) {
            int len = orderByElements.size();
            for (int i = 0; i < len; i++) {
                OrderByElement orderBy = orderByElements.get(i);
                this.visitNode(context, orderBy);
            }
        }
        if (limit != null) {
            this.visitNode(context, limit);
        }
        if (offset != null) {
            this.visitNode(context, offset);
        }
        if (fetch != null) {
            this.visitNode(context, fetch);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Skip expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Skip expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(SubJoin expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(SubJoin expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // The left item, alias, pivot and joins are visited in turn and none of the results is
        // stored back.
        FromItem left = expression.getLeft();
        Alias alias = expression.getAlias();
        Pivot pivot = expression.getPivot();
        List<Join> joinList = expression.getJoinList();
        if (left != null) {
            visitNode(context, left);
        }
        if (alias != null) {
            visitNode(context, alias);
        }
        if (pivot != null) {
            visitNode(context, pivot);
        }
        if (joinList != null) {
            for (Join join : joinList) {
                visitNode(context, join);
            }
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(SubSelect expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(SubSelect expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        Alias alias = expression.getAlias();
        // The alias is visited first, before the WITH items and the body.
        ExpressNode newAlias = alias != null ? this.visitNode(context, alias) : null;

        List<WithItem> withItemsList = expression.getWithItemsList();
        this.handleWithItem(context, withItemsList);
        SelectBody selectBody = expression.getSelectBody();
        ExpressNode newSelectBodyNode = this.visitNode(context, selectBody);
        if (isNothingExpress(newSelectBodyNode)) {
            return this.handleNothingExpress(context, expression);
        }
        if (!(newSelectBodyNode instanceof SelectBody)) {
            return this.postAccept(newSelectBodyNode, context);
        }
        SelectBody newSelectBody = (SelectBody) newSelectBodyNode;
        // Body and alias are written back only under translation and when the body holds no value;
        // a subquery whose body folded to a value keeps its original body and alias.
        if (!context.isValueNode(newSelectBody) && context.isNeedTranslate()) {
            if (newSelectBody != selectBody) {
                expression.setSelectBody(newSelectBody);
            }
            if (newAlias != alias) {
                expression.setAlias((Alias) newAlias);
            }
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(TableFunction expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(TableFunction expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Table functions reuse the FunctionItem logic for their function and alias.
        this.acceptFunctionItem(context, expression);
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Top expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Top expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // The TOP count expression is visited when present but not written back.
        if (expression.getExpression() != null) {
            visitNode(context, expression.getExpression());
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(UnionOp expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(UnionOp expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(ValuesList expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(ValuesList expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }

        // Rows are reduced first, dropping empty rows, then the alias is visited and written back
        // when it changed under translation.
        this.handleMutiExpressionList(context, expression.getMultiExpressionList());
        Alias alias = expression.getAlias();
        ExpressNode newAlias = alias != null ? this.visitNode(context, alias) : null;
        if (context.isNeedTranslate() && newAlias != alias) {
            expression.setAlias((Alias) newAlias);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Wait expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Wait expression, T context) {
        ExpressNode preNode = preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(WithItem expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(WithItem expression, T context) {
        ExpressNode preNode = preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }

        // The item's own select-item list is reduced before its body, so a discarded entry is
        // removed from it under translation.
        List<SelectItem> withItemsList = expression.getWithItemList();
        this.handleSelectItem(context, withItemsList);
        SelectBody selectBody = expression.getSelectBody();
        ExpressNode newSelectBodyNode = this.visitNode(context, selectBody);
        // A discarded body discards the WITH item, which handleWithItem then removes from the
        // statement's list.
        if (isNothingExpress(newSelectBodyNode)) {
            return this.handleNothingExpress(context, expression);
        }
        if (!(newSelectBodyNode instanceof SelectBody)) {
            return this.postAccept(newSelectBodyNode, context);
        }
        SelectBody newSelectBody = (SelectBody) newSelectBodyNode;
        if (!context.isValueNode(newSelectBody) && context.isNeedTranslate() && newSelectBody != selectBody) {
            expression.setSelectBody(newSelectBody);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(OracleHierarchicalExpression expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(OracleHierarchicalExpression expression, T context) {
        ExpressNode preNode = preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // START WITH and CONNECT BY conditions are visited when present; the node keeps its
        // original conditions.
        Expression startExpression = expression.getStartExpression();
        Expression connectExpression = expression.getConnectExpression();
        if (startExpression != null) {
            this.visitNode(context, startExpression);
        }
        if (connectExpression != null) {
            this.visitNode(context, connectExpression);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Block expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Block expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // A block visits its statement list as one node, which reduces that list in place.
        Statements statements = expression.getStatements();
        if (statements != null) {
            this.visitNode(context, statements);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Commit expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Commit expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(SetStatement expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(SetStatement expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        Expression expressItem = expression.getExpression();
        // Only the set expression is visited; it is stored back when translating, changed, and
        // still an Expression.
        if (expressItem != null) {
            ExpressNode expNode = visitNode(context, expressItem);
            if (expNode != expressItem && context.isNeedTranslate() && expNode instanceof Expression) {
                expression.setExpression((Expression) expNode);
            }
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Statements expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Statements expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        List<Statement> statements = expression.getStatements();
        // Statements that come back discarded or as non-statements are removed from the list under
        // translation.
        this.handleExpressNodeList(context, statements, Statement.class);
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(UseStatement expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(UseStatement expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(ValuesStatement expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(ValuesStatement expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        List<Expression> expressions = expression.getExpressions();
        // VALUES elements go through the generic list helper, so a discarded element is removed
        // under translation.
        this.handleExpressNodeList(context, expressions, Expression.class);
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Delete expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Delete expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // The target table is visited and replaced only when the result is another Table; extra
        // tables and joins go through the list helper, so results of the wrong class are dropped
        // from those lists.
        Table table = expression.getTable();
        if (table != null) {
            ExpressNode expNode = this.visitNode(context, table);
            if (expNode != table && context.isNeedTranslate() && expNode instanceof Table) {
                expression.setTable((Table) expNode);
            }
        }
        this.handleExpressNodeList(context, expression.getTables(), Table.class);
        this.handleExpressNodeList(context, expression.getJoins(), Join.class);
        Expression where = expression.getWhere();
        if (where != null) {
            // The WHERE condition is replaced by a different Expression result, so a folded
            // condition becomes a literal under translation.
            ExpressNode expNode = this.visitNode(context, where);
            if (expNode != where && context.isNeedTranslate() && expNode instanceof Expression) {
                expression.setWhere((Expression) expNode);
            }
        }
        Limit limit = expression.getLimit();
        if (limit != null) {
            ExpressNode expNode = this.visitNode(context, limit);
            if (expNode != limit && context.isNeedTranslate() && expNode instanceof Limit) {
                expression.setLimit((Limit) expNode);
            }
        }
        // Order elements are processed last, after the limit.
        this.handleExpressNodeList(context, expression.getOrderByElements(), OrderByElement.class);
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Insert expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Insert expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        Table table = expression.getTable();
        List<Column> columns = expression.getColumns();
        ItemsList itemsList = expression.getItemsList();
        Select select = expression.getSelect();
        boolean useDuplicate = expression.isUseDuplicate();
        List<Column> duplicateUpdateColumns = expression.getDuplicateUpdateColumns();
        List<Expression> duplicateUpdateExpressionList = expression.getDuplicateUpdateExpressionList();
        boolean returningAllColumns = expression.isReturningAllColumns();
        List<SelectExpressionItem> returningExpressionList = expression.getReturningExpressionList();
        boolean useSet = expression.isUseSet();
        List<Column> setColumns = expression.getSetColumns();
        List<Expression> setExpressionList = expression.getSetExpressionList();
        // The target table is visited even when null, since visitNode returns null and the
        // identity check then changes nothing.
        ExpressNode newTableNode = this.visitNode(context, table);
        if (newTableNode != table && context.isNeedTranslate()) {
            expression.setTable((Table) newTableNode);
        }
        this.handleExpressNodeList(context, columns, Column.class);
        // A values list takes precedence: when one is present the SELECT source is not visited.
        if (itemsList != null) {
            this.visitNode(context, itemsList);
        }
        else if (select != null) {
            this.visitNode(context, select);
        }

        // SET columns and values are visited pairwise; a pair where either side is discarded is
        // removed from both lists.
        if (useSet) {
            this.handleColumnsAndValues(context, setColumns, setExpressionList); // 注意该方法会影响方法中List状态
        }

        if (useDuplicate) {
            // Duplicate-update pairs go through the same paired reduction.
            this.handleColumnsAndValues(context, duplicateUpdateColumns, duplicateUpdateExpressionList); // 注意该方法会影响方法中List状态
        }
        // Returning expressions are processed only when the statement does not return all columns.
        if (!returningAllColumns && returningExpressionList != null) {
            this.handleExpressNodeList(context, returningExpressionList, SelectExpressionItem.class);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Update expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Update expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Steps run in a fixed order: tables, then column/value pairs or the column list plus
        // SELECT, then the from item with joins, WHERE, order, limit and returning list.
        List<Table> tables = expression.getTables();
        Expression where = expression.getWhere();
        List<Column> columns = expression.getColumns();
        List<Expression> expressions = expression.getExpressions();
        FromItem fromItem = expression.getFromItem();
        List<Join> joins = expression.getJoins();
        Select select = expression.getSelect();
        boolean useSelect = expression.isUseSelect();
        List<OrderByElement> orderByElements = expression.getOrderByElements();
        Limit limit = expression.getLimit();
        boolean returningAllColumns = expression.isReturningAllColumns();
        List<SelectExpressionItem> returningExpressionList = expression.getReturningExpressionList();

        this.handleExpressNodeList(context, tables, Table.class);
        if (!useSelect) {
            // Without a sub-select, columns and values are reduced as pairs; with one, the columns
            // are reduced alone and the SELECT is visited separately.
            this.handleColumnsAndValues(context, columns, expressions);
        }
        else {
            this.handleExpressNodeList(context, columns, Column.class);
            if (select != null) {
                this.visitNode(context, select);
            }
        }
        if (fromItem != null) {
            ExpressNode newFromItem = this.visitNode(context, fromItem);
            if (newFromItem != fromItem && context.isNeedTranslate()) {
                expression.setFromItem((FromItem) newFromItem);
            }
            // Joins are visited only when the update has a from item.
            this.handleExpressNodeList(context, joins, Join.class);
        }
        if (where != null) {
            ExpressNode newWhere = this.visitNode(context, where);
            if (newWhere != where && context.isNeedTranslate()) {
                expression.setWhere((Expression) newWhere);
            }
        }
        this.handleExpressNodeList(context, orderByElements, OrderByElement.class);
        if (limit != null) {
            // The limit is visited but not written back.
            this.visitNode(context, limit);
        }
        if (!returningAllColumns && returningExpressionList != null) {
            this.handleExpressNodeList(context, returningExpressionList, SelectExpressionItem.class);
        }

        return this.postAccept(expression, context);
    }

    private void handleColumnsAndValues(T context, List<Column> columns, List<Expression> expressions) {
        LinkedList<Integer> removed = null;
        // Columns and values are matched by index, so the expression list must have at least as
        // many entries as the column list; the loop reads expressions.get(i) for every column.
        for (int i = 0; i < columns.size(); i++) {
            ExpressNode column = columns.get(i);
            ExpressNode valueExp = expressions.get(i);
            ExpressNode newColumn = this.visitNode(context, column);
            ExpressNode newValueExp = this.visitNode(context, valueExp);
            if (context.isNeedTranslate()) {
                // Under translation a pair is removed when either side is discarded or comes back
                // as the wrong node type; otherwise changed nodes replace the originals at the
                // same index.
                if (isNothingExpress(newColumn) || isNothingExpress(newValueExp) || !(newColumn instanceof Column) || !(newValueExp instanceof Expression)) {
                    if (removed == null) {
                        removed = new LinkedList<Integer>();
                    }
                    removed.add(i);
                }
                else {
                    if (column != newColumn) {
                        columns.set(i, (Column) newColumn);
                    }
                    if (valueExp != newValueExp) {
                        expressions.set(i, (Expression) newValueExp);
                    }
                }
            }
        }
        if (removed != null) {
            // Indexes were collected in ascending order and are removed from the end, so earlier
            // indexes stay valid. Example: removed [1, 3] deletes index 3 and then index 1 from
            // both lists, keeping columns and values aligned.
            while (removed.size() > 0) {
                Integer idx = removed.removeLast();
                // intValue selects List.remove(int) rather than List.remove(Object), which would
                // look for an equal element instead of removing by position.
                columns.remove(idx.intValue());
                expressions.remove(idx.intValue());
            }
        }
    }

    protected ExpressNode preAccept(Upsert expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Upsert expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }

        // Upsert statements are passed through without visiting their parts.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Drop expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Drop expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Execute expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Execute expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        ExpressionList exprList = expression.getExprList();
        if (exprList != null) {
            // The argument list is visited as an ExpressionList node, which reduces it in place.
            this.visitNode(context, exprList);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Merge expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Merge expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }

        Table table = expression.getTable();
        Table usingTable = expression.getUsingTable();
        SubSelect usingSelect = expression.getUsingSelect();
        Alias usingAlias = expression.getUsingAlias();
        Expression onCondition = expression.getOnCondition();
        MergeInsert mergeInsert = expression.getMergeInsert();
        MergeUpdate mergeUpdate = expression.getMergeUpdate();

        if (table != null) {
            // The target table is replaced when its visit returns a different node under
            // translation.
            ExpressNode newTable = this.visitNode(context, table);
            if (newTable != table && context.isNeedTranslate()) {
                expression.setTable((Table) newTable);
            }
        }

        // A using table takes precedence over a using sub-select; only one of them is visited.
        if (usingTable != null) {
            ExpressNode newUsingTable = this.visitNode(context, usingTable);
            if (newUsingTable != usingTable && context.isNeedTranslate()) {
                expression.setUsingTable((Table) newUsingTable);
            }
        }
        else if (usingSelect != null) {
            this.visitNode(context, usingSelect);
        }

        if (usingAlias != null) {
            ExpressNode newUsingAlias = this.visitNode(context, usingAlias);
            if (newUsingAlias != usingAlias && context.isNeedTranslate()) {
                expression.setUsingAlias((Alias) newUsingAlias);
            }
        }

        // visitNode returns null for a missing ON condition, and the identity check then leaves
        // the statement alone.
        ExpressNode newCondition = this.visitNode(context, onCondition);
        if (newCondition != onCondition && context.isNeedTranslate()) {
            expression.setOnCondition((Expression) newCondition);
        }
        // The insert and update clauses are visited in the order the statement declares, insert
        // first only when isInsertFirst is set.
        if (expression.isInsertFirst() && mergeInsert != null) {
            this.visitNode(context, mergeInsert);
        }
        if (mergeUpdate != null) {
            this.visitNode(context, mergeUpdate);
        }
        if (!expression.isInsertFirst() && mergeInsert != null) {
            this.visitNode(context, mergeInsert);
        }

        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(MergeInsert expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(MergeInsert expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        List<Column> columns = expression.getColumns();
        List<Expression> values = expression.getValues();
        // Columns and values are reduced as pairs; only a null column list skips this, so the
        // values list must be at least as long as the columns.
        if (columns != null) {
            this.handleColumnsAndValues(context, columns, values);
        }

        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(MergeUpdate expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(MergeUpdate expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        List<Column> columns = expression.getColumns();
        List<Expression> values = expression.getValues();
        Expression whereCondition = expression.getWhereCondition();
        Expression deleteWhereCondition = expression.getDeleteWhereCondition();
        // Column/value pairs are reduced only when there is at least one column, then the WHERE
        // and DELETE WHERE conditions are visited and written back when they change.
        if (columns != null && columns.size() > 0) {
            this.handleColumnsAndValues(context, columns, values);
        }
        if (whereCondition != null) {
            ExpressNode newWhereCondition = this.visitNode(context, whereCondition);
            if (newWhereCondition != whereCondition && context.isNeedTranslate()) {
                expression.setWhereCondition((Expression) newWhereCondition);
            }
        }

        if (deleteWhereCondition != null) {
            ExpressNode newDelWhereCondition = this.visitNode(context, deleteWhereCondition);
            if (newDelWhereCondition != deleteWhereCondition && context.isNeedTranslate()) {
                expression.setDeleteWhereCondition((Expression) newDelWhereCondition);
            }
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Replace expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Replace expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(Truncate expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(Truncate expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        // Truncate, like Replace and Drop above, is passed through untouched.
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(DeclareStatement expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(DeclareStatement expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        if (expression.getDeclareItems() != null) {
            List<DeclareItem> declareItems = expression.getDeclareItems();
            // Each declared item is visited; results are not written back, so the list itself is
            // not reduced here.
            int len = declareItems.size();
            for (int i = 0; i < len; i++) {
                ExpressNode item = declareItems.get(i);
                this.visitNode(context, item);
            }
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(DeclareItem expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(DeclareItem expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        if (expression.getDefaultValue() != null) {
            // The default value is written back when translation is on and the visit returned a
            // different node.
            ExpressNode newDefValue = this.visitNode(context, expression.getDefaultValue());
            if (expression.getDefaultValue() != newDefValue && context.isNeedTranslate()) {
                expression.setDefaultValue((Expression) newDefValue);
            }
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(ForStatement expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(ForStatement expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        ItemsList inItemsList = expression.getInItemsList();
        Statements statements = expression.getStatements();
        // The loop's item list and its body are visited and written back when they change under
        // translation.
        if (inItemsList != null) {
            ExpressNode newInItemList = this.visitNode(context, inItemsList);
            if (newInItemList != inItemsList && context.isNeedTranslate()) {
                expression.setInItemsList((ItemsList) newInItemList);
            }
        }
        if (statements != null) {
            ExpressNode newStatementNodes = this.visitNode(context, statements);
            if (newStatementNodes != statements && context.isNeedTranslate()) {
                expression.setStatements((Statements) newStatementNodes);
            }
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(IfStatement expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(IfStatement expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        Expression ifExpression = expression.getIfExpression();
        Statements ifStatements = expression.getIfStatements();
        Statements elseStatements = expression.getElseStatements();
        List<Expression> elseIfExpress = expression.getElseIfExpress();
        List<Statements> elseIfStatements = expression.getElseIfStatements();

        // The IF condition and its statements are written back when they change; else-if and else
        // parts are only visited.
        if (ifExpression != null) {
            ExpressNode newIfExp = this.visitNode(context, ifExpression);
            if (newIfExp != ifExpression && context.isNeedTranslate()) {
                expression.setIfExpression((Expression) newIfExp);
            }
        }
        if (ifStatements != null) {
            ExpressNode newIfSts = this.visitNode(context, ifStatements);
            if (newIfSts != ifStatements && context.isNeedTranslate()) {
                expression.setIfStatements((Statements) newIfSts);
            }
        }
        if (elseIfExpress != null && elseIfExpress.size() > 0) {
            // elseIfStatements is indexed in step with elseIfExpress, so it must have at least as
            // many entries.
            int len = elseIfExpress.size();
            for (int i = 0; i < len; i++) {
                ExpressNode elseExp = elseIfExpress.get(i);
                ExpressNode elseSts = elseIfStatements.get(i);
                visitNode(context, elseExp);
                visitNode(context, elseSts);
            }
        }
        if (elseStatements != null) {
            visitNode(context, elseStatements);
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(AssignStatement expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(AssignStatement expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        if (expression.getRightExpression() != null) {
            // Only the right-hand side of an assignment is visited and written back.
            ExpressNode newRightExp = this.visitNode(context, expression.getRightExpression());
            if (expression.getRightExpression() != newRightExp && context.isNeedTranslate()) {
                expression.setRightExpression((Expression) newRightExp);
            }
        }
        return this.postAccept(expression, context);
    }

    protected ExpressNode preAccept(FunCallStatement expression, T context) {
        return expression;
    }

    @Override
    public ExpressNode accept(FunCallStatement expression, T context) {
        ExpressNode preNode = this.preAccept(expression, context);
        if (preNode != expression) {
            return this.postAccept(preNode, context);
        }
        if (expression.getFunction() != null) {
            // The called function is visited through accept(Function) and written back when it
            // changes under translation.
            ExpressNode newFunc = this.visitNode(context, expression.getFunction());
            if (expression.getFunction() != newFunc && context.isNeedTranslate()) {
                expression.setFunction((Function) newFunc);
            }
        }
        return this.postAccept(expression, context);
    }

    
}
// </editor-fold>
