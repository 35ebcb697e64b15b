/*
 * Rewrites the platform's generic date, conversion and null-handling calls into MySQL forms on the
 * expression tree. Plain date parts rename the incoming Function node in place through transBy, so
 * its arguments stay where they are. Year-month and year-quarter build new date_add/date_format or
 * year/quarter/concat nodes through ExpressHelper.newFunction and wrap them in a cast to signed.
 * Type conversions become CastExpression nodes. Parent links are rewired only when the context
 * enables re-parenting.
 */
package cn.fenrovex.agp.platform.express.translator.impl;

import cn.fenrovex.agp.platform.express.Utils.ExpressHelper;
import cn.fenrovex.agp.platform.express.expression.CastExpression;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.Function;
import cn.fenrovex.agp.platform.express.expression.IntervalExpression;
import cn.fenrovex.agp.platform.express.expression.LongValue;
import cn.fenrovex.agp.platform.express.expression.StringValue;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Multiplication;
import cn.fenrovex.agp.platform.express.statement.create.table.ColDataType;
import cn.fenrovex.agp.platform.express.translator.ExpressTranslatorContext;
import cn.fenrovex.agp.platform.express.translator.FunctionTranslate;

import java.util.List;

public class MySqlFunctionTranslate extends FunctionTranslate {
    /**
     * Shared instance; the class keeps no other state, so one object can serve every call.
     */
    public static  final MySqlFunctionTranslate expressTranslate=new MySqlFunctionTranslate();

    /**
     * Mutates and returns the same node, so its argument list and its parent link are unchanged.
     */
    Expression transBy(Function node, String name){
        node.setName(name);
        return  node;
    }

    @Override
    public Expression sysYear(ExpressTranslatorContext context, Function express) {
        return transBy(express,"year");
    }

    @Override
    public Expression sysYearMonth(ExpressTranslatorContext context, Function express) {
        // A missing parameter list leaves the date null, and a missing second argument becomes a
        // month offset of 0.
        List<Expression> lst=express.getParameters()==null?null: express.getParameters().getExpressions();
        Expression arg=lst!=null&&lst.size()>0?lst.get(0):null;
        Expression  arg1=lst!=null&&lst.size()>1?lst.get(1):new LongValue(0);
        boolean hasReParent=context.enableReParent();
        CastExpression castExpression=new CastExpression();
        castExpression.setType(new ColDataType());
        castExpression.getType().setDataType("signed");
        // Produces cast(date_format(date_add(d, interval n MONTH), '%Y%m') as signed). With an
        // offset of 2, a date in month 11 moves to month 1 of the next year, so both the year
        // digits and the month digits of the YYYYMM number change.
        Function  function=ExpressHelper.newFunction("date_format",hasReParent,ExpressHelper.newFunction("date_add",hasReParent,arg,
                new IntervalExpression(arg1  ,"MONTH") ),new StringValue("%Y%m"));
        castExpression.setLeftExpression(function);
        return castExpression;
    }

    @Override
    public Expression sysMonth(ExpressTranslatorContext context, Function express) {
        return transBy(express,"month");
    }

    @Override
    public Expression sysYearQuarter(ExpressTranslatorContext context, Function express) {

        List<Expression> lst=express.getParameters()==null?null: express.getParameters().getExpressions();
        Expression arg=lst!=null&&lst.size()>0?lst.get(0):null;
        Expression  arg1=lst!=null&&lst.size()>1?lst.get(1):new LongValue(0);
        boolean hasReParent=context.enableReParent();
        CastExpression castExpression=new CastExpression();
        castExpression.setType(new ColDataType());
        castExpression.getType().setDataType("signed");
        // The offset counts quarters and is applied as offset*3 months. With an offset of 1, a
        // date in quarter 4 lands in quarter 1 of the following year.
        Function year=ExpressHelper.newFunction("year",hasReParent,ExpressHelper.newFunction("date_add",hasReParent,arg,
                new IntervalExpression( new Multiplication(addBracketIfNeed(arg1) ,new LongValue(3))  ,"MONTH")   ));
        // the quarter part takes copies: one node cannot sit under two parents
        Function quarter=ExpressHelper.newFunction("quarter",hasReParent,ExpressHelper.newFunction("date_add",hasReParent,(Expression) ExpressHelper.clone(arg),
                new IntervalExpression( new Multiplication(addBracketIfNeed((Expression) ExpressHelper.clone(arg1)) ,new LongValue(3))  ,"MONTH")   ));
        // concat joins the year digits and the single quarter digit, and the cast turns that text
        // into a number such as year followed by 3.
        castExpression.setLeftExpression(ExpressHelper.newFunction("concat",hasReParent, year,quarter));
        return castExpression;
    }

