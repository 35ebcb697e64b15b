/*
 * Runs a configured SQL statement after expression substitution and always returns null. PAM_SQLID
 * names another parameter that holds the SQL text. ExpressHelper fills that text from the
 * argument, the source, this handler and the container, and blank text is skipped.
 */
package cn.fenrovex.agp.module.datasource.policyHandler;

import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.policy.PolicyHandlerBase;
import cn.fenrovex.agp.service.core.util.DbHelper;

import org.springframework.stereotype.Component;

@Component("ExecuteSQLcmd")
public class ExecuteSqlPolicyHandler extends PolicyHandlerBase
{
    public boolean isNeedRegisterResult() {
        return false;
    }


    public Object handle(Object arg) {
        //获取表达式
        String sqlId = getParam("PAM_SQLID");
        String sql = getParam(sqlId);

        RefObject<String> sqlRef = new RefObject<>(sql);
        ExpressHelper.replace(sql, sqlRef, new Object[]{
                arg,
                getSource(),
                this,
                getContainer()
        });

        sql = sqlRef.argValue;

        if (StringUtils.isBlank(sql)) {
            return null;
        }
        //获得数据库名称
        String dbname = getParam("PAM_DBNAME");


        //去除空格符和换行符;
        String sqlTrim = StringUtils.trimEnd(sql, new char[]{' ', ';', '\r', '\n'});
        // Trailing spaces, semicolons and line breaks are ignored only for this decision. Text
        // ending in END, such as BEGIN ... END;, runs as an anonymous block, and anything else
        // runs as an update. The untrimmed SQL is what gets executed.
        boolean isCode = StringUtils.endsWithIgnoreCase(sqlTrim, "END") || StringUtils.endsWithIgnoreCase(sqlTrim, "END;");

        if (isCode) {
            //执行语句块
            DbHelper.executeAnonymousProcedure(dbname, sql, null);
        } else {
            DbHelper.executeUpdate(dbname, sql, null);
        }

        return null;
    }
}
