/*
 * Generates a code value for a saved record of a data-dictionary resource and writes it back to
 * the record. The public handle looks up the resource's dictionary and selects columns that need a
 * code. For each one whose entity value is blank, it expands a template such as
 * @@sysDATE@@@@SeqNum('1=1',4)@@. Each @@…@@ placeholder goes to parseExpress, which resolves a
 * date, foreign-key lookup, next sequence number, null fallback, column default expression or
 * argument property, recursing through parseValue and parseParam for nested placeholders. The
 * expanded text is stored with an UPDATE keyed on the record's key column.
 */
package cn.fenrovex.agp.module.datasource.policyHandler;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.IResDictField;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.repository.core.OperatorArg;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.Assert;

//获得编号
public class CreateCodeHandler {
    /**
     * The captured field must start with a letter, digit, underscore or an ideograph in the listed
     * Unicode range, and may then hold dots, commas, equals signs, semicolons, quotes, hyphens,
     * spaces and parentheses, so a whole call like SeqNum('1=1',4) fits in one placeholder.
     */
    final static String regExpress = "@@\\s*(?<field>[a-zA-Z_0-9\u4e00-\u9FA5][a-zA-Z_0-9\u4e00-\u9FA5.,=;'\\- \\(\\)]*\\s*)@@";
    /**
     * Captures the text between two single quotes when that text contains no quote itself.
     */
    final static String strRegExpress = "'(?<field>((?!').)*)'";

    final static Pattern pattern = Pattern.compile(regExpress);
    final static Pattern strpattern = Pattern.compile(strRegExpress);

    /**
     * A column is processed if it is the dictionary's code column or has a non-empty code
     * template. Only the last processed column's result is returned, and the result is null when
     * no column qualifies.
     */
    public Object handle(cn.fenrovex.agp.repository.core.OperatorArg arg) throws Exception {
        System.out.println(arg);
        IResDataDict dict = cn.fenrovex.agp.service.model.datasource.ResDataDict.getResDataDict(arg.getResId());
        Assert.notNull(dict, "未找到资源:" + arg.getResId());
        Object obj = null;
        String codeField = dict.getCodeColumnField();
        for (IColumnInfo field : dict.getColumns()) {
            // The code column is handled even without its own template, because the private handle
            // then falls back to a request parameter or the default template.
            if (codeField == null || !field.getColumnName().equals(codeField)) {
                if (StringUtils.isEmpty(((IResDictField) field).getCodetmplstr()))
                    continue;
            }
            obj = handle(arg, dict, (IResDictField) field);
        }
        return obj;
    }

