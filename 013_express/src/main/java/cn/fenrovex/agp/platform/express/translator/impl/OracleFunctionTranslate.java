/*
 * Maps generic calls to Oracle SQL. year, month and day become EXTRACT nodes, while quarter,
 * weekday and hour become to_char with a format mask wrapped in to_number. Offset year-month and
 * year-quarter go through add_months. The toNumberFun, toCharFun and toAddMonthsFun helpers
 * compose these nested calls, passing every argument through funArgNeedBracket. The current time
 * is the bare sysdate column. Re-parenting happens only when the context enables it.
 */
package cn.fenrovex.agp.platform.express.translator.impl;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.Utils.ExpressHelper;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.ExtractExpression;
import cn.fenrovex.agp.platform.express.expression.Function;
import cn.fenrovex.agp.platform.express.expression.LongValue;
import cn.fenrovex.agp.platform.express.expression.NullValue;
import cn.fenrovex.agp.platform.express.expression.StringValue;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Concat;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Multiplication;
import cn.fenrovex.agp.platform.express.schema.Column;
import cn.fenrovex.agp.platform.express.translator.ExpressTranslatorContext;
import cn.fenrovex.agp.platform.express.translator.FunctionTranslate;

import java.util.List;

public class OracleFunctionTranslate extends FunctionTranslate {
    public static final OracleFunctionTranslate expressTranslate = new OracleFunctionTranslate();

    /**
     * Moves only the first argument under a new ExtractExpression named funName and drops any
     * others. A missing argument becomes a NullValue, so the node always has an expression.
     */
    Expression transByExtract(ExpressTranslatorContext context, Function express, String funName) {
        ExtractExpression newExp = new ExtractExpression();
        newExp.setName(funName);
        if(express.getParameters()!=null&&express.getParameters().getExpressions()!=null){
            List<Expression> args = express.getParameters().getExpressions();
            if (args != null && args.size() > 0) {
                // Only the argument is re-parented here; the new node's own parent link is left
                // unset.
                if (context.enableReParent()) {
                    args.get(0).setParent(newExp);
                }
                newExp.setExpression(args.get(0));
            }
        }
        if (newExp.getExpression() == null) {
            newExp.setExpression(new NullValue());
        }
        return newExp;
    }

    @Override
    public Expression sysYear(ExpressTranslatorContext context, Function express) {
        return transByExtract(context, express, "year");
    }

    @Override
    public Expression sysYearMonth(ExpressTranslatorContext context, Function express) {
        Expression arg = getArg(express, 0);
        // getArg is called twice, once to test and once to use. An absent offset defaults to 0
        // months.
        Expression arg1 = getArg(express, 1) == null ? new LongValue(0) : getArg(express, 1);
        boolean hasReParent = context.enableReParent();
        // Produces to_number(to_char(add_months(d, n), 'YYYYMM')). An offset of -1 applied in
        // month 1 gives month 12 of the previous year, for example a result ending in 12.
        return toNumberFun(hasReParent, toCharFun(hasReParent, toAddMonthsFun(hasReParent, arg, arg1), "YYYYMM"));
    }

    /**
     * The three helpers each build one call node. Nesting them, as in sysYearMonth, yields the
     * full Oracle expression.
     */
    Function toNumberFun(boolean hasReParent, Expression value) {
        return ExpressHelper.newFunction("to_number", hasReParent, funArgNeedBracket(value));
    }

    Function toCharFun(boolean hasReParent, Expression value, String format) {
        return ExpressHelper.newFunction("to_char", hasReParent, funArgNeedBracket(value), new StringValue(format));
    }

    Function toAddMonthsFun(boolean hasReParent, Expression date, Expression months) {
        return ExpressHelper.newFunction("add_months", hasReParent, funArgNeedBracket(date), funArgNeedBracket(months));
    }

    @Override
    public Expression sysMonth(ExpressTranslatorContext context, Function express) {
        return transByExtract(context, express, "month");
    }

