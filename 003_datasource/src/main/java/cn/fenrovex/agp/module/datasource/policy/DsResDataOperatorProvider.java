/*
 * Carries out the same persistence hooks as the DbHelper-only provider, but each data operation
 * first asks getRepository for an AgpReposiotry. When one is returned the operation uses it, and
 * otherwise it falls back to DbHelper against the dictionary's database. Here getRepository
 * returns null, so the DbHelper path runs unless a subclass supplies a repository. The class also
 * offers entry points keyed by entity class name: they look up the ResDataDict for that class and
 * forward to the inherited query, update and delete logic with the dictionary's resource id.
 */
package cn.fenrovex.agp.module.datasource.policy;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.data.BeanHelper;
import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.IResDictField;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.repository.core.AgpReposiotry;
import cn.fenrovex.agp.repository.core.IOperatorProvider;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.core.MQService;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.core.util.SecurityHelper;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DsResDataOperatorProvider  extends ResDataOperatorProvider implements IOperatorProvider {

	public String getDBName(IResDataDict dict) {
		return dict.getDBName();
	}
	public DsResDataOperatorProvider(){}

	public DsResDataOperatorProvider(Object argument) {
	    super(argument);
    }

	@Override
	protected boolean doLoadData(IResDataDict resDict, Object keyId, String[] fieldNames, Map<String, Object> dict) throws Exception {
		// Repository path: the entity is fetched by id and turned into a map, and only the
		// requested fieldNames are copied into dict. A requested name that the map lacks is stored
		// as null, and a null map makes the method return false.
		AgpReposiotry agpRepository = getRepository(resDict);
		if (agpRepository != null) {
			Object obj = agpRepository.findById(keyId);
			Map<String, Object> map = BeanHelper.entityToMap(obj, null);
			if (map == null) return false;
			for (int i = 0; i < fieldNames.length; i++) {
				dict.put(fieldNames[i], map.get(fieldNames[i]));
			}
			return true;
		}else {
			return DbHelper.fillDictionary(getDBName(resDict), resDict, keyId, fieldNames, dict);
		}
	}

	/**
	 * The IDB is built from the inherited no-arg getDBName, not from a dictionary's own database
	 * name.
	 */
	protected IDB getDb(){
		return DBService.createDB(getDBName());
	}
	@Override
	protected Object doGetLastInsert(IResDataDict resDict) throws SQLException {
		AgpReposiotry agpRepository = getRepository(resDict);
		if (agpRepository != null) {
			return agpRepository.doGetLastInsert();
		}else {
			IDB db = getDb();
			Object result = null;
			// The identity is queried in a vendor-specific way: LAST_INSERT_ID for MySQL and
			// SCOPE_IDENTITY for SQL Server. Any other vendor goes straight to the fallback below.
			int vender = db.getDbVendor();
			if (vender == IDB.VendorType.MySql) { // MySQL
				String sql = "SELECT LAST_INSERT_ID() as id ";
				result = db.executeScalar(sql, null);
			} else if (vender == IDB.VendorType.SqlServer) { // SQL Server
				String sql = "SELECT SCOPE_IDENTITY() as id";
				result = db.executeScalar(sql, null);
			}
			// If the vendor query gave null, or the vendor has no query above, the largest key in
			// the dictionary's table is used instead. For example, with keys 3, 7 and 12 the
			// result is 12.
			if (result == null) {
				// MAX(KEY_ID)
				String sql = String.format("SELECT max(%s) from %s", resDict.getKeyColumnName(), resDict.getStorageName());
				result = getDb().executeScalar(sql, null);
			}

			return result;
		}
	}
	/**
	 * Hook that selects the storage path. A null return sends every repository-aware method in
	 * this class to DbHelper.
	 */
	protected AgpReposiotry getRepository(IResDataDict resDict){
		return null;
	}

	private Object mapToObj(Map<String, Object> entity, Class<?> clazz) {
		return BeanHelper.mapToEntity(entity, clazz);
	}

	@Override
	protected boolean isValidColumnInfo(IResDictField field) {
		// A field with no owning dictionary is reported as invalid. Otherwise the column is looked
		// up in the dictionary's storage table.
		IResDataDict dict = field.getDataDict();
		if(dict==null) {
			return false;
		}
		return DbHelper.hasField(getDBName(dict), dict.getStorageName(), field.getColumnName());
	}

	@Override
	protected int doDelete(IResDataDict dict, Object keyId) throws Exception {
		// When _ignoreSaeData is set, the delete reports one affected row without touching storage
		// or the repository.
		if(_ignoreSaeData) return 1;//忽略数据删除
		AgpReposiotry agpRepository = getRepository(dict);
		if (agpRepository != null) {
			// The repository delete reports 1 without checking whether a row existed.
			agpRepository.deleteById(keyId);
			return 1;
		}else {
			return DbHelper.delete(getDBName(dict), dict, keyId);
		}
	}

	@Override
	protected int doUpdate(IResDataDict dict, Object keyId, Map<String, Object> entity) throws Exception {
		AgpReposiotry agpRepository = getRepository(dict);
		if (agpRepository != null) {
			// The map is converted to the repository's entity class, and keyId is not used on this
			// path. A failed conversion or a null return from save gives 0, and a successful save
			// gives 1.
			Object obj = mapToObj(entity, agpRepository.getEntityClass());
			if(obj == null) return 0;
			return agpRepository.save(obj) == null ? 0 : 1;
		}else {
			return DbHelper.update(getDBName(dict), dict, keyId, entity);
		}
	}

	@Override
	protected int doInsert(IResDataDict dict, Map<String, Object> entity) throws Exception {
		AgpReposiotry agpRepository = getRepository(dict);
		if (agpRepository != null) {
			// Insert goes through the same save call as update, with the same 0/1 result rules.
			Object obj = mapToObj(entity, agpRepository.getEntityClass());
			if(obj == null) return 0;
			return agpRepository.save(obj) == null ? 0 : 1;
		}else {
			return DbHelper.insert(getDBName(dict), dict, entity);
		}
	}

	@Override
	protected boolean hasTable(IResDataDict dict, String name) throws SQLException {
		AgpReposiotry agpRepository = getRepository(dict);
		if (agpRepository != null) {
			// The repository answers for its own table, so the name argument is not consulted on
			// this path.
			return agpRepository.hasTable();
		}else {
			return DbHelper.hasTable(getDBName(dict), name);
		}
	}

	@Override
	protected boolean hasTableField(IResDataDict dict, String table, String name) throws SQLException {
		// Column checks always go through DbHelper, even when a repository exists.
		return DbHelper.hasField(getDBName(dict), table, name);
	}

	@Override
	protected int doInsertLog(IResDataDict dict, Map<String, Object> entity) throws Exception {
		return DbHelper.insert(getDBName(dict), entity, "SYSDATALOG");
	}

	@Override
	protected void onDbNameChanged() {
		super.onDbNameChanged();
	}

	@Override
	protected void onEncodePassword(IColumnInfo columnInfo, RefObject value, boolean isDefaultValue) {

		if (value == null || columnInfo == null)
			return;

		if (columnInfo.isPassWordColumn() || columnInfo.needEncrypt()) {
			// Same encoding as the direct provider: a default value is encoded as given, while any
			// other value is decoded first and then encoded with the current secret mode.
			String pwd = isDefaultValue?value.toString() : SecurityHelper.decode(value.toString());
			pwd = SecurityHelper.encodeSecret(pwd,SecurityHelper.getSecretMode());
			value.argValue = pwd;
		}
	}

	@Override
	protected int loadOneById(IResDataDict dict, Object id,Map<String,Object> out) throws Exception {
		// This loads one row by key through DbHelper whether or not a repository exists, binding
		// the id as a named parameter.
		String sql = String.format("select * from %s where %s = %s",dict.getStorageName(), dict.getKeyColumnName(),
				DbHelper.buildParamHolder(getDBName(dict),"id"));
		CaseMap pms = new CaseMap();
		pms.put(DbHelper.buildParameterName(getDBName(dict),"id"), id);
		Map item = DbHelper.selectMapOne(getDBName(dict), sql, pms);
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
	protected void postMessage(String appId, String topic, ResChangedData data) {
		try {
			// The lookup and the post are wrapped so that a missing MQService or a posting error
			// is only logged.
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
	public void beforeQueryEntity(String entityClazz){
		// A null class name yields a null dictionary, yet the before-query hook still runs with an
		// argument built from it.
		IResDataDict dict = entityClazz==null?null:ResDataDict.getResDataDict(entityClazz);
		onBeforeQuery(createOperatorArg(dict));
	}
	public void afterQueryEntity(String entityClazz,List result){
		IResDataDict dict = entityClazz==null?null:ResDataDict.getResDataDict(entityClazz);
		// The query result list is passed into the after-query hook together with the dictionary.
		onAfterQuery(createOperatorArg(dict,result));
	}

	@Override
	public void deleteByEntity(String entityClazz, Object entity){
		try {
			IResDataDict dict = entityClazz==null?null:ResDataDict.getResDataDict(entityClazz);
			// The resource id is null when no dictionary is found for the class. Any exception,
			// checked or not, is rethrown wrapped in AppException.
			deleteByEntity(dict==null?null:dict.getResId(), entity, dict);
		}catch (Exception e){
			throw  new AppException(e);
		}
	}

	public void updateByEntity(String entityClazz, Object entity) {
		// The two-argument form delegates with isUpdate set to false.
		this.updateByEntity(entityClazz,entity,false);
	}

	@Override
	public void updateByEntity(String entityClazz, Object entity, boolean isUpdate){
		try {
			IResDataDict dict = entityClazz==null?null:ResDataDict.getResDataDict(entityClazz);
			updateByEntity(dict==null?null:dict.getResId(), entity, dict,isUpdate);
		}catch (Exception e){
			throw  new AppException(e);
		}
	}

	@Override
	public void enableResDataCached(boolean enable){
		super.enableResDataCached(enable);
	}
}
