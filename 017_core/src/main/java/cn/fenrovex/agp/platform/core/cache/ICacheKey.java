package cn.fenrovex.agp.platform.core.cache;

import com.alibaba.fastjson.JSON;

/**
 * An argument that can name its own cache entry.
 */
public interface ICacheKey {

    /**
     * The cache key for calling method on target with params.
     */
    String getCacheKey(Object target, String method, Object... params);

    /**
     * Whether results for this argument may be cached.
     */
    default boolean isEnableCache() {
        return true;
    }

    /**
     * Joins the parts into one key ("a:b:c"); null parts are empty, other objects are written as
     * JSON.
     */
    static String createCacheKey(Object... parts) {
        StringBuilder sb = new StringBuilder();
        // A null parts array gives the empty key.
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                // The colon is still written for a null part, so positions stay apart: ("user", 5,
                // null, true) gives "user:5::true".
                if (i > 0)
                    sb.append(':');
                Object p = parts[i];
                if (p == null)
                    continue;
                // These types are written with toString. Any other object is written as its
                // fastjson text.
                if (p instanceof CharSequence || p instanceof Number || p instanceof Boolean || p instanceof Enum || p instanceof Character)
                    sb.append(p);
                else
                    sb.append(JSON.toJSONString(p));
            }
        }
        return sb.toString();
    }
}
