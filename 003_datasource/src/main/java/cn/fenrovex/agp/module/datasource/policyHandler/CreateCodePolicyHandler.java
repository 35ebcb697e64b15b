/*
 * Builds a record's code from the template set on its code column, where each @@...@@ segment is
 * evaluated and replaced. handle writes the code back to the row; handleCode only returns it. Both
 * first mask single-quoted text in the template, then pass each segment to parseExpress, which
 * handles sysdate, FKVALUE, SEQNUM and ISNULL forms, column default-value expressions and plain
 * properties of the source. Nested segments are resolved recursively through parseValue, which
 * inserts raw text, or parseParam, which inserts SQL literals. SEQNUM numbers are read once from
 * the database as max+1 and then advanced in the static maxSeqNums map, which every call in the
 * process shares.
 */
package cn.fenrovex.agp.module.datasource.policyHandler;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.data.ColumnFlags;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.IResDictField;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.core.policy.PolicyHandlerBase;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * Registered as the "CreateCode" bean. getResId, getSource and getParam are inherited and supply
 * the resource id, the entity being saved and the policy parameters.
 */
@Component("CreateCode")
public class CreateCodePolicyHandler extends PolicyHandlerBase {
    /**
     * Matches one @@...@@ segment. The field group must start with a letter, digit, underscore or
     * CJK ideograph, and may then also hold . , = ; ' - spaces and parentheses. A character such
     * as > inside a segment therefore stops the match unless it sits in masked quotes.
     */
    final static String regExpress = "@@\\s*(?<field>[a-zA-Z_0-9\u4E00-\u9FA5][a-zA-Z_0-9\u4E00-\u9FA5.,=;'\\- \\(\\)]*\\s*)@@";
    /**
     * Matches a single-quoted run with no quote inside it; the field group is the text between the
     * quotes, e.g. '1=1' gives 1=1.
     */
    final static String strRegExpress = "'(?<field>((?!').)*)'";
    final static Pattern pattern = Pattern.compile(regExpress);
    final static Pattern strpattern = Pattern.compile(strRegExpress);
    /**
     * Holds the last sequence number issued per key, where a key combines app id, table, where
     * text and length text. It is static and concurrent, so all instances and threads share the
     * counters.
     */
    static Map<String, Long> maxSeqNums = new ConcurrentHashMap<>();

