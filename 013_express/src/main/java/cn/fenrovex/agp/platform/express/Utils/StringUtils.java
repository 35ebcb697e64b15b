package cn.fenrovex.agp.platform.express.Utils;

import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.ValueNodeExpress;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.expression.BinaryExpression;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.Function;
import cn.fenrovex.agp.platform.express.expression.HexValue;
import cn.fenrovex.agp.platform.express.expression.UserVariableBind;
import cn.fenrovex.agp.platform.express.expression.operators.relational.InExpression;
import cn.fenrovex.agp.platform.express.parser.CCJSqlParserUtil;
import cn.fenrovex.agp.platform.express.parser.JSQLParserException;
import cn.fenrovex.agp.platform.express.schema.Column;
import cn.fenrovex.agp.platform.utils.RefObject;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串和表达式类
 * */
public final class StringUtils
{
	/**
	 * The key set lists the function names accepted by the validator; lookups through CaseMap
	 * ignore case and the values are unused.
	 */
	final static CaseMap<String, String> supFun = new CaseMap<>();
	/**
	 * case when pattern
	 */
	public static final Pattern patternCaseWhen = Pattern
			.compile("\\s*WHEN\\s+.+?\\s+THEN\\s+(?<then>['0-9a-zA-Z-_]+)\\s+(ELSE\\s+(?<else>['0-9a-zA-Z-_]+)\\s+END)?", Pattern.CASE_INSENSITIVE);
	final static String NULL_VALUE = "null";

	static
	{
		String simpleFun = "YearMonth|YearQuatumn|MonthDay|Year|Quatumn|Month|Week|Day|Hour|Minute|DateDiffMonth|DateDiffDay|DateDiffHour|DateDiffMinute|AddDays|AddDay|AddHours|AddMonths|AddYears|AddMinutes|Now|Len|Trim|Upper|Lower|Substring|Replace|CharIndex|Todate|ToInt|ToFloat|Today|IsContain|Random|SUM|guid|NVL|Count|AVG|MAX|MIN|GetVarFromService|GetVarFromDBSRC|SetValueByService|HJJOINT|Format|html2text|IsRoleMatched|IsInRange|Left|Right|isStrMatch|ValidateAll|dsFilter|round|InvokeLogicMethod";
		for (String f : simpleFun.split("\\|")) {
			supFun.put(f, null);
		}
	}

	/**
	 * 将比如1,2,3,4 或者 1，2，3，4，60%或者60转换为SQL的表达式 in('1','2','3','4)或者不用转换
	 * */
	final static Pattern simplePrecentString = Pattern.compile("^(\\s*,?\\s*([0-9.]+)\\s*%?,?\\s*)+$");

	/**
	 * 简单的数字表达式
	 * */
	private final static Pattern numExpress = Pattern.compile("^\\s*([+-]?[0-9]+\\.?[0-9]*)\\s*$");

	/**
	 * such as "'str content test ''spec =''xxx' "
	 * */
	final static Pattern simpleString = Pattern.compile("^\\s*'(([^']|('')+)*)'\\s*$");
	/**
	 * @@[prefix 字段前缀abc][字段中文名 sddd@@ 表示的式子
	 */
	final static String simpleExpStr = "\\s*@@\\s*(\\[(?<prefix>[a-zA-Z_0-9\u4e00-\u9fa5.,=;\\- ]*)\\])*\\s*(?<field>[a-zA-Z_0-9\u4e00-\u9fa5][a-zA-Z_0-9\u4e00-\u9fa5.]*\\s*)@@\\s*";
	/**
	 * @@[prefix 字段前缀abc][字段中文名 sddd@@ 表示的式子
	 */
	public final static Pattern simpleExpress = Pattern.compile("^" + simpleExpStr + "$");
	