    /**
     * Returns null when the entity already holds a non-blank code. The template comes from the
     * PAM_CODETEMPSTR request parameter, then the column's template, then a default. A template of
     * EMPTY in any case skips the column. Otherwise the method returns the update result.
     */
    private Object handle(OperatorArg arg, IResDataDict dict, IResDictField codeField) throws Exception {
        RefObject<String> code = new RefObject<>();
        if (PropertyValueHelper.getValue(arg.getEntity(), codeField.getColumnName(), code)) {
            if (!StringUtils.isBlank(code.getArgValue()))
                return null;
        }
        String codeTempStr = getParam(arg, "PAM_CODETEMPSTR");
        if (StringUtils.isEmpty(codeTempStr)) {
            codeTempStr = codeField.getCodetmplstr();
        }
        if ("EMPTY".equalsIgnoreCase(codeTempStr))
            return null;
        if (StringUtils.isEmpty(codeTempStr)) {
            RefObject<String> vref = new RefObject<>();
            // When the argument carries this column with a non-null value, 1 is returned and
            // nothing is written. Otherwise the default template of date plus a 4-digit sequence
            // is used.
            if (PropertyValueHelper.getValue(arg.getArgument(), codeField.getColumnName(), vref)) {
                if (vref.argValue != null) {
                    return 1;
                }
                codeTempStr = "@@sysDATE@@@@SeqNum('1=1',4)@@";
            } else {
                codeTempStr = "@@sysDATE@@@@SeqNum('1=1',4)@@";
            }
        }

        // result keeps the unmasked template, so replacements below must use field text with its
        // quoted literals restored.
        String result = codeTempStr;
        String dbName = getParam(arg, "PAM_DBNAME");
        dbName = dbName == null ? null : dbName;
        cn.fenrovex.agp.platform.core.db.IDB db = cn.fenrovex.agp.service.core.DBService.createDB(dbName);
        Matcher matcher;
        Map<String, String> strParams = new HashMap<>();
        matcher = strpattern.matcher(codeTempStr);
        //正则匹配
        while (matcher.find()) {
            String field = matcher.group("field");
            if (field != null && !field.isEmpty()) {
                strParams.put(field, GeneralUtil.UUID());
                codeTempStr = codeTempStr.replace(field, strParams.get(field));
            }
        }
        // Matching runs on the masked text. Each UUID is swapped back so that, for example,
        // SeqNum('1=1',4) is parsed and replaced exactly as written in result.
        matcher = pattern.matcher(codeTempStr);
        //正则匹配
        while (matcher.find()) {
            String field = matcher.group("field");
            for (Map.Entry<String, String> en : strParams.entrySet()) {
                field = field.replace(en.getValue(), en.getKey());
            }
            Object value = parseExpress(field, arg, dict, codeField, db);
            // An unresolved placeholder becomes an empty string and drops out of the code.
            if (value == null)
                value = "";
            result = result.replace("@@" + field + "@@", value.toString());
        }

        // Both the new code and the key are bound as parameters named after their columns. The key
        // value is read from the entity, not the argument.
        String updateSql = String.format("update %s set %s=%s where %s=%s", dict.getStorageName(), codeField.getColumnName(),
                db.buildParamHolder(codeField.getColumnName()),
                dict.getKeyColumnName(), db.buildParamHolder(dict.getKeyColumnName()));
        RefObject<String> value = new RefObject<>();
        PropertyValueHelper.getValue(arg.getEntity(), dict.getKeyColumnName(), value);
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put(codeField.getColumnName(), result);
        params.put(dict.getKeyColumnName(), value.argValue);
        return db.executeUpdate(updateSql, params);
    }

