/*
 * Stores and reads data-dictionary records directly through DbHelper, using the database that each
 * dictionary names. Each persistence hook inherited from ResDataOperatorProvider takes that name
 * from getDBName and hands the dictionary, the key and the entity map to DbHelper: loading,
 * insert, update, delete, table and column checks, and log writes. Password and encrypted columns
 * are re-encoded before they are stored. Change notices go to the MQService that ContextManager
 * finds.
 */
package cn.fenrovex.agp.module.datasource.policy;

import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.IResDictField;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.service.core.MQService;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.core.util.SecurityHelper;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

/**
 * 完整的 访问数据字典功能的 访问层实现类。
 */
public class DBResDataOperatorProvider   extends ResDataOperatorProvider  {

	/**
	 * The name is taken from the dictionary on each call, so one provider instance can serve
	 * dictionaries that live in different databases.
	 */
	public String getDBName(IResDataDict dict) {
		return dict.getDBName();
	}
	@Override
	protected boolean doLoadData(IResDataDict resDict, Object keyId, String[] fieldNames, Map<String, Object> dict) throws Exception {
		return DbHelper.fillDictionary(getDBName(resDict), resDict, keyId, fieldNames, dict);
	}

	@Override
	protected boolean isValidColumnInfo(IResDictField field) {
		// The column is checked in the storage table named on the field itself, inside the
		// database of the field's owning dictionary.
		return DbHelper.hasField(getDBName(field.getDataDict()), field.getStorageName(),field.getColumnName());
	}

	@Override
	protected int doDelete(IResDataDict dict, Object keyId) throws Exception {
		return DbHelper.delete(getDBName(dict), dict, keyId);
	}

	@Override
	protected int doUpdate(IResDataDict dict, Object keyId, Map<String, Object> entity) throws Exception {
		return DbHelper.update(getDBName(dict), dict, keyId, entity);
	}

	@Override
	protected int doInsert(IResDataDict dict, Map<String, Object> entity) throws Exception {
		return DbHelper.insert(getDBName(dict), dict, entity);
	}

	@Override
	protected void onDbNameChanged() {
		super.onDbNameChanged();
	}

	@Override
	protected void onEncodePassword(IColumnInfo columnInfo, RefObject value, boolean isDefaultValue) {

		// Without a value holder or column metadata there is nothing to encode, and the value
		// passes through unchanged.
		if (value == null || columnInfo == null)
			return;

		if (columnInfo.isPassWordColumn() || columnInfo.needEncrypt()) {
			// A default value is treated as plain text, and any other value is first run through
			// SecurityHelper.decode. Either result is then encoded with the current secret mode
			// and written back into the RefObject, which is how the caller receives it.
			String pwd = isDefaultValue?value.toString() : SecurityHelper.decode(value.toString());
			pwd = SecurityHelper.encodeSecret(pwd,SecurityHelper.getSecretMode());
			value.argValue = pwd;
		}
	}

	@Override
	protected int loadOneById(IResDataDict dict, Object id,Map<String,Object> out) throws Exception{
		// Table and key column come from the dictionary. The id is bound as a dialect-specific
		// named parameter instead of being formatted into the SQL text.
		String sql = String.format("select * from %s where %s = %s",dict.getStorageName(), dict.getKeyColumnName(),
				DbHelper.buildParamHolder(getDBName(dict),"id"));
		CaseMap pms = new CaseMap();
		pms.put(DbHelper.buildParameterName(getDBName(dict),"id"), id);
		Map item = DbHelper.selectMapOne(getDBName(dict), sql, pms);
		// Every column of the returned row is copied into out, keyed by the string form of its
		// name, and the method returns 1. With no row, or an empty one, out is left untouched and
		// the method returns 0.
		if (item != null && item.size() > 0) {
            Set<Map.Entry> ents = item.entrySet();
            for(Map.Entry ent : ents ) {
                out.put(ent.getKey().toString(),ent.getValue());
            }
            return 1;
        }
		return 0;
	}

	@Override
	protected boolean hasTable(IResDataDict dict, String name) throws SQLException {
		return DbHelper.hasTable(getDBName(dict), name);
	}

	@Override
	protected boolean hasTableField(IResDataDict dict, String table, String name) throws SQLException {
		return DbHelper.hasField(getDBName(dict),table,name);
	}

	@Override
	protected int doInsertLog(IResDataDict dict, Map<String, Object> entity) throws Exception {
		// Log entries are written to the SYSDATALOG table in the dictionary's database, not to the
		// dictionary's own table.
		return DbHelper.insert(getDBName(dict), entity,"SYSDATALOG");
	}

	@Override
	protected Object doGetLastInsert(IResDataDict dict) throws SQLException {
		// There is no last-insert lookup here; callers always get null.
		return null;
	}

	@Override
	protected void postMessage(String appId, String topic,ResChangedData data) {
		try {
			// A missing MQService only logs a warning. Any exception while posting is logged and
			// swallowed, so a messaging problem never fails the data operation that triggered it.
			MQService mqService = ContextManager.find(MQService.class);
			if(mqService==null){
				logger.warn("未初始化消息推送实现：mqService");
				return;
			}
			mqService.postMessage(appId,topic,data);
		}catch (Exception ee){
			logger.error(ee);
		}
	}
}