    /**
     * Returns null without writing when there is no code column, the source already holds a
     * non-blank code, or the template is EMPTY in any case. Otherwise it returns executeUpdate's
     * result for the row that matches the source's key value.
     */
    public Object handle(Object arg) throws Exception {
        System.out.println(arg);

        //获得资源对象
        IResDataDict dict = ResDataDict.getResDataDict(this.getResId());

        Assert.notNull(dict, "未找到资源:" + this.getResId());

        // The code column is looked up by the name dict.getCodeColumnField returns, while
        // handleCode and checkExist look it up by ColumnFlags.Code.
        IResDictField codeField = dict.getColumn(dict.getCodeColumnField());

        if (codeField == null) {
            return null;
        }
        // Generation is skipped when the source already carries a non-blank code, so an entered
        // code is not overwritten here.
        RefObject<String> code = new RefObject<>();
        //是否已经设置了编码
        if (PropertyValueHelper.getValue(getSource(), codeField.getColumnName(), code)
                && !StringUtils.isBlank(code.getArgValue())) {
            return null;
        }

        //获取编码表达式
        String codeTempStr = codeField.getCodetmplstr();
        if (StringUtils.equalsIgnoreCase("EMPTY", codeTempStr)) {
            return null;
        }
        if (StringUtils.isEmpty(codeTempStr)) {
            RefObject<String> vref = new RefObject<>();


            // Non-blank values have already returned above, so a non-null value here is blank;
            // then 1 is returned and nothing is written. Otherwise the default template yields the
            // yyyyMMdd date followed by a four-digit sequence counted over the whole table.
            if (PropertyValueHelper.getValue(getSource(), codeField.getColumnName(), vref)) {
                if (vref.argValue != null) {
                    return 1;
                }

                codeTempStr = "@@sysDATE@@@@SeqNum('1=1',4)@@";
            } else {
                codeTempStr = "@@sysDATE@@@@SeqNum('1=1',4)@@";
            }
        }


        // result keeps the unmasked template for the final replacements; codeTempStr below becomes
        // the masked copy used only for matching.
        String result = codeTempStr;
        String dbName = getParam("PAM_DBNAME");
        dbName = dbName == null ? null : dbName;
        // PAM_DBNAME chooses the connection; when the parameter is missing, null is passed to
        // DBService.createDB.
        IDB db = DBService.createDB(dbName);

        // Maps each quoted text to its placeholder, so the original text can be put back into a
        // segment before it is evaluated.
        Map<String, String> strParams = new HashMap<>();

        //将引号内的字符串暂时替换为占位符,避免干扰表达式解析
        Matcher matcher = strpattern.matcher(codeTempStr);
        // Masking keeps quoted arguments such as 'a>b' from breaking the segment pattern.
        // String.replace swaps every occurrence of the quoted text, not only the one inside the
        // quotes.
        while (matcher.find()) {
            final String field = matcher.group("field");
            if (field == null || field.isEmpty()) {
                continue;
            }

            strParams.put(field, GeneralUtil.UUID());
            codeTempStr = codeTempStr.replace(field, strParams.get(field));
        }
        matcher = pattern.matcher(codeTempStr);

        // Default template trace: the masked text is @@sysDATE@@@@SeqNum('P',4)@@, where P is the
        // placeholder. The loop finds sysDATE, then SeqNum('P',4), which the restore step turns
        // back into SeqNum('1=1',4).
        while (matcher.find()) {
            String field = matcher.group("field");
            // Restoring is needed so that "@@" + field + "@@" matches the unmasked result string
            // and parseExpress sees the real arguments.
            for (Map.Entry<String, String> en : strParams.entrySet()) {
                field = field.replace(en.getValue(), en.getKey());
            }
            Object value = parseExpress(field, arg, dict, db);
            // A segment with no value is removed, leaving nothing in its place.
            if (value == null) {
                value = "";
            }
            result = result.replace("@@" + field + "@@", value.toString());
        }

        //更新表达式
        String updateSql = String.format("update %s set %s=%s where %s=%s",
                dict.getStorageName(),
                codeField.getColumnName(),
                db.buildParamHolder(codeField.getColumnName()),
                dict.getKeyColumnName(),
                db.buildParamHolder(dict.getKeyColumnName())
        );


        // The key value from the source binds the where placeholder and the generated code binds
        // the set placeholder. Both are keyed by the same column names passed to buildParamHolder.
        RefObject<String> value = new RefObject<>();
        PropertyValueHelper.getValue(getSource(), dict.getKeyColumnName(), value);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put(codeField.getColumnName(), result);
        params.put(dict.getKeyColumnName(), value.argValue);
        return db.executeUpdate(updateSql, params);
    }

    /**
     * Builds the same code as handle but only returns it. It loads the dictionary with the extra
     * true argument, finds the code column by ColumnFlags.Code and does not skip when a code
     * already exists. When the template is empty, it returns the source's existing non-null code
     * as it stands.
     */
    public String handleCode(Object arg) throws Exception {

        //获得资源对象
        IResDataDict dict = ResDataDict.getResDataDict(this.getResId(), true);

        Assert.notNull(dict, "未找到資源:" + this.getResId());

        IResDictField codeField = dict.getColumn(ColumnFlags.Code);

        if (codeField == null) {
            return null;
        }

        //获取编码表达式
        String codeTempStr = codeField.getCodetmplstr();
        if (StringUtils.equalsIgnoreCase("EMPTY", codeTempStr)) {
            return null;
        }
        if (StringUtils.isEmpty(codeTempStr)) {
            RefObject<String> vref = new RefObject<>();


            if (PropertyValueHelper.getValue(getSource(), codeField.getColumnName(), vref)) {
                if (vref.argValue != null) {
                    return vref.argValue;
                }

                codeTempStr = "@@sysDATE@@@@SeqNum('1=1',4)@@";
            } else {
                codeTempStr = "@@sysDATE@@@@SeqNum('1=1',4)@@";
            }
        }


        String result = codeTempStr;
        String dbName = getParam("PAM_DBNAME");
        dbName = dbName == null ? null : dbName;
        IDB db = DBService.createDB(dbName);

        Map<String, String> strParams = new HashMap<>();

        //将引号内的字符串暂时替换为占位符,避免干扰表达式解析
        Matcher matcher = strpattern.matcher(codeTempStr);
        while (matcher.find()) {
            final String field = matcher.group("field");
            if (field == null || field.isEmpty()) {
                continue;
            }

            strParams.put(field, GeneralUtil.UUID());
            codeTempStr = codeTempStr.replace(field, strParams.get(field));
        }
        matcher = pattern.matcher(codeTempStr);

        while (matcher.find()) {
            String field = matcher.group("field");
            for (Map.Entry<String, String> en : strParams.entrySet()) {
                field = field.replace(en.getValue(), en.getKey());
            }
            Object value = parseExpress(field, arg, dict, db);
            if (value == null) {
                value = "";
            }
            result = result.replace("@@" + field + "@@", value.toString());
        }
        return result;
    }