    /**
     * Dispatches on a case-insensitive prefix: FKVALUE, SEQNUM and ISNULL are functions. sysdate
     * gives today as yyyyMMdd, for example 20240105. Any other text is a column name or an
     * argument property.
     */
    private Object parseExpress(String exp, OperatorArg arg, IResDataDict dict, IResDictField codeField, cn.fenrovex.agp.platform.core.db.IDB db) throws Exception {
        RefObject<String> value = new RefObject<>();
        if (StringUtils.equalsIgnoreCase(exp, "sysdate")) {
            return cn.fenrovex.agp.platform.utils.DateUtil.formatDate(new java.util.Date(), "yyyyMMdd");
        }
        if (exp.toUpperCase().startsWith("FKVALUE")) {
            // FKVALUE(refField, refResId, selField) splits its arguments on commas and strips
            // quotes. It selects selField from the referenced resource where that resource's key
            // equals the argument's refField value, and returns the result as a string.
            String[] args = exp.substring(exp.indexOf("(") + 1, exp.lastIndexOf(")")).split(",");
            String refField = normal(args[0].toString().trim());
            String refResId = normal(args[1].toString().trim());
            String selField = normal(args[2].toString().trim());
            //externalDict
            IResDataDict refdict = cn.fenrovex.agp.service.model.datasource.ResDataDict.getResDataDict(refResId, true);
            String sql = String.format("select %1$s from %2$s where %3$s = %4$s", selField,
                    refdict.getStorageName(), refdict.getKeyColumnName(),
                    db.buildParamHolder(refField));
            java.util.Map<String, Object> params = new java.util.HashMap<>();
            PropertyValueHelper.getValue(arg.getArgument(), refField, value);
            params.put(refField, value.argValue);
            Object obj = db.executeScalar(sql, params);
            return cn.fenrovex.agp.platform.utils.Convert.toString(obj);
        } else if (exp.toUpperCase().startsWith("SEQNUM")) {
            // For SeqNum('1=1',4), the where text runs up to the last comma and gives 1=1, and the
            // length after it gives 4. Placeholders in where become quoted SQL literals, while
            // those in the length are inserted as plain text.
            String where = normal(exp.substring(exp.indexOf("(") + 1, exp.lastIndexOf(",")).trim());
            where = parseParam(where, arg, dict, codeField, db);
            String lenText = normal(exp.substring(exp.lastIndexOf(",") + 1, exp.lastIndexOf(")")).trim());
            lenText = parseValue(lenText, arg, dict, codeField, db);
            int len = Convert.toInt(lenText);
            String codeColumn = codeField.getColumnName();
            //获取全局最大Code
            String sql = getSeqnumSql(db, codeColumn, len, dict.getStorageName(), where);
            java.util.Map<String, Object> params = new java.util.HashMap<>();
            // The key column is bound as a parameter, so a where clause may refer to it by its
            // placeholder.
            PropertyValueHelper.getValue(arg.getArgument(), dict.getKeyColumnName(), value);
            params.put(dict.getKeyColumnName(), value.argValue);
            Object obj = db.executeScalar(sql, params);

            // If max+1 is 42 and len is 4, the result is 0042. If no row matches, max is null and
            // the code starts at 0001.
            if (obj != null) {
                return String.format("%0" + len + "d", Convert.toLong(obj));
            } else {
                return String.format("%0" + len + "d", 1);
            }
        } else if (exp.toUpperCase().startsWith("ISNULL")) {
            // Both parts go through parseValue, which writes a null placeholder as the text null.
            // For example, ISNULL(@@code@@,'X') with no code property yields X.
            String primary = normal(exp.substring(exp.indexOf("(") + 1, exp.lastIndexOf(",")).trim());
            String fallback = normal(exp.substring(exp.lastIndexOf(",") + 1, exp.lastIndexOf(")")).trim());
            primary = parseValue(primary, arg, dict, codeField, db);
            fallback = parseValue(fallback, arg, dict, codeField, db);
            if (primary != null && !primary.toString().equals("null"))
                return primary;
            return fallback;
        } else {
            //处理列定义好的 表达式
            IResDictField field = dict.getColumn(exp);
            if (field != null && field.getDefaultValue() != null && field.getDefaultValue().toString().contains("@@")) {
                String vexp = field.getDefaultValue().toString();
                vexp = parseParam(vexp, arg, dict, codeField, db);
                RefObject vref = new RefObject();
                if (ExpressHelper.calculateExpress(vexp, vref, new Object[]{arg.getArgument()})) {
                    return vref.argValue;
                } else {
                    throw new AppException("表达式配置有误:" + exp);
                }
            }
            // Otherwise the text is read as a property of the argument. The result is null if that
            // property is not found.
            boolean f = PropertyValueHelper.getValue(arg.getArgument(), exp, value);
            if (f)
                return value.argValue;
        }
        return null;
    }

    static Pattern patternWord = Pattern.compile("^\\s*[a-zA-Z0-9_@]+\\s*$");

    /**
     * True when the whole string, apart from surrounding whitespace, is letters, digits,
     * underscores or @. False for null.
     */
    public static boolean isWord(String exp) {
        if (exp == null)
            return false;
        return patternWord.matcher(exp).find();
    }