    @Override
    public Expression sysQuarter(ExpressTranslatorContext context, Function express) {
        return transBy(express,"quarter");
    }

    @Override
    public Expression sysWeek(ExpressTranslatorContext context, Function express) {
        // MySQL dayofweek numbers the days 1 to 7 starting from Sunday.
        return transBy(express,"dayofweek");
    }

    @Override
    public Expression sysDay(ExpressTranslatorContext context, Function express) {
        return transBy(express,"day");
    }

    @Override
    public Expression sysHour(ExpressTranslatorContext context, Function express) {
        return transBy(express,"hour");
    }

    @Override
    public Expression nowDate(ExpressTranslatorContext context) {
        // now() takes no arguments, so only the name and the re-parent flag are passed.
        return ExpressHelper.newFunction("now",context.enableReParent());
    }

    @Override
    public Expression nowYear(ExpressTranslatorContext context) {
        return ExpressHelper.newFunction("year",context.enableReParent(),ExpressHelper.newFunction("now",context.enableReParent()));
    }

    @Override
    public Expression nowMonth(ExpressTranslatorContext context) {
        return ExpressHelper.newFunction("month",context.enableReParent(),ExpressHelper.newFunction("now",context.enableReParent()));
    }

    @Override
    public Expression nowTime(ExpressTranslatorContext context) {
        return ExpressHelper.newFunction("time",context.enableReParent(),ExpressHelper.newFunction("now",context.enableReParent()));
    }

    @Override
    public Expression toChar(ExpressTranslatorContext context, Function express) {
        // Wraps the first argument in cast(... as char). The original function node is not part of
        // the result.
        CastExpression expression=new CastExpression(express.getParameters().getExpressions().get(0),new ColDataType("char"));

        // The cast takes over the function's former parent and becomes the argument's parent, so
        // upward links skip the discarded function node.
        if(context.enableReParent()){
            expression.setParent(express.getParent());
            expression.getLeftExpression().setParent(expression);
        }
        return expression;
    }

    @Override
    public Expression isNull(ExpressTranslatorContext context, Function express) {
        // MySQL ifnull takes the same two arguments, so renaming the node is enough.
        express.setName("ifnull");
        return express;
    }
    @Override
    public Expression toDate(ExpressTranslatorContext context, Function express)
    {
        return getCastExpression(context, express, "date");
    }
    @Override
    public Expression toInt(ExpressTranslatorContext context, Function express){

        return getCastExpression(context, express, "signed");
    }
    @Override
    public Expression toDouble(ExpressTranslatorContext context, Function express){

        // decimal(16,8) keeps 16 digits in total, with 8 of them after the point.
        return getCastExpression(context, express, "decimal(16,8)");
    }
    /**
     * getArg supplies argument 0. The null check lets an argument-less call still produce a cast
     * without failing while re-parenting.
     */
    public CastExpression  getCastExpression(ExpressTranslatorContext context, Function express,String type)
    {
        Expression arg =getArg(express,0) ;
        CastExpression expression= new  CastExpression  (arg  ,new ColDataType(type));
        if(context.enableReParent()){
            expression.setParent(express.getParent());
            if(expression.getLeftExpression()!=null)expression.getLeftExpression().setParent(expression);
        }
        return expression;

    }

}
