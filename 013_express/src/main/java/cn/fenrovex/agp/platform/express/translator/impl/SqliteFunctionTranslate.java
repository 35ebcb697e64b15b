package cn.fenrovex.agp.platform.express.translator.impl;

import cn.fenrovex.agp.platform.express.Utils.ExpressHelper;
import cn.fenrovex.agp.platform.express.expression.CastExpression;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.Function;
import cn.fenrovex.agp.platform.express.expression.LongValue;
import cn.fenrovex.agp.platform.express.expression.Parenthesis;
import cn.fenrovex.agp.platform.express.expression.StringValue;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Addition;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Concat;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Division;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Multiplication;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExpressionList;
import cn.fenrovex.agp.platform.express.statement.create.table.ColDataType;
import cn.fenrovex.agp.platform.express.translator.ExpressTranslatorContext;
import cn.fenrovex.agp.platform.express.translator.FunctionTranslate;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites generic date, conversion and null functions into SQLite forms, mostly by renaming the
 * given Function node and inserting a format string as its first argument.
 */
public class SqliteFunctionTranslate extends FunctionTranslate {
	public final static SqliteFunctionTranslate expressTranslate = new SqliteFunctionTranslate();

	/**
	 * Year 根据字段中获取年
	 */
	@Override
	public Expression sysYear(ExpressTranslatorContext context, Function express) {
		return transToStrfTime(express, "%Y");
	}

	/**
	 * YearMonth 根据字段和参数得到参数距离字符串中的年月 date("py@111", 1) > 1 则加一个月 date(,
	 * parmaNum)-->return date('now', "1 months")
	 */
	@Override
	public Expression sysYearMonth(ExpressTranslatorContext context, Function express) {
		// 第一个参数则为需要转换的 字段引用 or 字段字符串
		List<Expression> lst = express.getParameters() == null ? null : express.getParameters().getExpressions();
		Expression arg = lst != null && lst.size() > 0 ? lst.get(0) : null;
		// A missing offset defaults to 0, so the date is unshifted; a missing first argument stays
		// null and is passed through as is.
		Expression arg1 = lst != null && lst.size() > 1 ? lst.get(1) : new LongValue(0);
		// 第二个参数则为需要 增加的 arg1 月份 数
		// 得到转换后的字符串
		boolean hasReParent = context.enableReParent();
		// The result is STRFTIME(date(arg, 'N months')) with the format then put first by
		// transToStrfTime; with no second argument N is 0, e.g. "0 months". An offset other than a
		// number literal is concatenated with ' months'.
		Function function = ExpressHelper.newFunction("STRFTIME", hasReParent,
				ExpressHelper.newFunction("date", hasReParent, new Expression[] { arg, arg1 instanceof LongValue ? new StringValue(arg1.toString() + " months") : new Concat(addBracketIfNeed(arg1), new StringValue(" months"))}));
		// 获得对应格式的 date
		transToStrfTime(function, "%Y%m");
		return function;
	}

	/**
	 * Month 得到中间日期
	 */
	@Override
	public Expression sysMonth(ExpressTranslatorContext context, Function express) {
		return transToStrfTime(express, "%m");
	}

	/**
	 * YearQuarter 得到表达式距离字段参数距离的 季度
	 */
	@Override
	public Expression sysYearQuarter(ExpressTranslatorContext context, Function express) {
		// 第一个参数则为需要转换的 字段引用 or 字符串字段
		List<Expression> lst = express.getParameters() == null ? null : express.getParameters().getExpressions();
		Expression arg = lst != null && lst.size() > 0 ? lst.get(0) : null;
		Expression arg1 = lst != null && lst.size() > 1 ? lst.get(1) : new LongValue(0);
		// 第二个参数则为需要 增加的 arg1 季度数
		// 一个季度 3月，得到转换后的字符串
		boolean hasReParent = context.enableReParent();
		Function function = ExpressHelper.newFunction("STRFTIME", hasReParent,
				ExpressHelper.newFunction("date", hasReParent, new Expression[] { arg,
						new Concat(new Parenthesis(new Multiplication(addBracketIfNeed(arg1), new LongValue(3))), new StringValue(" months"))}));
		// the year is read from a copy of the same shifted date
		Function year = (Function) ExpressHelper.clone(function);

		// The return value is ignored because transToStrfTime changes the function in place.
		transToStrfTime(function, "%m");
		// ((%m + 2) / 3): months 1-3 give 1, months 10-12 give 4
		Division division = new Division();
		division.setLeftExpression(new Parenthesis(new Addition(function, new LongValue(2))));
		division.setRightExpression(new LongValue(3));
		// %Y * 10 + quarter: 2024 and 2 give 20242, as the other dialects number it
		transToStrfTime(year, "%Y");
		return new Addition(new Multiplication(year, new LongValue(10)), division);
	}

