package cn.fenrovex.agp.module.mq.redis;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

/**
 * The one Jedis pool of the application, made on first use from the settings spring.redis.host
 * (default 127.0.0.1), spring.redis.port (6379), spring.redis.password, spring.redis.database (0)
 * spring.redis.timeout (milliseconds, 2000) and spring.redis.jedis.pool.max-active (connections, 8).
 */
public class RedisPool {
	/**
	 * The field is volatile so that a thread seeing a non-null pool sees it fully built.
	 */
	private static volatile JedisPool pool;

	private RedisPool() {
	}

	private static JedisPool getPool() {
		if (pool == null) {
			synchronized (RedisPool.class) {
				// The pool is checked again under the lock, so two first callers racing here still
				// make only one pool.
				if (pool == null) {
					String host = ConfigManager.getPropertyValue("spring.redis.host", Protocol.DEFAULT_HOST);
					int port = Convert.toInt(ConfigManager.getPropertyValue("spring.redis.port", String.valueOf(Protocol.DEFAULT_PORT)));
					// This setting has no default. A missing or empty password becomes null below,
					// and then no password is sent.
					String password = ConfigManager.getProperty("spring.redis.password");
					int database = Convert.toInt(ConfigManager.getPropertyValue("spring.redis.database", "0"));
					// The timeout is in milliseconds and serves for both connecting and reading.
					int timeout = Convert.toInt(ConfigManager.getPropertyValue("spring.redis.timeout", String.valueOf(Protocol.DEFAULT_TIMEOUT)));
					JedisPoolConfig config = new JedisPoolConfig();
					// This caps how many connections can be out of the pool at once.
					config.setMaxTotal(Convert.toInt(ConfigManager.getPropertyValue("spring.redis.jedis.pool.max-active", "8")));
					pool = new JedisPool(config, host, port, timeout, StringUtils.isEmpty(password) ? null : password, database);
				}
			}
		}
		return pool;
	}

	/**
	 * A connection of the pool; closing it hands it back.
	 */
	public static Jedis getJedis() {
		// Callers must close the connection, best with try-with-resources. Otherwise the pool runs
		// dry after max-active connections.
		return getPool().getResource();
	}

	/**
	 * Hands a connection back to the pool; null is ignored.
	 */
	public static void returnResource(Jedis jedis) {
		if (jedis != null) {
			// Closing a pooled connection returns it to the pool rather than ending it.
			jedis.close();
		}
	}
}