	/**
	 * 简单的就是 一个Key,value的字符串形式
	 */
	public final static Pattern simpleKVExpress = Pattern.compile("^(?<k>\\s*('?)(([^']|('')+)*)\\2\\s*),(?<v>\\s*('?)(([^']|('')+)*)\\7\\s*)$");
	// 支持的函数列表
	final static String simpleFun = "YearMonth|YearQuatumn|MonthDay|Year|Quatumn|Month|Week|Day|Hour|Minute|DateDiffMonth|DateDiffDay|DateDiffHour|DateDiffMinute|AddDays|AddDay|AddHours|AddMonths|AddYears|AddMinutes|Now|Len|Trim|Upper|Lower|Substring|Replace|CharIndex|Todate|ToInt|ToFloat|Today|IsContain|Random|SUM|guid|NVL|Count|AVG|MAX|MIN|GetVarFromService|GetVarFromDBSRC|SetValueByService|HJJOINT|Format|html2text|IsRoleMatched|IsInRange|Left|Right|isStrMatch|ValidateAll|dsFilter|round|InvokeLogicMethod";
	/**
	 * This matches anywhere in the string and is only tested after the select/update/delete check.
	 */
	final static Pattern caseExpress = Pattern.compile("case\\s+[\\s\\S]*when\\s+[\\s\\S]+end.*", Pattern.CASE_INSENSITIVE);
	final static Pattern dateExpress = Pattern.compile(
			"^\\s*(?<year>(?<y>\\d{4})([/-]|年)?(?<m>\\d{1,2})([/-]|月)?(?<d>\\d{1,2})[日]?)?\\s*(?<time>(?<h>\\d{1,2})([:]|时)(?<mi>\\d{1,2})([:]|分)(?<s>\\d{1,2})[秒]?)?\\s*$");
	final static Pattern selectSqlPattern = Pattern.compile("^[\\s(]*(select|delete|update) [\\s\\S]+( from [\\s\\S]+)?", Pattern.CASE_INSENSITIVE);
	/**
	 * check the string is GUID
	 */
	final static Pattern guidPattern = Pattern.compile("^\\s*[a-fA-F0-9]{7,9}-?[a-fA-F0-9]{2,5}-?[a-fA-F0-9]{2,5}-?[a-fA-F0-9]{2,5}-?[a-fA-F0-9]{8,24}\\s*$");
	/**
	 * Check the string with simple format XXXXX(aaa,bbb)
	 */
	final static Pattern simpleFunPattern = Pattern.compile("^\\s*(" + simpleFun + ")\\([^)]*\\)\\s*$", Pattern.CASE_INSENSITIVE);
	/**
	 * These are the return codes of getExpressType; the checks below run in a fixed priority
	 * order.
	 */
	public final static int ExpType_null = 0;// 空字符串
	public final static int ExpType_Const = 1;
	public final static int ExpType_ConstString = 2;// 窗加字符串的表达式:不需要转换
	public final static int ExpType_ConstStringWithRep = 3;// 可以替换@@后的 看
	public final static int ExpType_ConstNumber = 4;// 数值字符串：不需要转换
	public final static int ExpType_ConstDate= 5;// 日期时间字符串
	public final static int ExpType_SimpleExpress = 6;// 简单字符串表达式@@XXX@@
	public final static int ExpType_CompExpress = 7;// 复杂的Sql表达式 不支持Case When
	public final static int ExpType_Sql = 8;// select update delete sql expression, 不支持Case When
	public final static int ExpType_KeyValue = 9; // Key:value expression, such as "aaa','bbb" mapping as "aaa"="bbb", remove first and last ' char.
	public final static int ExpType_CaseExpress = 10;// Case .. When 属于语法 不属于Select，属于 ExpType_Sql
	
	public final static int ExpTypeSupport_SampleExpress = 0x01;  // is sample expression, eg:   'a,b' or 'Abcc' or a
	public final static int ExpTypeSupport_KVExpress = 0x02;  // is support KV expression, eg:   'a,b' or 'Abcc' or a      
	
	public final static boolean isEmpty(String value)
	{
		 return value == null || value.isEmpty();
	}
	
	/**
	 * Indicate whether the specified string is null, an Empty string or only whitespace.
	 * @param value
	 * @return
	 */
	 public final static boolean isEmptyOrBlank(String value)
	 {
		 if(value == null || value.isEmpty()) return true;
		 for(int i = 0, len = value.length(); i < len; i++) {
			 char c = value.charAt(i);
			 if(!Character.isWhitespace(c)) return false;
		 }
		 return true;
	 }
	 
	 /**
	  * trim the whitespace at start and end of the value, the char c is currently not used.
	  * @param value    the input data
	  * @param c        the input char
	  * @return         the trim result.maybe the same as the input
	  */
	 public static String trimStartAndEnd(String value, char c) 
	 {
	      if (value == null) return value;
	      value = value.trim();
	      int startIndex = 0;

	      return value;
	 }
	 