	/**
	 * Quarter 获得当前 季度
	 */
	@Override
	public Expression sysQuarter(ExpressTranslatorContext context, Function express) {
		// The node given in is changed in place and then goes into the left side of the division,
		// so the caller must use the returned Division, not the original node.
		transToStrfTime(express, "%m");
		// ((%m + 2) / 3)
		Division division = new Division();
		division.setLeftExpression(new Parenthesis(new Addition(express, new LongValue(2))));
		division.setRightExpression(new LongValue(3));

		return division;
	}

	/**
	 * Week 得到中间日期是年的第几周 这里tb_createtime需要自己得到
	 */
	@Override
	public Expression sysWeek(ExpressTranslatorContext context, Function express) {
		return transToStrfTime(express, "%W");
	}

	/**
	 * Day 得到中间时间是当月某一天
	 */
	@Override
	public Expression sysDay(ExpressTranslatorContext context, Function express) {
		return transToStrfTime(express, "%d");
	}

	/**
	 * Hour 获得中间时间
	 */
	@Override
	public Expression sysHour(ExpressTranslatorContext context, Function express) {
		return transToStrfTime(express, "%H");
	}

	@Override
	public Expression nowDate(ExpressTranslatorContext context) {
		return ExpressHelper.newFunction("date", context.enableReParent(), new StringValue("now"));
	}

	/**
	 * 当前时间的年
	 */
	@Override
	public Expression nowYear(ExpressTranslatorContext context) {
		return ExpressHelper.newFunction("STRFTIME", context.enableReParent(), new StringValue("%Y"), nowDate(context));
	}

	/**
	 * 当前时间的月份
	 */
	@Override
	public Expression nowMonth(ExpressTranslatorContext context) {
		return ExpressHelper.newFunction("STRFTIME", context.enableReParent(), new StringValue("%m"), nowDate(context));
	}

	/**
	 * 当前时间的几点钟
	 */
	@Override
	public Expression nowTime(ExpressTranslatorContext context) {
		return ExpressHelper.newFunction("time", context.enableReParent(), new StringValue("now"));
	}

	@Override
	public Expression toChar(ExpressTranslatorContext context, Function express) {
		return getCastExpression(context, express,"TEXT");
	}

	@Override
	public Expression isNull(ExpressTranslatorContext context, Function express) {
		// Only the name changes; the arguments are passed to IFNULL unchanged.
		express.setName("IFNULL");
		return express;
	}

	@Override
	public Expression toDate(ExpressTranslatorContext context, Function express) {
		// The arguments go unchanged to SQLite date().
		express.setName("date");
		return express;
	}

	@Override
	public Expression toInt(ExpressTranslatorContext context, Function express) {
		return getCastExpression(context, express,"INT");
	}

	@Override
	public Expression toDouble(ExpressTranslatorContext context, Function express) {
		return getCastExpression(context, express,"DOUBLE");
	}

	/**
	 * Works in place: renames the node and inserts the format at index 0, so calling it twice on
	 * the same node would add a second format argument.
	 */
	private Expression transToStrfTime(Function function, String format) {
		function.setName("STRFTIME");

		if (function.getParameters() == null) {
			// A function with no parameter list gets an empty one so the format can still be
			// inserted.
			function.setParameters(new ExpressionList(new ArrayList<Expression>()));
		}

		List<Expression> args = function.getParameters().getExpressions();
		// 添加参数 之类--{STRFTIME("%m", invdate)}--{Function}--{[arg, equalto]-expression}
		args.add(0, new StringValue(format));
		return function;
	}

	private CastExpression getCastExpression(ExpressTranslatorContext context, Function express, String type) {
		// Only the first argument is cast; any others are dropped.
		Expression arg = getArg(express, 0);
		CastExpression expression = new CastExpression(arg, new ColDataType(type));

		// When reparenting is on, the cast takes over the original node's place in the tree and
		// becomes the parent of its operand.
		if (context.enableReParent()) {
			expression.setParent(express.getParent());
			if (expression.getLeftExpression() != null) {
				expression.getLeftExpression().setParent(expression);
			}
		}
		return expression;
	}
}
