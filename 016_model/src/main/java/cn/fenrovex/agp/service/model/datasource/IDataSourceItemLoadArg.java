/*
 * Declares how a load argument supplies the parts of a query: the field list, ORDER BY, GROUP BY
 * and filter clauses. Each method takes a StringBuilder and returns one, and the field SQL is
 * passed alongside so that later clauses can use it. getOpType defaults to null. The static
 * toFieldMap splits a comma-separated field list into a map from output name to expression. It
 * tracks parentheses, so commas and spaces inside a function call stay part of one expression.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.db.IDB;

import java.util.Map;
import java.util.Stack;

/**
 * <p> 文件描述: 数据加载条件接口。</p>
 */
public interface IDataSourceItemLoadArg {
    /// 字段操作类型
    default String getOpType() {
        return null;
    }

    /// <summary>
    /// 获取字段SQL
    /// </summary>
    /// <param name="db">数据库操作</param>
    /// <param name="resInfo">资源配置信息</param>
    /// <param name="fieldSql">逗号分隔的查询字段</param>
    StringBuilder getFieldSql(IDB db, IResDataDict resInfo, StringBuilder fieldSql);

    /// <summary>
    /// 获取排序子句
    /// </summary>
    /// <param name="orderBySql">逗号分隔的排序字段</param>
    StringBuilder getOrderBySql(StringBuilder orderBySql, StringBuilder fieldSql);

    /// <summary>
    /// 获取Group子句
    /// </summary>
    /// <param name="groupBySql">逗号分隔的分组字段</param>
    StringBuilder getGroupBySql(StringBuilder groupBySql, StringBuilder fieldSql);

    /// <summary>
    /// 获取筛选子句
    /// </summary>
    /// <param name="filterSql">筛选子句构建对象</param>
    StringBuilder getFiltersSql(StringBuilder filterSql, StringBuilder fieldSql, IColumnInfoOwner columnOwner);

    /// <summary>
    /// 获取筛选子句
    /// </summary>
    /// <param name="filterSql">筛选子句构建对象</param>
    /// <param name="filterPart">过滤节</param>
    StringBuilder getFilterSql(StringBuilder filterSql, StringBuilder fieldSql, IColumnInfoOwner columnOwner, FilterPart filterPart);

    /// <summary>
    /// 获取筛选子句
    /// </summary>
    /// <param name="filterSql">筛选子句构建对象</param>
    /// <param name="filterPart">过滤节</param>
    StringBuilder getFilterSql(StringBuilder filterSql, StringBuilder fieldSql, Map columnMap, FilterPart filterPart);

    /**
     * 将语句解析成字段Map对象，Map key=>name Value=>exp
     */
    public static Map<String, String> toFieldMap(StringBuilder fieldSql) {
        // Worked example for "a.ID id, SUM(x) total, NAME": the map gets id to a.ID, total to
        // SUM(x), and NAME to null, since a bare name has no separate expression.
        String sql = fieldSql.toString();
        Map<String, String> map = new CaseMap();
        char[] chars = sql.toCharArray();
        Stack<Character> stack = new Stack<>();
        StringBuilder temp = new StringBuilder();
        String exp = null;
        String name = null;
        for (int i = 0; i < chars.length; i++) {
            char cur = chars[i];
            // Parentheses are kept in the text, and the stack depth shows whether a comma or space
            // is at top level.
            if (cur == '(') {
                stack.push(cur);
                temp.append(cur);
                continue;
            }
            if (cur == ')') {
                if (stack.isEmpty()) {
                    throw new AppException("语法错误,缺失括号：" + sql);
                }
                stack.pop();
                temp.append(cur);
                // Closing the outermost parenthesis ends the expression, so SUM(x) becomes exp and
                // the alias is collected afterwards.
                if (stack.isEmpty()) {
                    exp = temp.toString().trim();//exp结束
                    temp.setLength(0);
                }
                continue;
            }
            if (cur == ' ') {
                // The first top-level space after non-blank text ends the expression. Later
                // spaces, spaces inside parentheses and spaces before any text are kept in temp.
                if (stack.isEmpty() && (exp == null) && (temp.toString().trim().length() > 0)) {
                    exp = temp.toString().trim();
                    temp.setLength(0);
                } else
                    temp.append(cur);
                continue;
            }
            if (cur == ',' && stack.isEmpty()) {
                name = !(temp.toString().trim().isEmpty()) ? temp.toString().trim() : exp;
                // Text that still holds an inner space is reported through printStackTrace and
                // left out of the map. For example, "x AS y" gives exp x and name "AS y".
                if (name.indexOf(" ") > -1)
                    new AppException("语法错误,存在多个空格：" + sql).printStackTrace();
                else
                    map.put(name, exp);
                temp.setLength(0);

                name = null;
                exp = null;
                continue;
            }
            temp.append(cur);
        }
        // The last item has no trailing comma, so it is stored here.
        if (temp.length() > 0) {
            name = !(temp.toString().trim().isEmpty()) ? temp.toString().trim() : exp;
            map.put(name, exp);
        }
        // Checked after the loop because an unclosed parenthesis only shows at the end; an
        // unmatched closing one has already thrown inside the loop.
        if (!stack.isEmpty()) {
            throw new AppException("语法错误,缺失括号：" + sql);
        }
        return map;
    }
}
