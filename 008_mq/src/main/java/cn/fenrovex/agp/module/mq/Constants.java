/*
 * Holds a shared in-memory queue manager for MessageEntryData, a static mutable string set and the
 * "title" key.
 */
package cn.fenrovex.agp.module.mq;

import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.platform.core.mq.MemoryMQManager;

import java.util.HashSet;
import java.util.Set;

public class Constants {
	
	/**
	 * memory message 内存队列管理器
	 */
	
	private static MemoryMQManager<MessageEntryData> manger = null;
	
	public static Set<String> set = new HashSet<>();
	
	public static MemoryMQManager<MessageEntryData>  getManger(){
		// The manager is created on the first call; later calls return that same instance.
		if(manger == null){
			manger = new MemoryMQManager<MessageEntryData>();
		}
		return manger;
	}
	
	public static final String TITLE = "title";
}
