/*
 * Implements DBService over the shared IDBFactory registry, where connection settings are
 * registered, removed and looked up. The SQL and NoSQL services are resolved lazily: a service
 * found by ContextManager is preferred, otherwise the local implementation is created, and the
 * result is cached in a field. Query results can also have password-like fields rewritten in
 * place.
 */
package cn.fenrovex.agp.module.db;

import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.core.db.ConnectStringElement;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.core.util.SecurityHelper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class DBServiceImpl implements DBService {
    DBService.SqlService sqlService;
    DBService.NoSqlService nosqlService;

    @Override
    public void regiestConnectSetting(final String json) {
        // A JSON string that parses to null is ignored rather than registered.
        ConnectStringElement cel = SerializeFactory.parseJson(json, ConnectStringElement.class);
        if (cel != null) {
            IDBFactory.instance().regiestConnectSetting(cel);
        }
    }

    @Override
    public void unRegiestBussDb(String prefix) {
        IDBFactory.instance().unRegiestConnectSetting(prefix);
    }

    @Override
    public List handleResultData(List maps, String[] passwordFields) {
        if (maps != null && passwordFields != null && passwordFields.length > 0) {
            for (Object obj : maps) {
                this.handlePasswordResult(passwordFields, obj);
            }
        }
        return maps;
    }

    @Override
    public SqlService getSqlService() {
        // The first call fixes the service for this instance: a ContextManager service wins, else
        // one SqlServiceImpl is built and reused on later calls.
        if (sqlService == null)
            sqlService = ContextManager.findService(SqlService.class);
        if (sqlService == null)
            sqlService = new SqlServiceImpl();
        return sqlService;
    }

    @Override
    public NoSqlService getNoSqlService() {
        if (nosqlService == null)
            nosqlService = ContextManager.findService(NoSqlService.class);
        if (nosqlService == null)
            nosqlService = new NoSqlServiceImpl();
        return nosqlService;
    }

    private void handlePasswordResult(String[] passwordFields, Object obj) {
        if (passwordFields != null && passwordFields.length > 0) {
            // One holder is reused for every field; a field is rewritten only when getValue
            // reports it was read and the value is non-blank.
            RefObject pwd = new RefObject();
            for (String pwdField : passwordFields) {
                if (PropertyValueHelper.getValue(obj, pwdField, pwd) && pwd != null && pwd.getArgValue() != null && !StringUtils.isBlank(pwd.getArgValue().toString())) {
                    String pwdstr = pwd.argValue.toString();
                    // A comma-separated value is decoded part by part and rejoined, e.g. "x,y"
                    // becomes decodeSecret("x") + "," + decodeSecret("y"); the joined text is then
                    // encoded as a whole.
                    if (pwdstr.contains(",")) {
                        StringBuilder sb = new StringBuilder();
                        String[] pwdStrs = pwdstr.split(",");
                        boolean first = true;
                        for (String str : pwdStrs) {
                            if (first) first = false;
                            else {
                                sb.append(",");
                            }
                            sb.append(SecurityHelper.decodeSecret(str));
                        }
                        pwdstr = sb.toString();
                    } else {
                        pwdstr = SecurityHelper.decodeSecret(pwdstr);
                    }
                    // What is written back is the encode output of the decoded text, not the
                    // decoded text itself.
                    pwdstr = SecurityHelper.encode(pwdstr);
                    PropertyValueHelper.setValue(obj, pwdField, pwdstr);
                }
            }
        }
    }

    @Override
    public ConnectStringElement getConnectSetting(String dbName) {
        return IDBFactory.instance().getConnectStringElement(dbName);
    }

    @Override
    public String getDbType(String dbName) {
        ConnectStringElement cse = getConnectSetting(dbName);
        return cse.dbTypeSection();
    }

    @Override
    public Map<String, ConnectStringElement> getConnectSettings() {
        return IDBFactory.instance().getConnectSettings();
    }
}
