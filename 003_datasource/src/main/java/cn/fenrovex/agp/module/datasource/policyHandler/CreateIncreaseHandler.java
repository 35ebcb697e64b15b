/*
 * Sets one column of the saved row to the maximum of that column plus one, counting null as 0, in
 * a single update statement. The column comes from PAM_DATASOURCECOLUMN and the connection from
 * PAM_DBNAME, both read from the OperatorArg. The column's getRefAid text, when present, becomes
 * the where clause that limits which rows are counted.
 */
package cn.fenrovex.agp.module.datasource.policyHandler;

import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.IResDictField;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.repository.core.OperatorArg;
import cn.fenrovex.agp.service.core.DBService;

import java.util.HashMap;
import java.util.Map;

public class CreateIncreaseHandler {
    public Object handle(OperatorArg arg) throws Exception {
        String columnName = getParam(arg, "PAM_DATASOURCECOLUMN");

        IResDataDict dict = arg.getDict();
        IResDictField codeField = dict.getColumn(columnName);


        String dbname = getParam(arg, "PAM_DBNAME");
        IDB db = DBService.createDB(dbname);


        // Example: counted values 3, null and 7 give max(3,0,7)+1 = 8. For MySQL the max is read
        // through derived table b, because MySQL rejects a subquery on the table being updated.
        String maxSql = String.format(getMaxSql(db), codeField.getStorageName(), dict.getStorageName(), StringUtils.isBlank(codeField.getRefAid()) ? "" : " where " + codeField.getRefAid());
        String updateSql = String.format("update %1$s set %2$s=(%3$s) where %4$s = %5$s ", dict.getStorageName(), codeField.getStorageName(), maxSql, dict.getKeyColumnName(), db.buildParamHolder(dict.getKeyColumnName()));


        String sql = updateSql;

        RefObject<String> sqlResult = new RefObject<>(null);

        // ExpressHelper may fill placeholders in the SQL from the entity; when it reports false,
        // the unreplaced SQL is run.
        if (ExpressHelper.replace(updateSql, sqlResult, new Object[]{arg.getEntity()})) {
            sql = sqlResult.argValue;
        }


        Map<String, Object> params = new HashMap<>();
        RefObject<String> value = new RefObject<>();
        PropertyValueHelper.getValue(arg.getEntity(), dict.getKeyColumnName(), value);
        params.put(dict.getKeyColumnName(), value.argValue);

        return db.executeUpdate(sql, params);
    }

    private String getParam(OperatorArg arg, String key) {
        return Convert.toString(arg.get(key));
    }

    /**
     * Picks the null function by database type: nvl for Oracle, ifnull for MySQL and isnull for
     * any other.
     */
    String getMaxSql(IDB db) {
        String dbType = db.getDbType().toLowerCase();

        if (dbType.contains("oracle")) {
            return "select max(nvl(%1$s,0))+1 %1$s from %2$s %3$s ";
        } else if (dbType.contains("mysql")) {
            return "select max(ifnull(%1$s,0))+1 %1$s from (select %1$s from %2$s %3$s) b";
        } else {
            return "select max(isnull(%1$s,0))+1 %1$s from %2$s %3$s ";
        }
    }

}