    /**
     * Builds select max(<numeric tail>)+1 from table where <where>, with 1=1 when where is empty.
     * On SQL Server and MySQL, an extra condition keeps only rows whose last len characters are
     * numeric.
     */
    private String getSeqnumSql(cn.fenrovex.agp.platform.core.db.IDB db, String column, int len, String table, String where) {
        String field = String.format(getSEQNUMFromat(db), column, len);
        String sql = "select max(%s)+1 from %s where %s";
        if (db.getDbType().toLowerCase().contains("sqlserver")) {
            sql = sql + String.format(" and 1 = ISNUMERIC(RIGHT(%1$s,%2$d))", column, len);
        } else if (db.getDbType().toLowerCase().contains("mysql")) {
            sql = sql + String.format(" and 0 = (RIGHT(%1$s,%2$d) REGEXP '[^0-9.]')", column, len);
        }
        return String.format(sql, field, table, StringUtils.isEmpty(where) ? "1=1" : where);
    }

    /**
     * Picks an expression that turns the last len characters of the column into a number, by
     * searching the database type name. Unrecognised types use the SQL Server form.
     */
    private String getSEQNUMFromat(cn.fenrovex.agp.platform.core.db.IDB db) {
        if (db.getDbType().toLowerCase().contains("oracle")) {
            return "to_number(translate(substr(%1$s,length(%1$s)-%2$d+1),'0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_()*','0123456789'))";
        } else if (db.getDbType().toLowerCase().contains("sqlserver")) {
            return "convert(int,RIGHT(%1$s,%2$d))";
        } else if (db.getDbType().toLowerCase().contains("mysql")) {
            return "convert(RIGHT(%1$s,%2$d),SIGNED)";
        } else if (db.getDbType().toLowerCase().contains("postgresql")) {
            return "to_number(substr(%1$s,length(%1$s)-%2$d+1),'999999999999')";
        } else {
            return "convert(int,RIGHT(%1$s,%2$d))";
        }
    }

    /**
     * null becomes an empty string. A trimmed value starting with a quote has quote characters
     * removed from both ends, so '1=1' becomes 1=1.
     */
    static String normal(String value) {
        if (value == null) {
            return "";
        }
        value = value.trim();
        if (value.startsWith("'")) {
            value = StringUtils.trimStart(value, '\'');
            value = StringUtils.trimEnd(value, '\'');
        }
        return value;
    }


    /**
     * Replaces placeholders with raw text, and writes null results as the word null without
     * quoting. This is used where the outcome is compared or converted rather than embedded in
     * SQL.
     */
    private String parseValue(String param, OperatorArg arg, IResDataDict dict, IResDictField codeField, IDB db) throws Exception {
        Matcher matcher = pattern.matcher(param);
        //正则匹配
        while (matcher.find()) {
            String field = matcher.group("field");
            Object value = parseExpress(field, arg, dict, codeField, db);
            param = param.replace("@@" + field + "@@", value == null ? "null" : value.toString());
        }
        return param;
    }

    /**
     * Like parseValue, but each value is rendered as an SQL literal through toSafe, for where
     * clauses and default expressions.
     */
    private String parseParam(String param, OperatorArg arg, IResDataDict dict, IResDictField codeField, IDB db) throws Exception {
        Matcher matcher = pattern.matcher(param);
        //正则匹配
        while (matcher.find()) {
            String field = matcher.group("field");
            Object value = parseExpress(field, arg, dict, codeField, db);
            param = param.replace("@@" + field + "@@", toSafe(value));
        }
        return param;
    }

    /**
     * null becomes null and numbers stay bare. Text that is already quoted keeps its outer quotes
     * and has inner quotes doubled. Other text is wrapped, so O'Brien becomes 'O''Brien'.
     */
    private String toSafe(Object value) {
        if (value == null)
            return "null";
        if (cn.fenrovex.agp.platform.utils.Convert.isNum(value))
            return value.toString();
        String text = value.toString();
        if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'"))
            return "'" + escapeQuotes(text.substring(1, text.length() - 1)) + "'";
        return "'" + escapeQuotes(text) + "'";
    }

    private String escapeQuotes(String text) {
        return text.replace("'", "''");
    }


    /**
     * Reads a named request parameter from the argument as a string.
     */
    private String getParam(OperatorArg arg, String key) {
        return Convert.toString(arg.get(key));
    }
}