    @Override
    public Expression sysYearQuarter(ExpressTranslatorContext context, Function express) {

        List<Expression> lst = express.getParameters() == null ? null : express.getParameters().getExpressions();
        Expression arg = lst != null && lst.size() > 0 ? lst.get(0) : null;
        Expression arg1 = lst != null && lst.size() > 1 ? lst.get(1) : new LongValue(0);
        boolean hasReParent = context.enableReParent();
        // The year text 'YYYY' is taken from the date shifted by offset*3 months, so the offset
        // counts quarters.
        Function year = toCharFun(hasReParent, toAddMonthsFun(hasReParent, arg, new Multiplication(addBracketIfNeed(arg1), new LongValue(3))), "YYYY");
        // The date and the offset are cloned because one node cannot sit under two parents; the
        // year part and the quarter part each need their own copy.
        Function quarter = toCharFun(hasReParent, toAddMonthsFun(hasReParent, (Expression) ExpressHelper.clone(arg), new Multiplication(addBracketIfNeed((Expression) ExpressHelper.clone(arg1)), new LongValue(3))), "q");
        // Concat joins the four-digit year and the one-digit quarter from the 'q' mask, and
        // to_number makes a five-digit value: year followed by 2 for the second quarter.
        return toNumberFun(hasReParent, new Concat(year, quarter));
    }

    @Override
    public Expression sysQuarter(ExpressTranslatorContext context, Function express) {
        boolean hasReParent = context.enableReParent();
        Expression arg = getArg(express, 0);
        // The 'q' mask yields the quarter 1 to 4 as text, which to_number converts.
        return toNumberFun(hasReParent, toCharFun(hasReParent, arg, "q"));
    }

    @Override
    public Expression sysWeek(ExpressTranslatorContext context, Function express) {
        boolean hasReParent = context.enableReParent();
        Expression arg = getArg(express, 0);
        // Oracle's 'D' mask numbers weekdays according to the session's territory setting, so day
        // 1 is not fixed.
        return toNumberFun(hasReParent, toCharFun(hasReParent, arg, "D"));
    }

    @Override
    public Expression sysDay(ExpressTranslatorContext context, Function express) {
        return transByExtract(context, express, "day");
    }

    @Override
    public Expression sysHour(ExpressTranslatorContext context, Function express) {
        boolean hasReParent = context.enableReParent();
        Expression arg = getArg(express, 0);
        // 'hh24' gives the hour as 0 to 23 rather than on a 12-hour clock.
        return toNumberFun(hasReParent, toCharFun(hasReParent, arg, "hh24"));
    }

    @Override
    public Expression nowDate(ExpressTranslatorContext context) {
        // sysdate is built as a Column so that it renders without parentheses.
        return new Column("sysdate");
    }

    @Override
    public Expression nowYear(ExpressTranslatorContext context) {
        // Unlike sysYear, this returns the year as 'YYYY' text, with no to_number around it.
        return toCharFun(context.enableReParent(), new Column("sysdate"), "YYYY");
    }

    @Override
    public Expression nowMonth(ExpressTranslatorContext context) {
        return toCharFun(context.enableReParent(), new Column("sysdate"), "MM");
    }

    @Override
    public Expression nowTime(ExpressTranslatorContext context) {
        return toCharFun(context.enableReParent(), new Column("sysdate"), "HH24:MI:SS");
    }

    @Override
    public Expression toChar(ExpressTranslatorContext context, Function express) {
        // The node is renamed in place, so any format argument the caller supplied passes through
        // to Oracle's to_char.
        express.setName("to_char");
        return express;
    }

    @Override
    public Expression isNull(ExpressTranslatorContext context, Function express) {
        express.setName("nvl");
        return express;
    }

    @Override
    public Expression toDate(ExpressTranslatorContext context, Function express) {
        // A fixed mask is appended after the existing arguments, so the input string must match
        // it. With re-parenting on, the mask's parent is the parameter list.
        express.setName("to_date");
        Expression arg = new StringValue("yyyy-mm-dd hh:mi:ss");
        express.getParameters().getExpressions().add(arg);
        if (context.enableReParent()) {
            arg.setParent(express.getParameters());
        }
        return express;
    }

    @Override
    public Expression toInt(ExpressTranslatorContext context, Function express) {
        express.setName("to_number");
        ExpressNode parent = express.getParent();
        // The old parent is read first because, once express sits under round, its own parent link
        // can point at round. round makes the converted number integral.
        Function function = ExpressHelper.newFunction("round", context.enableReParent(), express);
        if (context.enableReParent()) {
            function.setParent(parent);
        }
        return function;
    }
    @Override
    public Expression toDouble(ExpressTranslatorContext context,Function express){
        // Unlike toInt, there is no round, so fractional values are kept.
        express.setName("to_number");
        return express;
    }
}