	 public static String trimPrefix(String value) {
		 return trimPrefix(value,  "'") ;
	 }
	 /***
	  * trim the special prefix and suffix. such as  xxxbbbxxx, trimPrefix(value, xxx), result bbb
	  * @param value    the input data
	  * @param prefix    the input 
	  * @return         the trim result.maybe the same as the input
	  */
	 public static String trimPrefix(String value, String prefix) 
	 {
		 if(prefix == null || prefix.isEmpty()) return value;
		 int len = prefix.length();
		 // The length is checked before trim, so surrounding whitespace counts toward the minimum
		 // of twice the prefix length.
		 if(value.length() < len * 2) return value;
		 String val = value.trim();
		 if(val.startsWith(prefix) && val.endsWith(prefix)) 
		 {
			 // Removes a single prefix and a single suffix; "'ab'" with prefix "'" gives ab.
			 return val.substring(len, val.length() - len);
		 }
		 return val;
	 }

	 /**
	  * Check the specified string if is select sql expression
	  * @param value  the input
	  * @return true\false
	  */
	 public static boolean isSelectSql(String value) 
	 {
		 if(isEmptyOrBlank(value)) return false;
		 // find() makes a keyword anywhere in the text match, for example "xselect a".
		 return selectSqlPattern.matcher(value).find();
	 }

	/**
	 * when then 中的 GUID 值加上 ''
	 */
	public static String ReNormalCaseWhen(String str){
		if(isEmpty(str))
			return str;
		
		Matcher m = patternCaseWhen.matcher(str);
		String newValue = str;
		
		String id;
		String elsev;
		while(m.find()) {
			id = m.group("then");
			elsev = m.group("else");

			// then的值没有'并且有=> 则添加
			if(guidPattern.matcher(id).matches()  && !NULL_VALUE.equalsIgnoreCase(id) && !cn.fenrovex.agp.platform.utils.StringUtils.isBlank(id) && id.indexOf("'") < 0 && id.length() >= 10) {
				// Every unquoted occurrence of the token in the whole string is quoted, not only
				// this THEN branch.
				newValue = quoteUnquoted(newValue, id);
			}
			// else的值没有'并且有值，则添加
			if(elsev != null && guidPattern.matcher(elsev).matches() &&!NULL_VALUE.equalsIgnoreCase(elsev) && !cn.fenrovex.agp.platform.utils.StringUtils.isBlank(elsev) && elsev.indexOf("'") < 0 && elsev.length() >= 10) {
				newValue = quoteUnquoted(newValue, elsev);
			}
			
			// Scanning stops at the first match that has an ELSE branch.
			if(!cn.fenrovex.agp.platform.utils.StringUtils.isBlank(elsev)) {
				break;
			}
		}
		return newValue;
	}

	/** Puts quotes around every occurrence of token in text that has none on either side. */
	private static String quoteUnquoted(String text, String token) {
		return text.replaceAll("(?<!')" + Pattern.quote(token) + "(?!')", Matcher.quoteReplacement("'" + token + "'"));
	}

	/**
	 * 判断根据实际的表达式和值 来确定ExpressType
	 * @param exp
	 *            输入的表达式
	 * @param outValue
	 *            输出解析后的值
	 * @return
	 */
	public static int getExpressType(String exp, RefObject outValue) 
	{
		return getExpressType(exp, 0, outValue);
	}
	
