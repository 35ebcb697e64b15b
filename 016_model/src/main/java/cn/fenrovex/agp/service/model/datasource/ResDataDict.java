/*
 * Describes a resource's data dictionary, covering its storage table, key and special columns and
 * its column list, and keeps loaded dictionaries in the static dicts map keyed by class name or
 * resource id. getResDataDict looks in that map first. On a miss, a dotted name is loaded as a
 * class through fromEntityClass, and any other name is fetched from the remote model service.
 * fromEntityClass reads a schema XML resource in release mode; otherwise it fetches remotely by
 * the class's ColumnOwner id. The clearDictCache methods evict entries by key, resource id or
 * version suffix, so later lookups reload them.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.ServiceInvoke;
import cn.fenrovex.agp.platform.core.cache.ICacheKey;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.BeanHelper;
import cn.fenrovex.agp.platform.core.data.ColumnFlags;
import cn.fenrovex.agp.platform.core.data.ColumnRelation;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.IResDictField;
import cn.fenrovex.agp.platform.core.data.ResStorageType;
import cn.fenrovex.agp.platform.core.util.XmlUtil;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.AgpCons;
import cn.fenrovex.agp.service.model.ColumnOwner;

import com.alibaba.fastjson.annotation.JSONField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * 说明：资源字典
 *
 */
@XmlRootElement(name = "resDataDict")
public class ResDataDict implements IResDataDict {
	/**
	 * Directory segment of the schema resource path, so a class Order maps to
	 * "config/schemas/Order.xml".
	 */
	public static final String schemaPath = "schemas";
	
	boolean allowPowCtrl;
	String appId;
	String className;
	String resguid;
	String resId;
	String codeColumnField;
	String dBName;
	String display;
	String displayColumnName;
	String geometryColumnName;
	String modifyUserColumnName;
	String keyColumnName;
	String longitudesColumnName;
	String latitudesColumnName;
	ResDictField parentColumn;
	String storageName;
	String storagePrefix;
	ResStorageType storageType;
	String valueColumnName;
	String versionColumnName;
	String viewName;
	String sequenceColumnName;
	String resCardInsId;
	Integer isalways;
	int entitytype;
	String pkeyfield;
	Integer pkvaluemode;
	Integer needverify;
	Integer isbigtable;
	String fixedFilter;
	String fixedCountSql;
	String redisKey;
	String parentResid;
	String splitField;
	/**
	 * Starts as an empty list, so a dictionary built by fromEntityClass without XML still has a
	 * non-null column list.
	 */
	@JSONField
	ResColumnList dataColumns = new ResColumnList();

	// 用来缓存业务字典实例，对于实体类建立ResDatadict的映射
	static Map<String, IColumnInfoOwner> dicts = new ConcurrentHashMap<String, IColumnInfoOwner>();

	public ResDataDict() {
	}

	/**
	 * 是否根据操作权限生成过滤条件
	 */
	@JSONField(serialize = false)
	public boolean getAllowPowCtrl() {
		return allowPowCtrl;
	}

	/**
	 * 父级列定义
	 */
	@JSONField(serialize = false)
	public IResDictField getParentColumn() {
		// Looks lazily for the first column whose relation is ForeignKeyWithSingle and whose
		// relation id equals this dictionary's own resId, meaning a column that points back at the
		// same resource. A found column is kept in parentColumn. When no column matches, the field
		// stays null and the search runs again on the next call.
		if (parentColumn == null) {
			IResDictField column = CollectionUtil.findOne(this.getDataColumns(), d -> {
					return d.getRelation() == ColumnRelation.ForeignKeyWithSingle
							&& d.getRelationId().equals(this.getResId());
				});
			parentColumn = (ResDictField) column;
		}
		return parentColumn;
	}

	public Date getMarkDay() {
		return null;
	}

	public String getRemark() {
		return null;
	}

