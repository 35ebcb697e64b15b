/*
 * Base for vendor-specific rewriting of function calls into target SQL. A static table maps
 * lower-cased function names to handlers, and each handler calls the matching abstract method on
 * the instance it is given, so subclasses only implement the per-function rewrites. The static
 * translate entry points pick a subclass singleton by the context's vendor type, or hand a whole
 * tree to a visitor. translateSql parses SQL text first and builds its own context with
 * translation enabled. Static helpers read and replace call arguments and add brackets where an
 * expression needs them.
 */
package cn.fenrovex.agp.platform.express.translator;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.VendorType;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.Function;
import cn.fenrovex.agp.platform.express.expression.Parenthesis;
import cn.fenrovex.agp.platform.express.parser.CCJSqlParserUtil;
import cn.fenrovex.agp.platform.express.parser.JSQLParserException;
import cn.fenrovex.agp.platform.express.statement.select.SubSelect;
import cn.fenrovex.agp.platform.express.translator.impl.MySqlFunctionTranslate;
import cn.fenrovex.agp.platform.express.translator.impl.OracleFunctionTranslate;
import cn.fenrovex.agp.platform.express.translator.impl.SimpleFunctionTranslate;
import cn.fenrovex.agp.platform.express.translator.impl.SqlServerFunctionTranslate;
import cn.fenrovex.agp.platform.express.translator.impl.SqliteFunctionTranslate;

import java.util.HashMap;
import java.util.List;

public abstract class FunctionTranslate
{
    /**
     * Adapts a map entry to an instance method. The instance is passed in, so one static table
     * serves every subclass.
     */
    protected interface Handler
    {
        Expression handle(FunctionTranslate t, ExpressTranslatorContext context, Function function);
    }

    /**
     * Shared by all instances and filled once in the static block. Keys must be lower case,
     * because lookups lower-case the name.
     */
    private static final HashMap<String, Handler> handles = new HashMap<>();

    static
    {
        handles.put("sysyear", (t, c, n) -> t.sysYear(c, n));
        handles.put("sysyearmonth", (t, c, n) -> t.sysYearMonth(c, n));
        handles.put("sysmonth", (t, c, n) -> t.sysMonth(c, n));
        handles.put("sysyearquatumn", (t, c, n) -> t.sysYearQuarter(c, n));
        handles.put("sysquatumn", (t, c, n) -> t.sysQuarter(c, n));
        handles.put("sysweek", (t, c, n) -> t.sysWeek(c, n));
        handles.put("sysday", (t, c, n) -> t.sysDay(c, n));
        handles.put("syshour", (t, c, n) -> t.sysHour(c, n));
        // The now* entries pass only the context, so the call's arguments play no part in their
        // result.
        handles.put("nowdate", (t, c, n) -> t.nowDate(c));
        handles.put("nowyear", (t, c, n) -> t.nowYear(c));
        handles.put("nowmonth", (t, c, n) -> t.nowMonth(c));
        handles.put("nowtime", (t, c, n) -> t.nowTime(c));
        handles.put("tochar", (t, c, n) -> t.toChar(c, n));
        handles.put("isnull", (t, c, n) -> t.isNull(c, n));
        handles.put("todate", (t, c, n) -> t.toDate(c, n));
        handles.put("toint", (t, c, n) -> t.toInt(c, n));
        handles.put("tofloat", (t, c, n) -> t.toDouble(c, n));
    }

    /**
     * The lookup ignores case: a call written as SysYear is lowered to sysyear and found.
     * Subclasses may override this to choose handlers by context.
     */
    protected Handler getHandler(ExpressTranslatorContext context, Function function)
    {
        return handles.get(function.getName().toLowerCase());
    }

    /**
     * A name with no handler returns the same Function object, untouched.
     */
    public Expression translateFunction(ExpressTranslatorContext context, Function function)
    {
        Handler handler = getHandler(context, function);
        return handler != null ? handler.handle(this, context, function) : function;
    }

    /**
     * Does nothing when newArg is null, the call has no parameter list, or index is past the end;
     * for example, index 2 on a two-argument call is ignored. The parent is set before the new
     * argument is stored in the list.
     */
    public static void replaceArg(Function express, int index, Expression newArg, ExpressNode newParent)
    {
        if (newArg == null)
        {
            return;
        }
        if (express.getParameters() == null || express.getParameters().getExpressions() == null)
        {
            return;
        }
        List<Expression> args = express.getParameters().getExpressions();
        if (args != null && args.size() > index)
        {
            newArg.setParent(newParent);
            args.set(index, newArg);
        }
    }