    /**
     * 获取值
     *
     * @param exp
     * @param arg
     * @param dict
     */
    private Object parseExpress(String exp, Object arg, IResDataDict dict, IDB db) throws Exception {
        // Checks run in this order: sysdate, then the FKVALUE, SEQNUM and ISNULL prefixes (matched
        // ignoring case), then a column whose default value contains @@, then a plain property of
        // the source. If none applies, the result is null.
        RefObject<String> value = new RefObject<>();

        // sysdate must be the whole segment, in any case, and yields today as eight digits in
        // yyyyMMdd form.
        if (StringUtils.equalsIgnoreCase(exp, "sysdate")) {
            return DateUtil.formatDate(new Date(), "yyyyMMdd");
        }

        //FK
        if (exp.toUpperCase().startsWith("FKVALUE")) {
            // FKVALUE(refField, refResId, selField) needs at least three arguments. The text
            // between the first ( and the last ) is split on every comma, so a quoted argument
            // cannot contain a comma.
            String[] args = exp.substring(exp.indexOf("(") + 1, exp.lastIndexOf(")")).split(",");

            String refField = normal(args[0].toString().trim());
            String refResId = normal(args[1].toString().trim());
            String selField = normal(args[2].toString().trim());


            IResDataDict refdict = ResDataDict.getResDataDict(refResId, true);


            // Selects selField from the referenced resource's table where its key equals the
            // source's refField value; the first value returned is converted to a string.
            String sql = String.format("select %1$s from %2$s where %3$s = %4$s",
                    selField,
                    refdict.getStorageName(),
                    refdict.getKeyColumnName(),
                    db.buildParamHolder(refField)
            );

            Map<String, Object> params = new HashMap<>();
            PropertyValueHelper.getValue(getSource(), refField, value);
            params.put(refField, value.argValue);

            Object obj = db.executeScalar(sql, params);

            return Convert.toString(obj);
        }

        //通过seqnum
        if (exp.toUpperCase().startsWith("SEQNUM")) {
            // SEQNUM(where, len) splits at the last comma, so the where text may itself contain
            // commas. After the quotes are stripped, nested segments in it become SQL literals
            // through parseParam.
            String where = normal(exp.substring(exp.indexOf("(") + 1, exp.lastIndexOf(",")).trim());
            where = parseParam(where, arg, dict, db);

            // The length may itself be a segment; parseValue inserts its raw value and
            // Convert.toInt turns it into the pad width.
            String lenText = normal(exp.substring(exp.lastIndexOf(",") + 1, exp.lastIndexOf(")")).trim());
            lenText = parseValue(lenText, arg, dict, db);
            int len = Convert.toInt(lenText);

            // Example key: app A, table T, where 1=1 and length 4 give A_T_1=1_4. A length text of
            // 04 would make a separate counter even though the width is the same.
            String key = String.format("%s_%s_%s_%s", AppContext.getCurrentAppId(), dict.getStorageName(), where, lenText);

            Object obj = null;

            // computeIfPresent advances an existing counter in one step, so once a key is cached
            // the database is not queried for it again in this process. For example, a cached 12
            // yields 13, which len 4 formats as 0013. The counter advances on every call, whether
            // or not the code is saved.
            Long next = maxSeqNums.computeIfPresent(key, (k, v) -> v + 1);
            if (next != null) {
                return String.format("%0" + len + "d", next);
            }

            // First use of a key: read max+1 of the numeric suffix of the code column.
            String codeColumn = dict.getCodeColumnField();
            String sql = getSeqnumSql(db, codeColumn, len, dict.getStorageName(), where);


            Map<String, Object> params = new HashMap<>();
            PropertyValueHelper.getValue(getSource(), dict.getKeyColumnName(), value);
            params.put(dict.getKeyColumnName(), value.argValue);


            obj = db.executeScalar(sql, params);

            if (obj != null) {
                // merge stores the database value when the key is still absent. If another call
                // cached the key in the meantime, that counter is advanced by one instead, so
                // concurrent first calls get different numbers.
                Long seq = maxSeqNums.merge(key, Convert.toLong(obj), (o, n) -> o + 1);

                return String.format("%0" + len + "d", seq);
            }
            // When there are no rows or the max is null, the result is 1 (0001 for len 4). This
            // path does not fill the cache, so the next call queries the database again.
            return String.format("%0" + len + "d", 1);
        }

        //isnull表达式
        if (exp.toUpperCase().startsWith("ISNULL")) {
            // ISNULL(primary, fallback) splits at the first ( and the last comma. parseValue
            // renders a missing value as the text null, which is why that text also counts as
            // missing. For example, ISNULL(@@dept@@,'X') gives X when dept has no value.
            String primary = normal(exp.substring(exp.indexOf("(") + 1, exp.lastIndexOf(",")).trim());
            String fallback = normal(exp.substring(exp.lastIndexOf(",") + 1, exp.lastIndexOf(")")).trim());

            primary = parseValue(primary, arg, dict, db);
            fallback = parseValue(fallback, arg, dict, db);

            if (primary == null || primary.toString().equals("null")) {
                return fallback;
            }
            return primary;
        }


        //获得字段属性
        IResDictField field = dict.getColumn(exp);

        //是否字段
        if (field != null && field.getDefaultValue() != null && field.getDefaultValue().toString().contains("@@")) {
            // A column whose default value contains @@ is treated as an expression: its segments
            // become literals through parseParam, and ExpressHelper computes the result against
            // the source. A failed calculation raises AppException naming the segment.
            String vexp = field.getDefaultValue().toString();

            vexp = parseParam(vexp, arg, dict, db);

            RefObject vref = new RefObject();

            if (ExpressHelper.calculateExpress(vexp, vref, new Object[]{getSource()})) {
                return vref.argValue;
            } else {
                throw new AppException("表达式配置有误:" + exp);
            }
        }

        //从当前获得字段
        boolean f = PropertyValueHelper.getValue(getSource(), exp, value);
        // Otherwise the segment names a property of the source. A failed lookup returns null,
        // which callers turn into empty text or the word null.
        if (f) {

            return value.argValue;
        }

        return null;
    }

