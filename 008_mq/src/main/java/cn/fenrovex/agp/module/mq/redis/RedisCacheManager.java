package cn.fenrovex.agp.module.mq.redis;

import cn.fenrovex.agp.platform.core.cache.ICacheManager;
import cn.fenrovex.agp.platform.core.cache.IRegionCache;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * The application's cache in Redis, used by CacheService and the platform when the setting
 * cacheType is "redis"; otherwise the platform keeps its cache in memory.
 */
@Component
@ConditionalOnProperty(name = "cacheType", havingValue = "redis")
public class RedisCacheManager implements ICacheManager {
	/**
	 * One cache named "redis" serves every caller. Regions are told apart only by the key prefix.
	 */
	private final RedisRegionCache cache = new RedisRegionCache("redis");

	@Override
	public IRegionCache getDefaultCache() {
		return cache;
	}
}
