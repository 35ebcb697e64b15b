/*
 * Reads and writes JSON-serialized objects in Redis, either as fields of a hash or as standalone
 * string keys with an expiry. Every call borrows a connection from RedisPool inside
 * try-with-resources, so the connection is closed again even if the command throws. Values pass
 * through ConvertorUtil for conversion between JSON and objects.
 */
package cn.fenrovex.agp.module.mq.util;

import cn.fenrovex.agp.module.mq.redis.RedisPool;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.Jedis;

public class CacheUtil {
	/**
	 * Uses the class name as the hash key, so it sees fields written by updateCache only when
	 * keyname equals that class name; a missing or empty hash yields an empty map, not null.
	 */
	public static<T> Map<String, T> getCaches(Class<T> clazz) {
		String key = clazz.getName();   // 查询hash类型缓存数据
		Map<String, String> values;
		try (Jedis jedis = RedisPool.getJedis()) {
			values = jedis.hgetAll(key);
		}
		Map<String, T> result = new HashMap<>();
		
		if (null != values && values.size() > 0) {
            for (Map.Entry<String, String> entry: values.entrySet())    {
                String value = entry.getValue();
    	        JSONObject json = JSONObject.parseObject(value);
                result.put(entry.getKey(), ConvertorUtil.json2pojo(clazz,json));
            }
		}
		return result;
	}
	/**
	 * Loads the whole hash and then picks out the field, returning null if the hash or the field
	 * is absent.
	 */
	public static<T> T getCache(Class<T> clazz,String field,String keyname) {
		String key = keyname;   // 查询hash类型缓存数据
		Map<String, String> values;
		try (Jedis jedis = RedisPool.getJedis()) {
			values = jedis.hgetAll(key);
		}
		if (null != values && values.size() > 0 && values.containsKey(field)) {
        	String value = values.get(field);
	        JSONObject json = JSONObject.parseObject(value);
	        return ConvertorUtil.json2pojo(clazz,json);
		}
		return null;
	}
	/**
	 * Deletes from the hash named after the class, the same key getCaches reads.
	 */
	public static<T> void delCache(Class<T> clazz,String field) {
		String key = clazz.getName();
		try (Jedis jedis = RedisPool.getJedis()) {
			jedis.hdel(key, field);
		}
	}
	public static void updateCache(String field,Object obj,String keyname) {
		String key = keyname;
        String value = ConvertorUtil.pojo2json(obj).toString();
		try (Jedis jedis = RedisPool.getJedis()) {
			jedis.hset(key, field, value);
		}
	}

	//String 类型缓存，存于15号库。
	public static<T> T getSCache(Class<T> clazz,String okey) {
		String key = okey;
		String value;
		try (Jedis jedis = RedisPool.getJedis()) {
			jedis.select(15);
			value = jedis.get(key);
		}
		if (StringUtils.isNotBlank(value)) {
	        JSONObject json = JSONObject.parseObject(value);
	        return ConvertorUtil.json2pojo(clazz,json);
		}
		return null;
	}
	/**
	 * setex gives the key a lifetime in seconds, so getSCache returns null once it has expired.
	 */
	public static void upSCache(String okey,Object obj,int seconds) {
		String key = okey;
        String value = ConvertorUtil.pojo2json(obj).toString();
		try (Jedis jedis = RedisPool.getJedis()) {
			jedis.select(15);
			jedis.setex(key, seconds, value);
		}
	}
}