	public static int getExpressType(String exp, int supportFlag, RefObject outValue) 
	{
		// A null expression counts as a constant and also sets outValue to null.
		if (exp == null)
		{
			if (outValue != null)
				outValue.setArgValue(null);
			return ExpType_Const;
		}
		if (isEmptyOrBlank(exp)) //空字符串
		{
			if (outValue != null)
				outValue.setArgValue(exp);
			return ExpType_ConstString;
		}
		// Quoted literals are tested first, so text inside quotes is never parsed as SQL; group 1
		// keeps doubled quotes as they are.
		Matcher m = simpleString.matcher(exp); 
		if (m.find())// 是字符串
		{
			String v = m.group(1);// 取得字符串的内容
			if (outValue != null)
				outValue.setArgValue(v);
			if (exp.indexOf("@@") >= 0) {
				return ExpType_ConstStringWithRep;
			}
			return ExpType_ConstString;
		}

		m = simplePrecentString.matcher(exp);// 1,2,3 或者1%,2,3,4,5,
		if (m.find()) {// 是字符串
			if (outValue != null)
				outValue.setArgValue(m.group());
			return ExpType_ConstString;
		}
		// 取GUID
		if(exp.length() > 20) {
			m = guidPattern.matcher(exp);
			if(m.find()) {
				if (outValue != null)
					outValue.setArgValue(exp.trim());
				return ExpType_ConstString;
			}
		}
		m = numExpress.matcher(exp); // is a number value
		if (m.find()) {
			String v = m.group(1);// 取得 数字的内容
			if (outValue != null)
				outValue.setArgValue(v);
			return ExpType_ConstNumber;
		}
		// Single non-numeric characters are taken as literal strings before any pattern or parser
		// check.
		if (exp.length() <= 1) // 只有一个字符，直接是字符串
		{
			if (outValue != null)
				outValue.setArgValue(exp);
			return ExpType_ConstString;
		}

		m = simpleExpress.matcher(exp);
		if (m.find())// 是简单表达式
		{
			if (outValue != null)
				outValue.setArgValue(exp);
			return ExpType_SimpleExpress;
		}
		m = selectSqlPattern.matcher(exp);
		if (m.find())// 是sql select
		{
			if (outValue != null)
				outValue.setArgValue(exp);
			// selectSqlPattern only takes text that starts with the keyword, so a CASE expression
			// holding a query goes on to the case branch; a leading "case " is also sorted out here.
			if(exp.toLowerCase().trim().startsWith("case ")) return ExpType_CaseExpress;
			return ExpType_Sql;
		}
		m = caseExpress.matcher(exp);
		// Text wrapped in angle brackets is kept out of the case branch.
		if (m.find() && !exp.startsWith("<") && !exp.endsWith(">"))// 是case表达式
		{
			if (outValue != null)
				outValue.setArgValue(exp);
			String lower = exp.toLowerCase().trim();
			if(lower.startsWith("select ") || lower.startsWith("update ") || lower.startsWith("delete ")) {
				return ExpType_Sql;
			}
			return ExpType_CaseExpress;
		}
		// 常用的日期时间格式 2010-01-01 12:12:12
		m = dateExpress.matcher(exp);
		if (m.find())// 是日期时间
		{
			if (outValue != null) {
				String year = m.group("y");
				String month = m.group("m");
				String day = m.group("d");

				String hour = m.group("h");
				String minute = m.group("mi");
				String second = m.group("s");
				boolean hasDate = !StringUtils.isEmptyOrBlank(year);
				boolean hasTime = !StringUtils.isEmptyOrBlank(hour);
				
				if (hasDate && hasTime) 
				{
					// Date parts are copied without zero padding; for example 2010年1月2日 gives
					// '2010-1-2'.
					outValue.setArgValue(String.format("'%s-%s-%s %s:%s:%s'", year, month, day, hour, minute, second));
				} 
				else if(hasDate) 
				{
					outValue.setArgValue(String.format("'%s-%s-%s'", year, month, day));
				}
				else if(hasTime) 
				{
					outValue.setArgValue(String.format("'%s:%s:%s'", hour, minute, second));
				}
				else
				{
					outValue.setArgValue(NULL_VALUE);
				}
			}
			return ExpType_ConstDate;
		}
		
		// hasV decides whether a fallback constant still needs @@ substitution.
		boolean hasV = exp.indexOf("@@") >= 0;
		// 包含 了简单的方法，直接用Jsql parse
		m =simpleFunPattern.matcher(exp);
		if (m.find()) // 简单的方法Pattern
		{
			try
			{
				// The parse only validates the text; on failure, detection falls through to the
				// later checks.
				CCJSqlParserUtil.parseExpression(exp, false);
				if (outValue != null) {
					outValue.setArgValue(exp);
				}
				return ExpType_CompExpress;
			} catch (JSQLParserException e1) // ignore jsql exception
			{
			}
		}
		
		// 需要支持KV类型检测一次
		if((supportFlag & ExpTypeSupport_KVExpress) == ExpTypeSupport_KVExpress)
		{
			m = simpleKVExpress.matcher(exp);
			if(m.find()) {
				if(!simpleKVExpress.matcher(m.group("k")).find() && !simpleKVExpress.matcher(m.group("v")).find()) {
					String k = trimPrefix(m.group("k"));
					String v = trimPrefix(m.group("v"));
					
					if(outValue != null) {
						outValue.setArgValue(new String[]{k, v});
					}
					return ExpType_KeyValue;
				}
			}
		}
		try {
			Expression express =  null;
			try{
				// GUID values in CASE branches are quoted before parsing; the condition parser is
				// tried first, then the plain expression parser.
				express = CCJSqlParserUtil.parseCondExpression(ReNormalCaseWhen(exp), false);
			}catch (Exception e) {
				express = CCJSqlParserUtil.parseExpression(ReNormalCaseWhen(exp), false);
			}

			// A bare column falls out of the chain and reaches the final return, so its type
			// depends only on hasV.
			if (express instanceof Column) // 如果是列对象，可能是正确的表达式
			{
				if (outValue != null) // 如果是列对象，认为合法，不翻译成常字字串
					outValue.setArgValue(exp);
			} else if (express instanceof HexValue) {
				if (outValue != null) {
					outValue.setArgValue(exp);
				}
				return hasV ? ExpType_ConstStringWithRep : ExpType_ConstString;
			} else {
				TraversalVisitorExpContext expContext = new TraversalVisitorExpContext();
				// The visitor marks the expression invalid if it uses an unsupported function,
				// at any depth, or, in sample mode, disallowed node types, checked from the root.
				express.accept(TraversalVisitorExp.Instance, expContext);
				expContext.isSampleExpress = ((supportFlag & ExpTypeSupport_SampleExpress)== ExpTypeSupport_SampleExpress) ;
				TraversalVisitorExp.Instance.postVisit(express, expContext);
				if (!expContext.isInvalid) {
					if (outValue != null) {
						outValue.setArgValue(exp);
					}
					return ExpType_CompExpress;
				}
				else
				{
					if (outValue != null)
						outValue.setArgValue(exp);
					return hasV ? ExpType_ConstStringWithRep : ExpType_ConstString;
				}

			}

		} catch (JSQLParserException e) {
			if (outValue != null)
				outValue.setArgValue(exp);
			return hasV ? ExpType_ConstStringWithRep : ExpType_ConstString;
		} catch (Exception e) {
			if (outValue != null)
				outValue.setArgValue(exp);
			return hasV ? ExpType_ConstStringWithRep : ExpType_ConstString;
		}
		return hasV ? ExpType_ConstStringWithRep : ExpType_ConstString;
	}