	@Override
	public IResDictField getColumn(String colName) {
		// The column name is matched without regard to case, so "NAME" finds a column named
		// "name"; the first match wins.
		return CollectionUtil.findOne(dataColumns, c->{
			return StringUtils.equalsIgnoreCase(c.getColumnName(), colName);
		});
	}

	@Override
	@JSONField(serialize = false)
	@XmlTransient
	public List<IColumnInfo> getColumns() {
		// Copies the columns into a new list typed as IColumnInfo, so adding to or removing from
		// the result leaves dataColumns unchanged; a null column list gives an empty result.
		List<IColumnInfo> cls = new ArrayList<IColumnInfo>();
		if (dataColumns != null) {
			for (IResDictField dc : dataColumns) {
				cls.add(dc);
			}
		}
		return cls;
	}

	/**
	 * 缓存查询：清理单个实体类的资源字典缓存
	 */
	public static void clearDictCache(String key) {
		// The remove is already thread-safe in a ConcurrentHashMap; the lock orders it with the
		// loads that getResDataDict performs while holding the same monitor.
		synchronized (dicts) {
			dicts.remove(key);
		}
	}

	/**
	 * 缓存查询：清理单个实体类的资源字典缓存
	 * 
	 * @param id
	 *            资源字典id
	 */
	public static void clearDictCacheByResId(String id) {
		if (id == null) {
			return;
		}
		// Matches on the cached value's resId rather than the key, so one dictionary stored under
		// several keys is evicted from all of them. Keys are collected first and removed
		// afterwards under the lock.
		List<String> delKeys = new ArrayList<String>();
		for (Map.Entry<String, IColumnInfoOwner> en : dicts.entrySet()) {
			if (en.getValue().getResId().equals(id)) {
				delKeys.add(en.getKey());
			}
		}
		synchronized (dicts) {
			delKeys.forEach(key -> {
				dicts.remove(key);
			});
		}
	}

	/** 清理资源字典缓存 与给定的版本号关联的缓存
	 * @param version 当前版本号
	 */
	public static void clearDictCacheByVersion(String version) {
		if (version == null) {
			return;
		}
		synchronized (dicts) {
			// Iterates over a copy of the keys so entries can be removed during the loop. The
			// match is a plain suffix test, so version "1.0" also removes a key that ends in
			// "11.0".
			for (String key : new ArrayList<String>(dicts.keySet())) {
				if (key.endsWith(version)) {
					dicts.remove(key);
				}
			}
		}
	}

