/*
 * A DBService whose registration methods do nothing and whose lookups all return null, so callers
 * get no connection settings, database type, processed result list, or SQL or NoSQL service.
 */
package cn.fenrovex.agp.service.core.util;

import cn.fenrovex.agp.platform.core.db.ConnectStringElement;
import cn.fenrovex.agp.service.core.DBService;

import java.util.List;
import java.util.Map;

public class EmptyDBService implements DBService {

    @Override
    public void regiestConnectSetting(String file) {

    }

    @Override
    public ConnectStringElement getConnectSetting(String appId) {
        return null;
    }

    @Override
    public String getDbType(String dsName) {
        return null;
    }

    @Override
    public List handleResultData(List ret, String[] maskedFields) {
        // Returns null rather than ret, so masked-field handling yields no list at all.
        return null;
    }

    @Override
    public SqlService getSqlService() {
        return null;
    }

    @Override
    public NoSqlService getNoSqlService() {
        return null;
    }

    @Override
    public void unRegiestBussDb(String db) {

    }

    @Override
    public Map<String, ConnectStringElement> getConnectSettings() {
        return null;
    }
}
