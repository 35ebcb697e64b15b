package cn.fenrovex.agp.repository.core;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.data.BeanHelper;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.service.core.DBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public abstract class AbstractEntityRepository implements AgpReposiotry {

	protected IDB getDb() {
		return DBService.createDB(null);
	}

	@Override
	public boolean hasTable() {
		String tableName = BeanHelper.getTableName(getEntityClass());
		return getDb().hasTable(tableName);
	}

	/**
	 * 保存
	 * 
	 * @param entity 实体类
	 * @return
	 */
	@Override
	public Object save(Object entity) {
		// The key is read after the update so a generated id can be used to fetch the saved row;
		// the result is the stored entity, or the entity passed in when it cannot be fetched.
		getDb().update(entity);
		Object id = BeanHelper.getId(entity);
		return id == null ? entity : findById(id).orElse(entity);
	}

	/**
	 * 保存所有
	 * 
	 * @param entities 实体类
	 * @return
	 */
	@Override
	public Iterable saveAll(Iterable entities) {
		// Each element goes through save on its own, so the result list keeps input order and
		// holds one saved entity per input.
		List list = new ArrayList();
		for (Object obj : entities) {
			list.add(save(obj));
		}
		return list;
	}

	/**
	 * 查询
	 * 
	 * @param id 主键
	 * @return
	 */
	@Override
	public Optional findById(Object id) {
		// Any failure from the lookup is rethrown wrapped in AppException; a missing row gives an
		// empty Optional rather than an error.
		try {
			return Optional.ofNullable(getDb().findFirst(getEntityClass(), id));
		} catch (Exception ex) {
			throw new AppException(ex);
		}
	}

	/**
	 * 是否存在
	 * 
	 * @param id 主键
	 * @return
	 */
	@Override
	public boolean existsById(Object id) {
		// Unlike findById, failures here are not wrapped and propagate as thrown.
		Object v = getDb().findFirst(getEntityClass(), id);
		return v != null;
	}

	/**
	 * 查询
	 * 
	 * @return
	 */
	@Override
	public Iterable findAll() {
		String tableName = BeanHelper.getTableName(getEntityClass());
		String sql = "select t from " + tableName + " t";
		return getDb().select(sql,null,getEntityClass());
	}

	/**
	 * 查询
	 * 
	 * @return
	 */
	@Override
	public Iterable findAllById(Iterable iterable) {
		String tableName = BeanHelper.getTableName(getEntityClass());
		String idName = BeanHelper.getKeyName(getEntityClass());
		Map<String, Object> params = new HashMap();
		// The placeholders from getInParams are numbered from 1, matching the keys put into
		// params; an empty id list returns no rows without running a query.
		String inParams = getInParams(iterable, params);
		if (inParams.isEmpty())
			return new ArrayList();
		String sql = "select *from " + tableName + " t where " + idName + " in (" + inParams + ")";
		return getDb().select(sql,params,getEntityClass());
	}

	/**
	 * 生成 in 条件的参数占位符，并把值放入参数表，非数字值去掉首尾单引号
	 * 
	 * @return
	 */
	private String getInParams(Iterable iterable, Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		// Only the first element decides whether the whole list is treated as numeric, so mixed
		// lists follow the first value's kind.
		boolean isNum = false;
		int index = 0;
		for (Object obj : iterable) {
			if (sb.length() > 0)
				sb.append(",");
			else {
				isNum = Convert.isBaseNum(obj);
			}

			Object value = obj;
			if (!isNum) {
				String s = obj.toString();
				// One leading and one trailing quote are stripped from non-numeric values, e.g.
				// 'A01' becomes A01, since the value is bound as a parameter.
				if (s.startsWith("'"))
					s = s.substring(1);
				if (s.endsWith("'"))
					s = s.substring(0, s.length() - 1);
				value = s;
			}
			index++;
			// Keys are the decimal index as a string, so three ids give "1","2","3" and the SQL
			// "?1,?2,?3".
			params.put(String.valueOf(index), value);
			sb.append("?").append(index);
		}
		return sb.toString();
	}

	/**
	 * 拼接 in 条件的值列表，非数字值加单引号
	 * 
	 * @return
	 */
	private String getValueInStr(Iterable iterable) {
		StringBuilder sb = new StringBuilder();
		boolean isNum = false;
		for (Object obj : iterable) {
			if (sb.length() > 0)
				sb.append(",");
			else {
				isNum = Convert.isBaseNum(obj);
			}

			if (!isNum && !obj.toString().startsWith("'"))
				sb.append("'");
			sb.append(obj);

			if (!isNum && !obj.toString().endsWith("'"))
				sb.append("'");
		}
		return sb.toString();
	}

	/**
	 * 记录数量
	 * 
	 * @return
	 */
	@Override
	public long count() {
		String tableName = BeanHelper.getTableName(getEntityClass());
		String sql = "select count(1) from " + tableName + " t";
		Object obj= getDb().executeScalar(sql, null);
		// The scalar is converted through Convert.toInt, so the count is limited to the int range
		// before widening to long.
		return Convert.toInt(obj);
	}

	/**
	 * 根据id删除
	 * 
	 * @param id 主键
	 */
	@Override
	public void deleteById(Object id) {
		String idName = BeanHelper.getKeyName(getEntityClass());
		// The statement names the entity by its simple class name with alias p, and binds the id
		// under key "1" to match ?1.
		String sql = "delete from " + getEntityClass().getSimpleName() + " p where p." + idName + " = ?1";
		Map<String, Object> map = new HashMap();
		map.put("1", id);
		getDb().executeUpdate(sql,map);
		return;
	}

	/**
	 * 删除
	 * 
	 * @param entity 实体类
	 */
	@Override
	public void delete(Object entity) {
		getDb().delete(entity);
	}

	/**
	 * 删除所有
	 * 
	 * @param entities 实体类集合
	 */
	@Override
	public void deleteAll(Iterable entities) {
		for (Object obj : entities) {
			delete(obj);
		}
	}

	
	@Override
	public void deleteAll() {
		String sql = "delete from " + getEntityClass().getSimpleName();
		getDb().executeUpdate(sql,null);
		
	}
	@Override
	public Object doGetLastInsert() {
		// Only the two vendor codes below have a last-id query; every other vendor returns null.
		int vender=getDb().getDbVendor();
		// MySQL
		if(vender== IDB.VendorType.MySql)
		{
			String sql="SELECT LAST_INSERT_ID() as id ";
			return getDb().executeScalar(sql, null);
		}
		// SQL Server
		else if(vender== IDB.VendorType.SqlServer)
		{
			String sql="SELECT SCOPE_IDENTITY() as id";
			return getDb().executeScalar(sql, null);
		}
		else
		{
			return null;
		}
	}
}
