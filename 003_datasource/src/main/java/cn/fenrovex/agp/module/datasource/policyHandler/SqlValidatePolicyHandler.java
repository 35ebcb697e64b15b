/*
 * Validates data by running a configured query and throwing a RuntimeException when the query does
 * not report success. The SQL is fetched through the PAM_SQLID key, and its expressions are filled
 * from the argument, source and container. The query runs on the PAM_DBNAME connection, and
 * PAM_ERRORMSG is the default error text.
 */
package cn.fenrovex.agp.module.datasource.policyHandler;

import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.policy.PolicyHandlerBase;
import cn.fenrovex.agp.service.core.util.DbHelper;

import java.util.List;

import org.springframework.stereotype.Component;

@Component("VerifyDataBySQL")
public class SqlValidatePolicyHandler extends PolicyHandlerBase
{

    public Object handle(Object arg) throws Exception {
        //获取表达式
        String sqlId = getParam("PAM_SQLID");
        String sql = getSql(sqlId);

        RefObject<String> sqlRef = new RefObject<>(sql);
        ExpressHelper.replace(sql, sqlRef, new Object[]{
                arg,
                getSource(),
                getContainer()
        });

        sql = sqlRef.argValue;

        if (StringUtils.isBlank(sql)) {
            return null;
        }

        //获得数据库名称
        String dbname = getParam("PAM_DBNAME");
        String msgError = getParam("PAM_ERRORMSG");

        List list = null;
        try {
            list = DbHelper.selectObjs(dbname, sql, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }


        // A null list passes. Otherwise only exactly one row with a positive result passes, and an
        // empty list throws PAM_ERRORMSG.
        if (list != null) {
            Object msg = msgError;
            Integer result = null;

            if (list.size() == 1) {
                try {
                    Object ress = list.get(0);
                    // A text row succeeds when it is OK (any case) or 1, and the text itself
                    // becomes the message, e.g. a row of fail throws fail.
                    if (ress instanceof String) {
                        msg = ress;
                        if (msg != null && ("OK".equalsIgnoreCase(msg.toString()) || "1".equals(msg.toString()))) {
                            result = 1;
                        } else {
                            result = 0;
                        }
                    } else if (ress instanceof Object[]) {
                        Object[] resArr = (Object[]) ress;
                        result = Convert.toInteger(resArr[0]);
                        msg = resArr[1];
                    } else {
                        result = Convert.toInteger(ress);
                    }
                } catch (Exception ex) {
                }
            }
            // With more than one row the result stays null, so the second row, or empty text, is
            // thrown as the message.
            if(list.size() > 1){
                msg = list.get(1) != null ? list.get(1) : "";
            }

            if (result == null) {
                throw new RuntimeException(msg.toString());
            }
            if (result <= 0) {
                throw new RuntimeException(msg.toString());
            }
        }
        return null;

    }

}
