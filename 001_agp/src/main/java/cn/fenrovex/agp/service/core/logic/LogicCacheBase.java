package cn.fenrovex.agp.service.core.logic;

import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.service.core.CacheService;
import cn.fenrovex.agp.service.core.util.CacheHelper;
import cn.fenrovex.agp.service.model.cache.CacheArg;

import java.util.Map;

public interface LogicCacheBase {

	CacheService getCacheService();

	default void redisSet(Object resid, Object data, Object field, Object val) {
		redisSet(resid, data, field, val, false);
	}
	default void redisSet(Object resid, Object data, Object field, int val, boolean syndb) {
		// The int is autoboxed into a single-entry map; a null field passes a null map through.
		redisSet(resid,data,field==null?null:CollectionUtil.defaultMap(field,val),syndb);
	}
	/**
	 * 从数据服务数据放到redis中
	 *
	 * @param resid  redis值
	 * @param data   表名
	 * @param field  列
	 * @param val 表和列对应的值
	 * @param syndb  是否同步数据库
	 */
	
	default void redisSet(Object resid, Object data, Object field, Object val, boolean syndb) {
		redisSet(resid,data,field==null?null:CollectionUtil.defaultMap(field,val),syndb);
	}

	default void redisSet(Object resid, Object data, Map field, boolean syndb){
		CacheHelper.redisSet(resid,data,field, syndb);
	}

	default void redisSet(Object resid, Object data,Object field, int val) {
		// Boxes the int and goes to the non-syncing Object overload.
		redisSet(resid,data,field,new Integer(val));
	}
	/**
	 * 按条件从redis中取值
	 *
	 * @param resid   redis值
	 * @param filters redis值为表名下， 表中字段名的参数 ，多个是用“=”号连接，采用SQL中的where的写法
	 * @param data    表名
	 * @param orderby String类型 排序
	 * @return 返回String类型值
	 */
	
	default Object redisGet(Object resid, String filters, String orderby, Object data) {
		 return redisGet(resid,filters,orderby,data,String.class);
	}
	default Object redisGet(Object resid, String filters, String orderby, Object data, Class clazz) {
		return redisGet(resid,filters,orderby,data,clazz,false);
	}
	/**
	 * 按条件从redis中取值
	 *
	 * @param resid   redis值
	 * @param filters redis值为表名下， 表中字段名的参数 ，多个是用“=”号连接，采用SQL中的where的写法
	 * @param data    表名
	 * @param orderby String类型 排序
	 * @param clazz 返回类型
	 *@param syndb 是否同步数据库
	 * @return 返回clazz类型值
	 */
	default Object redisGet(Object resid, String filters, String orderby, Object data, Class clazz,boolean syndb) {
        return  CacheHelper.redisGet(resid,filters,orderby,data,clazz,syndb);
    }

	/**
	 * 内存缓存；<br/>
	 * 用于缓存一些经常需要使用的资源数据<br/>
	 * 考虑到不同服务器实列之间对资源数据进行共享<br/>
	 * 内存缓存需要放在redis上<br/>
	 * @param key 缓存key
	 * @param value 缓存value
	 * @param timeout 过期时间，可以不填<br/>
	 *         有些统计信息只需要在一段时间内缓存，实际就是redis的过期时间<br/>
	 *         默认过期时间是一小时
	 */
	default void cacheSet(Object key, Object value, Integer timeout) {
		// The key is cast to String, so a non-String key throws ClassCastException. All entries
		// share the "logicServiceCache" group.
		var arg = new CacheArg((String) key,"logicServiceCache",timeout,value);
		getCacheService().add(arg);

	}
	default void cacheSet(String key, Object value) {
		// Default lifetime is 3600 seconds, one hour.
		cacheSet(key, value,3600);
	}
	/**
	 * 获取内存缓存数据
	 * @param key 缓存key
	 * @return
	 */
	default String cacheGet(Object key) {
		var arg = new CacheArg((String) key,"logicServiceCache");
		var ret = getCacheService().get(arg);
		// Null stays null; any other cached object is returned through toString().
		return ret==null?null:ret.toString();
	}


	default void redisSet(Object key,int data) {
		redisSet(key,new Integer(data));
	}
	default void redisSet(Object key,Object data) {
		if (key != null) {
			// Null keys are ignored; the key is converted with toString, so any object may be used
			// here.
			cacheSet(key.toString(),data);
		}
	}
	default void redisSet(Object key,Object data,int timeout) {
		if (key != null) {
			cacheSet(key.toString(),data, timeout);
		}
	}
	default Object redisGet(Object key) {
		// Unlike cacheGet, the raw cached object is returned, and a non-String key throws
		// ClassCastException.
		var arg = new CacheArg((String) key,"logicServiceCache");
		return getCacheService().get(arg);
	}
	default Object redisGet(Object key,int idx) {
		// Always returns null; the index is not used.
		return null;
	}


	default Object cacheGetRes(String resId) {

		return cacheGetRes( resId, null);
	}

	default Object cacheGetRes(String resId, String filter) {
		return cacheGetRes( resId, filter, null);
	}

	/**
	 * 缓存规则
	 * @param resId
	 * @param filter  SQL in pattern
	 * @return
	 */
	default Object cacheGetRes(String resId, String filter, String orderBy) {
		  // A null data argument means the result comes back as String.class via the four-argument
		  // overload.
		  return redisGet(resId, filter, orderBy, null);
	}

	default void cacheSetRes(String resId, Object resdimvar) {
		cacheSetRes( resId, resdimvar, null);
	}
	default void cacheSetRes(String resId, Object resdimvar,String pkfieldname) {
		cacheSetRes( resId, resdimvar, pkfieldname,false);
	}
	// pkfieldname 不参与缓存，字段为空
	default void cacheSetRes(String resId, Object resdimvar,String pkfieldname, Boolean needwriteflag) {
		// pkfieldname is accepted but not passed on; the whole value is stored with a null field
		// map.
		redisSet(resId, resdimvar, null, Boolean.TRUE.equals(needwriteflag));
	}


	
}