    /**
     * Returns null when the call has no parameters or index is at or beyond the argument count;
     * for example, index 1 on a one-argument call gives null.
     */
    public static Expression getArg(Function express, int index)
    {
        if (express.getParameters() == null || express.getParameters().getExpressions() == null)
        {
            return null;
        }
        List<Expression> args = express.getParameters().getExpressions();
        if (args != null && args.size() > index)
        {
            return args.get(index);
        }
        return null;
    }

    public abstract Expression sysYear(ExpressTranslatorContext context, Function function);

    public abstract Expression sysYearMonth(ExpressTranslatorContext context, Function function);

    public abstract Expression sysMonth(ExpressTranslatorContext context, Function function);

    public abstract Expression sysYearQuarter(ExpressTranslatorContext context, Function function);

    public abstract Expression sysQuarter(ExpressTranslatorContext context, Function function);

    public abstract Expression sysWeek(ExpressTranslatorContext context, Function function);

    public abstract Expression sysDay(ExpressTranslatorContext context, Function function);

    public abstract Expression sysHour(ExpressTranslatorContext context, Function function);

    public abstract Expression nowDate(ExpressTranslatorContext context);

    public abstract Expression nowYear(ExpressTranslatorContext context);

    public abstract Expression nowMonth(ExpressTranslatorContext context);

    public abstract Expression nowTime(ExpressTranslatorContext context);

    public abstract Expression toChar(ExpressTranslatorContext context, Function function);

    public abstract Expression isNull(ExpressTranslatorContext context, Function function);

    public abstract Expression toDate(ExpressTranslatorContext context, Function function);

    public abstract Expression toInt(ExpressTranslatorContext context, Function function);

    public abstract Expression toDouble(ExpressTranslatorContext context, Function function);

    /**
     * Wraps the expression in a Parenthesis when it reports that it needs brackets. Null passes
     * through unchanged.
     */
    protected Expression addBracketIfNeed(Expression expression)
    {
        if (expression == null)
        {
            return expression;
        }
        if (expression.needBracket())
        {
            return new Parenthesis(expression);
        }
        return expression;
    }

    /**
     * Only a sub-select printed without its own brackets gets wrapped, so it is bracketed when
     * used as a function argument. Any other expression, and null, is returned as is.
     */
    protected Expression funArgNeedBracket(Expression expression)
    {
        if (expression == null)
        {
            return expression;
        }
        if (expression instanceof SubSelect)
        {
            if (!((SubSelect) expression).isUseBrackets())
            {
                return new Parenthesis(expression);
            }
            else
            {
                return expression;
            }
        }
        else
        {
            return expression;
        }
    }


    /**
     * Parses the SQL and translates only the first statement. A parse error is rethrown as an
     * unchecked RuntimeException with the original as its cause.
     */
    public static ExpressNode translateSql(int vendorType, String sql)
    {
        ExpressTranslatorContext context = new ExpressTranslatorContext();
        context.setVendorType(vendorType);
        context.setNeedTranslate(true);
        ExpressNode expression = null;
        try
        {
            expression = (ExpressNode) CCJSqlParserUtil.parseStatements(sql).getStatements().get(0);
        }
        catch (JSQLParserException e)
        {
            throw new RuntimeException(e);
        }
        // Here expression is typed as ExpressNode, so this calls the tree-visiting overload, not
        // the Function one.
        return translate(context, expression);
    }

    /**
     * This overload is chosen only when the argument's static type is Function. MySQL and
     * PostgreSQL share one translator, and a vendor type with no case returns the call unchanged.
     */
    public static ExpressNode translate(ExpressTranslatorContext context, Function expression)
    {
        switch (context.getVendorType())
        {
            // vendors handled by the MySQL translator
            case VendorType.MySql:
            case VendorType.PostgreSQL:
                return MySqlFunctionTranslate.expressTranslate.translateFunction(context, expression);
            case VendorType.Oracle:
                return OracleFunctionTranslate.expressTranslate.translateFunction(context, expression);
            case VendorType.SqlServer:
                return SqlServerFunctionTranslate.expressTranslate.translateFunction(context, expression);
            case VendorType.SQLite:
                return SqliteFunctionTranslate.expressTranslate.translateFunction(context, expression);
        }
        return expression;
    }

    /**
     * Hands the whole tree to the visitor singleton in SimpleFunctionTranslate and returns
     * whatever visitNode returns.
     */
    public static ExpressNode translate(ExpressTranslatorContext context, ExpressNode expression)
    {
        return SimpleFunctionTranslate.translate.visitNode(context, expression);
    }
}