	private static IResDataDict getResDataDictByResId(String id,boolean cache) {
		try{
			// Calls "fetchResDict" on the model service with the id and the cache flag. Any
			// failure is printed and turned into null, so callers see a missing dictionary rather
			// than an exception.
			return (IResDataDict)ServiceInvoke.invoke(AgpCons.getAgpModelServiceName(),"fetchResDict", new Object[] {id,cache});
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	public static List<IResDataDict> getResDataDictChilds(String id,boolean cache) {
		try{
			// Unlike the single-dictionary fetch, a failure here is rethrown wrapped in
			// AppException.
			return (List<IResDataDict>)ServiceInvoke.invoke(AgpCons.getAgpModelServiceName(),"fetchResDictChilds", new Object[] {id,cache});
		}catch(Exception e){
			throw new AppException(e);
		}
	}

	/**
	 * 获得字典
	 * 
	 * @param clazzName
	 *            全类名
	 * @return 字典
	 */
	public static IResDataDict getResDataDict(String clazzName) {
		return getResDataDict(clazzName, true);
	}

	/**
	 * 获得字典
	 */
	public static IResDataDict getResDataDict(String clazzName, boolean cache) {
		try {
			// An empty name returns null before the cache is touched.
			if (StringUtils.isEmpty(clazzName)) {
				return null;
			}
			// This fast path runs without the lock, and the map is not checked again inside the
			// lock. Threads that miss at the same moment each load the dictionary, and the last
			// put wins. Null results are never cached.
			if (dicts.containsKey(clazzName)) {
				return (IResDataDict) dicts.get(clazzName);
			}
			synchronized (dicts) {
				// A dot marks a fully qualified class name: "a.b.Order" is loaded by reflection,
				// while a plain id such as "order" goes to the remote service.
				if(clazzName.contains(".")){
					Class<?> clazz = null;
					clazz = Class.forName(clazzName);
					IResDataDict dict = fromEntityClass(clazz, cache);
					if (dict != null) {
						dicts.put(clazzName, dict);
					}
					return dict;
				}
				else{
					// Only release mode caches a remotely fetched dictionary; outside release
					// every call asks the service again.
					if(ConfigManager.isRelease()) {
						IResDataDict dict=getResDataDictByResId(clazzName,cache);
						if (dict != null) {
							dicts.put(clazzName, dict);
						}
						return dict;
					}
					// 测试条件，读取resid
					else {
						return getResDataDictByResId(clazzName,cache);
					}
				}
			}
		} catch (ClassNotFoundException e) {
			throw new AppException(e);
		}
	}

	/**
	 * 获取字典信息
	 * 
	 * @param clazz
	 *            实体类
	 * @param enableCache:是否启用缓存
	 * @return 字典
	 */
	public static IResDataDict getResDataDict(Class<?> clazz, boolean enableCache) {
		// Uses clazz.getName() as the key, the same key the string overload uses for class names,
		// so both overloads share entries. This overload caches whatever fromEntityClass returns
		// whether or not the program is in release mode.
		if (dicts.containsKey(clazz.getName())) {
			return (IResDataDict) dicts.get(clazz .getName());
		}
		synchronized (dicts) {
			// 如果没找到，新增
			IResDataDict dict = fromEntityClass(clazz, enableCache);
			if (dict != null) {
				dicts.put(clazz.getName(), dict);
			}
			return dict;
		}
	}

	/**
	 * 从实体类加载数据字典定义
	 * 
	 * @param clazz
	 *            实体类
	 */
	public static IResDataDict fromEntityClass(Class<?> clazz) {
		return fromEntityClass(clazz, true);
	}

	public static IResDataDict fromEntityClass(Class<?> clazz, boolean enableCache) {
		// Builds a default dictionary whose resId and className are the full class name, with the
		// table and key names taken from BeanHelper; this default is returned when no schema XML
		// exists or when loading throws.
		ResDataDict dict = new ResDataDict();
		dict.setResId(clazz.getName());
		dict.setClassName(clazz.getName());
		dict.setStorageName(BeanHelper.getTableName(clazz));
		dict.setKeyColumnName(BeanHelper.getKeyName(clazz));
		try {
			ColumnOwner resOwner = clazz.getAnnotation(ColumnOwner.class);
			// Outside release, the dictionary comes from the service by the ColumnOwner annotation
			// id. If the class lacks that annotation, the exception that follows is caught below
			// and the default dictionary is returned.
			if(!ConfigManager.isRelease()) {
				return getResDataDictByResId(resOwner.id(),enableCache);
			}
			else {
				String xml = FileUtil.readFromResource("config/" + schemaPath + "/" + clazz.getSimpleName() + ".xml");
				if (xml == null){
					return dict;
				}
				// The parsed XML replaces the default entirely, so resId and className come from
				// the XML rather than from the class. If parsing throws, dict still holds the
				// default because the assignment never happens.
				dict = XmlUtil.xmlToBean(xml, ResDataDict.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dict;
	}

	// 专栏检测
	static boolean checkSpecialFlag(ColumnFlags sflags, ColumnFlags checkflags) {
		// A missing flag on either side never matches.
		if (sflags == null || checkflags == null){
			return false;
		}
		// Flags whose value is up to ExtField are tested as bits, so a column carrying several of
		// them matches each one; larger values need an exact match of the whole value.
		if (checkflags.getValue() <= ColumnFlags.ExtField.getValue()){
			return sflags.hasFlag(checkflags);
		}
		return sflags.getValue() == checkflags.getValue();
	}

	// 是否实体类字段
	static boolean isEntityField(Field f) {
		// A field counts as an entity field unless it carries an annotation named "Transient".
		return BeanHelper.BeanHandler.getAnnotation(f, "Transient") == null;
	}

	// 获取字段对应的字符名称(默认为大写）
	static String getFieldDbName(Field field) {
		// The Column annotation's name wins. Without it, the field name is upper-cased, so
		// "userName" becomes "USERNAME".
		field.setAccessible(true);
		String name = field.getName();
		String coname = (String) BeanHelper.BeanHandler.getAnnotationValue(field, "Column", "name");
		if (coname != null) {
			name = coname;
		} else {
			name = name.toUpperCase();
		}
		return name;
	}

	/**
	 * 根据列的标志获取单个列
	 * 
	 * @param flags
	 *            列标志
	 * @return 列
	 */
	public IResDictField getColumn(ColumnFlags flags) {
		if (this.getDataColumns() == null) {
			return null;
		}
		// Returns the first column whose flags pass checkSpecialFlag, or null when none does.
		IResDictField column = CollectionUtil.findOne(this.getDataColumns(), dicdField->{
			return checkSpecialFlag(dicdField.getFlags(), flags);
		});
		if (column == null) {
			return null;
		}
		return column;
	}
	
	public static void buildKey(IResDataDict dict, Map<String, Object> entity) {
		// Leaves an existing key untouched. Otherwise it gathers the values of the UniqueKey
		// columns in column order and stores a composite cache key built from them. A unique
		// column that is absent from the entity contributes null; if find returns null, no key is
		// added.
		String keyName = dict.getKeyColumnName();
		if (entity.containsKey(keyName)) {
			return;
		}
		List<?> uniqueColumns = CollectionUtil.find(dict.getDataColumns(), c -> {
			IResDictField f = (IResDictField) c;
			return f.getFlags().hasFlag(ColumnFlags.UniqueKey);
		});
		if (uniqueColumns != null) {
			List<Object> keyvs = new ArrayList<Object>();
			for (Object o : uniqueColumns) {
				keyvs.add(entity.get(((IResDictField) o).getColumnName()));
			}
			// putIfAbsent does not replace a key entry that is already present.
			entity.putIfAbsent(keyName, ICacheKey.createCacheKey(keyvs.toArray()));
		}
	}


	public String getAppId() {
		return appId;
	}

	public String getClassName() {
		return className;
	}

	public String getResguid() {
		return resguid;
	}

	@Override
	public String getResId() {
		return resId;
	}

	@Override
	public String getCodeColumnField() {
		return codeColumnField;
	}

	public String getDBName() {
		return dBName;
	}

	@Override
	public String getDisplay() {
		return display;
	}

	@Override
	public String getDisplayColumnName() {
		return displayColumnName;
	}

	@Override
	public String getGeometryColumnName() {
		return geometryColumnName;
	}

	public String getModifyUserColumnName() {
		return modifyUserColumnName;
	}

	@Override
	public String getKeyColumnName() {
		return keyColumnName;
	}

	@Override
	public String getLongitudesColumnName() {
		return longitudesColumnName;
	}

	@Override
	public String getLatitudesColumnName() {
		return latitudesColumnName;
	}

	@Override
	public String getStorageName() {
		return storageName;
	}

	public String getStoragePrefix() {
		return storagePrefix;
	}

	public ResStorageType getStorageType() {
		return storageType;
	}

	public String getValueColumnName() {
		return valueColumnName;
	}

	public String getVersionColumnName() {
		return versionColumnName;
	}

	public String getViewName() {
		return viewName;
	}

	public String getSequenceColumnName() {
		return sequenceColumnName;
	}

	@Override
	public String getResCardInsId() {
		return resCardInsId;
	}

	public Integer getIsalways() {
		return isalways;
	}

	public int getEntitytype() {
		return entitytype;
	}

	public String getPkeyfield() {
		return pkeyfield;
	}

	public Integer getPkvaluemode() {
		return pkvaluemode;
	}

	public Integer getNeedverify() {
		return needverify;
	}

	public Integer getIsbigtable() {
		return isbigtable;
	}

	public String getFixedFilter() {
		return fixedFilter;
	}

	public String getFixedCountSql() {
		return fixedCountSql;
	}

	public String getRedisKey() {
		return redisKey;
	}

	public String getParentResid() {
		return parentResid;
	}

	public String getSplitField() {
		return splitField;
	}

	@Override
	public ResColumnList getDataColumns() {
		return dataColumns;
	}

	public void setAllowPowCtrl(boolean value) {
		this.allowPowCtrl = value;
	}

	public void setAppId(String value) {
		this.appId = value;
	}

	public void setClassName(String value) {
		this.className = value;
	}

	public void setResguid(String value) {
		this.resguid = value;
	}

	/**
	 * getParentColumn compares relation ids with this value, but a parentColumn that was already
	 * found is not recomputed after the resId changes.
	 */
	public void setResId(String value) {
		this.resId = value;
	}

	public void setCodeColumnField(String value) {
		this.codeColumnField = value;
	}

	public void setDBName(String value) {
		this.dBName = value;
	}

	public void setDisplay(String value) {
		this.display = value;
	}

	public void setDisplayColumnName(String value) {
		this.displayColumnName = value;
	}

	public void setGeometryColumnName(String value) {
		this.geometryColumnName = value;
	}

	public void setModifyUserColumnName(String value) {
		this.modifyUserColumnName = value;
	}

	public void setKeyColumnName(String value) {
		this.keyColumnName = value;
	}

	public void setLongitudesColumnName(String value) {
		this.longitudesColumnName = value;
	}

	public void setLatitudesColumnName(String value) {
		this.latitudesColumnName = value;
	}

	/**
	 * Overrides the lazily found column; setting null makes getParentColumn search the columns
	 * again.
	 */
	public void setParentColumn(ResDictField value) {
		this.parentColumn = value;
	}

	public void setStorageName(String value) {
		this.storageName = value;
	}

	public void setStoragePrefix(String value) {
		this.storagePrefix = value;
	}

	public void setStorageType(ResStorageType value) {
		this.storageType = value;
	}

	public void setValueColumnName(String value) {
		this.valueColumnName = value;
	}

	public void setVersionColumnName(String value) {
		this.versionColumnName = value;
	}

	public void setViewName(String value) {
		this.viewName = value;
	}

	public void setSequenceColumnName(String value) {
		this.sequenceColumnName = value;
	}

	public void setResCardInsId(String value) {
		this.resCardInsId = value;
	}

	public void setIsalways(Integer value) {
		this.isalways = value;
	}

	public void setEntitytype(int value) {
		this.entitytype = value;
	}

	public void setPkeyfield(String value) {
		this.pkeyfield = value;
	}

	public void setPkvaluemode(Integer value) {
		this.pkvaluemode = value;
	}

	public void setNeedverify(Integer value) {
		this.needverify = value;
	}

	public void setIsbigtable(Integer value) {
		this.isbigtable = value;
	}

	public void setFixedFilter(String value) {
		this.fixedFilter = value;
	}

	public void setFixedCountSql(String value) {
		this.fixedCountSql = value;
	}

	public void setRedisKey(String value) {
		this.redisKey = value;
	}

	public void setParentResid(String value) {
		this.parentResid = value;
	}

	public void setSplitField(String value) {
		this.splitField = value;
	}

	/**
	 * Accepts null: getColumns then returns an empty list and getColumn(ColumnFlags) returns null.
	 * A cached parentColumn is not reset and may still refer to a column from the previous list.
	 */
	public void setDataColumns(ResColumnList value) {
		this.dataColumns = value;
	}
}
