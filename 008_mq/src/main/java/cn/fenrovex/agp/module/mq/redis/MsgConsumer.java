/*
 * Subscribes to Redis channel patterns and logs every message that arrives. At startup the bean
 * subscribes to "*". subscribe keeps one Notifier thread per pattern string in a concurrent map.
 * Each thread takes a pooled Jedis connection and blocks in psubscribe, retrying every 10 seconds
 * while that fails, and NotifySub reduces each callback to its channel and body for logging.
 */
package cn.fenrovex.agp.module.mq.redis;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

@Component
public class MsgConsumer implements CommandLineRunner {

	Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Entries are never removed here, so each pattern gets at most one started Notifier for the
	 * life of the bean.
	 */
	private final ConcurrentMap<String, Notifier> notifiers = new ConcurrentHashMap<>();

	@Override
	public void run(String... args) throws Exception {
		logger.info(">>>>>>>>>>>>>>>MsgConsumer执行，init");
		subscribe("*");
	}

	public void subscribe(String patterns){
		// Re-reading after putIfAbsent settles races: only the caller whose Notifier won the map
		// slot starts it, and a losing Notifier is dropped unstarted.
		Notifier notifier = notifiers.get(patterns);
		if (notifier == null) {
			Notifier newNotifier = new Notifier(patterns);
			notifiers.putIfAbsent(patterns, newNotifier);
			notifier = notifiers.get(patterns);
			if (notifier == newNotifier) {
				notifier.start();
			}
		}
	}

	private class NotifySub extends JedisPubSub {
		@Override
		public void onMessage(String key, String msg) {
			logger.info("MsgConsumer redis message key:" + key + " msg:" + msg);
		}

		@Override
		public void onPMessage(String pattern, String key, String msg) {
			// The matched pattern is discarded, so pattern messages are logged like plain channel
			// messages.
			onMessage(key, msg);
		}

		@Override
		public void onSubscribe(String key, int num) {}

		@Override
		public void onPSubscribe(String pattern, int num) {}

		@Override
		public void onUnsubscribe(String key, int num) {}

		@Override
		public void onPUnsubscribe(String pattern, int num) {}

	}

	private class Notifier extends Thread {
		private String patterns = "*";

		public Notifier() {}

		public Notifier(String patterns) {
			this();
			this.setName("RedisSubscribe");
			this.patterns = patterns;
		}

		private volatile Jedis jedis;

		private volatile boolean first = true;

		private volatile boolean isConnected = false;
		@Override
		public void run() {
			try{
				if(first){
					// psubscribe blocks while subscribed. A normal return leaves isConnected true
					// and ends the loop, while an exception clears it, sleeps 10 seconds and
					// retries. The connection goes back to the pool after each attempt.
					do{
						try {
							jedis = RedisPool.getJedis();
							isConnected = true;
							jedis.psubscribe(new NotifySub(), patterns);
						} catch(Throwable t) {
							logger.error("MsgConsumer psubscribe Throwable1:", t);
							isConnected = false;
						}finally {
							logger.error("MsgConsumer run finally isConnected:", isConnected);
							RedisPool.returnResource(jedis);
						}
							if(!isConnected) {
							try {
								logger.error("MsgConsumer run isConnected:", isConnected);
								Thread.sleep(10000);
							} catch (Exception e) {
								logger.error("MsgConsumer run e:", e);
							}
						}
					}while(!isConnected);
					first = false;
				}
			}catch(Throwable t){
				logger.error("MsgConsumer psubscribe Throwable2:", t);
			}
		}

		/**
		 * Closes the Jedis connection last taken by run, and any error is caught and logged.
		 */
		public void shutdown() {
			try {
				jedis.disconnect();
			} catch (Throwable t) {
				logger.error("MsgConsumer shutdown e:", t);
					logger.warn(t.getMessage(), t);
			}
		}

	}
}