	static class TraversalVisitorExpContext extends VisitorContext
	{
		/**
		 * 是否是非法的
		 */
		public boolean isInvalid;
		/**
		 * 简单的表达式
		 */
		public boolean isSampleExpress;
	}

	static class TraversalVisitorExp extends TraversalVisitor<TraversalVisitorExpContext>
	{
		public static final TraversalVisitorExp Instance = new TraversalVisitorExp();
		static final HashSet<Class> allowClass = new HashSet<Class>();
		static
		{
			allowClass.add(Function.class);
			allowClass.add(InExpression.class);
			
		}
		@Override
		public void preVisit(ExpressNode expressNode, TraversalVisitorExpContext context) {
			
		}
		private boolean isFunOrParamNode(ExpressNode node)
		{
			if(node instanceof UserVariableBind) return true;
			if(node instanceof Function) return true;
			if(node instanceof ValueNodeExpress) return true;
			return false;
		}
		@Override
		public void postVisit(ExpressNode expressNode, TraversalVisitorExpContext context) 
		{
			if(expressNode instanceof Function)
			{
				// Function names are checked against supFun without regard to case; any unknown
				// function makes the whole expression a constant.
				if(!supFun.containsKey(((Function) expressNode).getName())) 
				{
					context.isInvalid = true;
				}
				return;
			}
			if(context.isSampleExpress) 
			{
				if(expressNode instanceof BinaryExpression) 
				{
					BinaryExpression exp = (BinaryExpression) expressNode;
					if(isNodeInValid(exp.getLeftExpression()) || isNodeInValid(exp.getRightExpression()))   context.isInvalid = true;
				}
				else if (!(expressNode instanceof ValueNodeExpress) && !allowClass.contains(expressNode.getClass())) 
				{
					context.isInvalid = true;
				}
			}
		}
		private boolean isNodeInValid(ExpressNode node)
		{
			if(node instanceof BinaryExpression) 
			{
				BinaryExpression exp = (BinaryExpression) node;
				return isNodeInValid(exp.getLeftExpression()) || isNodeInValid(exp.getRightExpression());
			}
			else if (!(node instanceof ValueNodeExpress) && !allowClass.contains(node.getClass())) 
			{
				return true;
			}
			// A leaf value is valid only if it is a bound variable, a function or a value node.
			return !isFunOrParamNode(node);
		}
	}
}