    /**
     * 去除''
     *
     * @param value
     * @return
     */
    static String normal(String value) {
        // Null becomes empty text. Quotes are stripped only when the trimmed value starts with
        // one, e.g. 'A01' gives A01, while abc' is left as it is.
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
     * Accepts text made only of letters, digits, underscores and @, with optional surrounding
     * whitespace; isWord gives false for null.
     */
    static Pattern patternWord = Pattern.compile("^\\s*[a-zA-Z0-9_@]+\\s*$");

    public static boolean isWord(String exp) {
        return (exp != null && patternWord.matcher(exp).find());
    }

    /**
     * 赋值
     *
     * @param param
     * @param arg
     * @param dict
     * @return
     */
    private String parseValue(String param, Object arg, IResDataDict dict, IDB db) throws Exception {
        //找到表达式中的参数
        Matcher matcher = pattern.matcher(param);
        // Replaces each segment with its raw value text, and a null value with the word null; e.g.
        // @@len@@ with len 6 becomes 6. Unlike parseParam, values are neither quoted nor escaped.
        while (matcher.find()) {
            final String field = matcher.group("field");

            Object value = parseExpress(field, arg, dict, db);
            param = param.replace("@@" + field + "@@", value == null ? "null" : value.toString());
        }

        return param;
    }

    /**
     * 获得表达式参数,需要转义
     *
     * @param param
     * @param arg
     * @param dict
     * @param db
     * @return
     */
    private String parseParam(String param, Object arg, IResDataDict dict, IDB db) throws Exception {
        //找到表达式中的参数
        Matcher matcher = pattern.matcher(param);
        // Works like parseValue, but each value passes through toSafe so the text can sit in a
        // where clause; e.g. name=@@name@@ with value a'b becomes name='a''b'.
        while (matcher.find()) {
            final String field = matcher.group("field");

            Object value = parseExpress(field, arg, dict, db);


            param = param.replace("@@" + field + "@@", toSafe(value));
        }

        return param;
    }

    /**
     * Null becomes a bare null, values that Convert.isNum accepts stay unquoted, and anything else
     * is wrapped in single quotes with inner quotes doubled.
     */
    private String toSafe(Object value) {
        if (value == null) {
            return "null";
        }
        if (Convert.isNum(value)) {
            return value.toString();
        }

        return "'" + value.toString().replace("'", "''") + "'";
    }

    /**
     * 获取snsql
     *
     * @param db
     * @param column
     * @param len
     * @param table
     * @param where
     */
    private String getSeqnumSql(IDB db, String column, int len, String table, String where) {

        // Example for SQL Server, column CODE, len 4, table T and blank where: select
        // max(convert(int,RIGHT(CODE,4)))+1 from T where  1=1  and 1 = ISNUMERIC(RIGHT(CODE,4)). A
        // code such as AB0012 counts as 12, giving 13.
        String field = String.format(getSEQNUMFromat(db), column, len);
        String sql = "select max(%s)+1 from %s where %s";

        // The SQL Server and MySQL filters are formatted with column and len first, leaving only
        // the three %s slots for the final format. They drop rows whose suffix is not numeric from
        // the max.
        if (db.getDbType().toLowerCase().contains("sqlserver")) {
            sql += String.format(" and 1 = ISNUMERIC(RIGHT(%1$s,%2$d))", column, len);
        } else if (db.getDbType().toLowerCase().contains("mysql")) {
            sql += String.format(" and 0 = (RIGHT(%1$s,%2$d) REGEXP '[^0-9.]')", column, len);
        }

        // A blank where becomes 1=1, so the appended and-filter still follows a valid condition.
        return String.format(sql, field, table, StringUtils.isBlank(where) ? " 1=1 " : where);
    }

    /**
     * seqnum 表达式
     *
     * @param db
     * @return
     */
    private String getSEQNUMFromat(IDB db) {

        // Returns a format with %1$s for the column and %2$d for the length, which turns the last
        // len characters into a number. The database is chosen by a substring of getDbType, and
        // the SQL Server form is the fallback. The Oracle form uses translate to keep only the
        // digits.
        if (db.getDbType().toLowerCase().contains("oracle")) {
            return "to_number(translate(substr(%1$s,length(%1$s)-%2$d+1),'0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_()[]*','0123456789'))";
        } else if (db.getDbType().toLowerCase().contains("sqlserver")) {
            return "convert(int,RIGHT(%1$s,%2$d))";
        } else if (db.getDbType().toLowerCase().contains("mysql")) {
            return "convert(RIGHT(%1$s,%2$d),UNSIGNED)";
        } else if (db.getDbType().toLowerCase().contains("postgresql")) {
            return "to_number(substr(%1$s,length(%1$s)-%2$d+1),'999999999999')";
        } else {
            return "convert(int,RIGHT(%1$s,%2$d))";
        }
    }

    /**
     * Always returns null, so checkExist passes null on when PAM_DBNAME is not set.
     */
    private String getDbName(String sourceName) {

        return null;
    }


    /**
     * 判断编码是否已经被使用了
     *
     * @param sourceName
     * @param code
     * @return
     */
    public boolean checkExist(String sourceName, String code) {

        //获得数据库名称
        String dbName = getParam("PAM_DBNAME");
        dbName = dbName == null ? getDbName(sourceName) : dbName;
        //获得数据库服务
        DBService dbService = ContextManager.find(DBService.class);

        // The dictionary and code column are found the same way as in handleCode.
        IResDataDict dict = ResDataDict.getResDataDict(this.getResId(), true);
        IResDictField codeField = dict.getColumn(ColumnFlags.Code);
        //拼装sql
        String safeCode = code == null ? null : code.replace("'", "''");
        // The code is inlined as a quoted literal with single quotes doubled; a null code is
        // formatted as the text null inside the quotes.
        String sql = String.format("select 1 from %s where %s = '%s'", dict.getStorageName(), codeField.getColumnName(), safeCode);
        //只需获得第一列即可
        Object obj = dbService.getSqlService().executeScalar(dbName, sql, null);
        // True only when the first column of the result converts to 1.
        return Convert.toInt(obj) == 1;
    }

}
