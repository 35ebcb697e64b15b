package cn.fenrovex.agp.module.mq.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Converts between objects and the JSON text CacheUtil keeps in Redis.
 */
public class ConvertorUtil {

	/**
	 * The object the JSON describes; null for null JSON.
	 */
	public static <T> T json2pojo(Class<T> clazz, JSONObject json) {
		return json == null ? null : json.toJavaObject(clazz);
	}

	/**
	 * The object's properties as JSON.
	 */
	public static JSONObject pojo2json(Object obj) {
		Object json = JSON.toJSON(obj);
		// Beans and maps give a JSONObject. Null, or a value that turns into an array, string or
		// number, gives null.
		return json instanceof JSONObject ? (JSONObject) json : null;
	}
}
