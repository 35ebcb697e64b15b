/*
 * Maps generic calls to SQL Server. Date parts become DatePart(part, date) by inserting a part
 * keyword into the existing call. Offset year-month and year-quarter are built from dateadd,
 * convert and datename. Type conversions become CastExpression nodes. Parent links are rewired
 * only when the context enables re-parenting.
 */
package cn.fenrovex.agp.platform.express.translator.impl;

import cn.fenrovex.agp.platform.express.Utils.ExpressHelper;
import cn.fenrovex.agp.platform.express.expression.CastExpression;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.Function;
import cn.fenrovex.agp.platform.express.expression.LongValue;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Addition;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Multiplication;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExpressionList;
import cn.fenrovex.agp.platform.express.schema.Column;
import cn.fenrovex.agp.platform.express.statement.create.table.ColDataType;
import cn.fenrovex.agp.platform.express.translator.ExpressTranslatorContext;
import cn.fenrovex.agp.platform.express.translator.FunctionTranslate;

import java.util.ArrayList;
import java.util.List;

public class SqlServerFunctionTranslate extends FunctionTranslate {
    public static  final SqlServerFunctionTranslate expressTranslate=new SqlServerFunctionTranslate();

    /**
     * Renames the node in place and puts the part keyword first, creating an empty argument list
     * when none exists. The part is a Column so it renders unquoted; the inserted column is not
     * re-parented.
     */
    Expression transByToDatePart(Function node,String datePart){
        node.setName("DatePart")
        ;
        if(node.getParameters()==null)node.setParameters(new ExpressionList(new ArrayList<Expression>()));
        List<Expression> args=node.getParameters().getExpressions();
        args.add(0,new Column(datePart));
        return  node;
    }

    @Override
    public Expression sysYear(ExpressTranslatorContext context, Function express) {
        return transByToDatePart(express,"Yy");
    }

    @Override
    public Expression sysYearMonth(ExpressTranslatorContext context, Function express) {

        List<Expression> lst=express.getParameters()==null?null: express.getParameters().getExpressions();
        Expression arg=lst!=null&&lst.size()>0?lst.get(0):null;
        Expression  arg1=lst!=null&&lst.size()>1?lst.get(1):new LongValue(0);
        boolean hasReParent=context.enableReParent();
        // Produces convert(int, convert(varchar(6), dateadd(MONTH, n, d), 112)). Style 112 formats
        // as yyyymmdd, and the six-character varchar keeps only yyyymm. Note that dateadd takes
        // the count before the date.
        return ExpressHelper.newFunction("convert",hasReParent,new Column("int"),ExpressHelper.newFunction("convert",hasReParent,
                ExpressHelper.newFunction("varchar",hasReParent,new LongValue(6))
                ,ExpressHelper.newFunction("dateadd",hasReParent,new Column("MONTH"), arg1,arg)
                ,new LongValue(112)   ));
    }

    @Override
    public Expression sysMonth(ExpressTranslatorContext context, Function express) {
        return transByToDatePart(express,"Mm");
    }

    @Override
    public Expression sysYearQuarter(ExpressTranslatorContext context, Function express) {

        List<Expression> lst=express.getParameters()==null?null: express.getParameters().getExpressions();
        Expression arg=lst!=null&&lst.size()>0?lst.get(0):null;
        Expression  arg1=lst!=null&&lst.size()>1?lst.get(1):new LongValue(0);
        boolean hasReParent=context.enableReParent();
        // The offset is counted in quarters and applied as offset*3 months; quarter takes copies of the
        // date and the offset, as one node cannot sit under two parents.
        Function year=ExpressHelper.newFunction("datename",hasReParent,new Column("year"),ExpressHelper.newFunction("dateadd",hasReParent,
                new Column("MONTH"
                ),new Multiplication(addBracketIfNeed(arg1) ,new LongValue(3))  ,arg));
        // The quarter is converted to varchar so that adding it to datename's string result
        // concatenates the two values rather than summing them.
        Function quarter=ExpressHelper.newFunction("convert",hasReParent,new Column("varchar"),ExpressHelper.newFunction("datepart",hasReParent,
                new Column("Qq"),ExpressHelper.newFunction("dateadd",hasReParent,
                    new Column("MONTH"),new Multiplication(addBracketIfNeed((Expression) ExpressHelper.clone(arg1)),new LongValue(3)),(Expression) ExpressHelper.clone(arg)
                )));
        // The string addition yields year text followed by the quarter digit, and convert(int)
        // turns that into a number such as year followed by 4.
        return ExpressHelper.newFunction("convert",hasReParent,new Column("int"),new Addition(year,quarter));
    }

    @Override
    public Expression sysQuarter(ExpressTranslatorContext context, Function express) {

        return transByToDatePart(express,"Qq");
    }

    @Override
    public Expression sysWeek(ExpressTranslatorContext context, Function express) {
        // The numbering of the Dw part depends on the session's DATEFIRST setting.
        return transByToDatePart(express,"Dw");
    }

    @Override
    public Expression sysDay(ExpressTranslatorContext context, Function express) {
        return transByToDatePart(express,"Dd");
    }

    @Override
    public Expression sysHour(ExpressTranslatorContext context, Function express) {
        return transByToDatePart(express,"Hh");
    }

    @Override
    public Expression nowDate(ExpressTranslatorContext context) {
        return ExpressHelper.newFunction("getdate",context.enableReParent());
    }

    @Override
    public Expression nowYear(ExpressTranslatorContext context) {
        return ExpressHelper.newFunction("year",context.enableReParent(),ExpressHelper.newFunction("getdate",context.enableReParent()));
    }

    @Override
    public Expression nowMonth(ExpressTranslatorContext context) {
        return ExpressHelper.newFunction("month",context.enableReParent(),ExpressHelper.newFunction("getdate",context.enableReParent()));
    }

    @Override
    public Expression nowTime(ExpressTranslatorContext context) {
        // Style 8 of convert formats the time of day as hh:mi:ss.
        return ExpressHelper.newFunction("convert",context.enableReParent(),new Column("varchar"),
                ExpressHelper.newFunction("getdate",context.enableReParent()),  new LongValue(8));
    }

    @Override
    public Expression toChar(ExpressTranslatorContext context, Function express) {
        return getCastExpression(context, express, "varchar");
    }

    @Override
    public Expression isNull(ExpressTranslatorContext context, Function express) {

        // The node is returned unchanged, keeping its isNull name and arguments.
        return express;
    }
    @Override
    public Expression toDate(ExpressTranslatorContext context, Function express)
    {
        return getCastExpression(context, express, "datetime");

    }
    @Override
    public  Expression toInt(ExpressTranslatorContext context, Function express)
    {

        return getCastExpression(context, express, "int");

    }
    @Override
    public  Expression toDouble(ExpressTranslatorContext context, Function express){
        // float is used here, whereas the MySQL translator casts to a fixed decimal.
        return getCastExpression(context, express, "float");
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
