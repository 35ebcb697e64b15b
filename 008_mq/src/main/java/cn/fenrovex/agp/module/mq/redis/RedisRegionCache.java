package cn.fenrovex.agp.module.mq.redis;

import cn.fenrovex.agp.platform.core.cache.IRegionCache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.springframework.cache.support.SimpleValueWrapper;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;

/**
 * Region cache kept in Redis (through RedisPool): an entry of a region is the Redis string under
 * "&lt;region&gt;.&lt;key&gt;" holding the value as JSON with the class names of the value and its parts
 * (fastjson's "@type"), so that a value reads back as the type that was put in; timeouts are Redis
 * expiries in seconds.
 */
public class RedisRegionCache implements IRegionCache {
	private final String name;

	public RedisRegionCache(String name) {
		this.name = name;
	}

	private static String fullKey(String key, String region) {
		// A null or empty region leaves the key bare. Region "orders" with key "42" gives
		// "orders.42".
		return region == null || region.isEmpty() ? key : region + "." + key;
	}

	private static String read(Object key) {
		if (key == null) {
			return null;
		}
		try (Jedis jedis = RedisPool.getJedis()) {
			// Here key.toString() is the whole Redis key with no region added; the region methods
			// pass it through fullKey first.
			return jedis.get(key.toString());
		}
	}

	/**
	 * A class that cannot be made again from its JSON (an immutable collection such as Map.of) reads
	 * back as plain JSON (maps, lists).
	 */
	private static Object parse(String json) {
		try {
			// With SupportAutoType, the "@type" names choose the classes. A JSONException falls
			// back to parsing without them.
			return JSON.parse(json, Feature.SupportAutoType);
		} catch (JSONException e) {
			return JSON.parse(json, Feature.IgnoreAutoType);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getNativeCache() {
		return RedisPool.class;
	}

	@Override
	public ValueWrapper get(Object key) {
		String json = read(key);
		return json == null ? null : new SimpleValueWrapper(parse(json));
	}

	@Override
	public <T> T get(Object key, Class<T> type) {
		String json = read(key);
		if (json == null) {
			return null;
		}
		// A named type is read ignoring "@type", so class names in the JSON cannot turn the result
		// into another class. A null or Object type reads as get(key) does.
		return type == null || type == Object.class ? (T) parse(json) : JSON.parseObject(json, type, Feature.IgnoreAutoType);
	}

	@Override
	public synchronized <T> T get(Object key, Callable<T> valueLoader) {
		ValueWrapper value = get(key);
		if (value != null) {
			return (T) value.get();
		}
		try {
			T loaded = valueLoader.call();
			put(key, loaded);
			return loaded;
		} catch (Exception e) {
			throw new ValueRetrievalException(key, valueLoader, e);
		}
	}

	@Override
	public void put(Object key, Object value) {
		// There is no region and no expiry. A null key throws.
		put(key.toString(), value, null, null);
	}

	@Override
	public void evict(Object key) {
		if (key != null) {
			try (Jedis jedis = RedisPool.getJedis()) {
				jedis.del(key.toString());
			}
		}
	}

	/**
	 * Empties the Redis database the pool uses.
	 */
	@Override
	public void clear() {
		try (Jedis jedis = RedisPool.getJedis()) {
			// This wipes every key in the database, not only this cache's regions.
			jedis.flushDB();
		}
	}

	@Override
	public void put(String key, Object value, String region) {
		put(key, value, region, null);
	}

	@Override
	public void put(String key, Object value, String region, Integer timeOut) {
		String json = JSON.toJSONString(value, SerializerFeature.WriteClassName);
		try (Jedis jedis = RedisPool.getJedis()) {
			// A null, zero or negative timeout stores the value with no expiry. SET also drops any
			// expiry the key had before.
			if (timeOut == null || timeOut <= 0) {
				jedis.set(fullKey(key, region), json);
			} else {
				jedis.setex(fullKey(key, region), timeOut, json);
			}
		}
	}

	@Override
	public <T> T get(String key, String region, Class<T> type) {
		return get(fullKey(key, region), type);
	}

	@Override
	public void remove(String key, String region) {
		evict(fullKey(key, region));
	}

	@Override
	public void expire(String key, int seconds) {
		try (Jedis jedis = RedisPool.getJedis()) {
			// Negative seconds become 0, and Redis EXPIRE with 0 deletes the key at once.
			jedis.expire(key, Math.max(seconds, 0));
		}
	}

	@Override
	public List<Object> cacheKeys(String region) {
		// A null or empty region scans every key in the database.
		String prefix = region == null || region.isEmpty() ? "" : region + ".";
		// The glob characters * ? [ ] \ in the prefix are escaped so they match literally. Region
		// "a*" gives the pattern "a\*.*". A count of 500 is only a hint per round.
		ScanParams params = new ScanParams().match(prefix.replaceAll("([*?\\[\\]\\\\])", "\\\\$1") + "*").count(500);
		List<Object> keys = new ArrayList<>();
		try (Jedis jedis = RedisPool.getJedis()) {
			String cursor = ScanParams.SCAN_POINTER_START;
			do {
				ScanResult<String> result = jedis.scan(cursor, params);
				keys.addAll(result.getResult());
				cursor = result.getCursor();
			} while (!ScanParams.SCAN_POINTER_START.equals(cursor));
		}
		return keys;
	}
}
