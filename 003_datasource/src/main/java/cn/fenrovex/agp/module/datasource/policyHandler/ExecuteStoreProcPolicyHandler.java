/*
 * Runs the call text in PAM_STOREPROC as an anonymous block on the PAM_DBNAME connection and
 * returns DbHelper's result; blank text returns null without touching the database.
 */
package cn.fenrovex.agp.module.datasource.policyHandler;

import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.policy.PolicyHandlerBase;
import cn.fenrovex.agp.service.core.util.DbHelper;

import org.springframework.stereotype.Component;

@Component("ExeStoreProc")
public class ExecuteStoreProcPolicyHandler extends PolicyHandlerBase
{
    public boolean isNeedRegisterResult() {
        return false;
    }


    public Object handle(Object arg) {
        //获得存储过程调用字符串 PAM_STOREPROC
        String proc =getParam("PAM_STOREPROC");
        if(StringUtils.isBlank(proc))
        {
            return null;
        }
        String dbName=getParam("PAM_DBNAME");
        return DbHelper.executeAnonymousProcedure(dbName,proc,null);
    }
}
