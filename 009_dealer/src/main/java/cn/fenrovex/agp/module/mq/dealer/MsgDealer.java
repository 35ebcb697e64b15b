package cn.fenrovex.agp.module.mq.dealer;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.core.AgpModelService;
import cn.fenrovex.agp.service.core.util.AppHelper;
import cn.fenrovex.agp.service.model.mqdealer.SrvEventDealer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class MsgDealer {
	/**
	 * Event id to its dealers, filled once by initEvent and read without synchronization
	 * afterwards.
	 */
	private static final Map<String,List<SrvEventDealer>> srvEventDealerMap = new HashMap<>();
	private static volatile boolean initFailed;
	public MsgDealer() {
	}
	
	static{
		// In release mode the map is loaded at class load and handle retries only if that load failed; otherwise handle loads it lazily.
		if(ConfigManager.isRelease()){
			initEvent();
		}
	}
	
	/**
	 * Any failure is printed and marked in initFailed, leaving the map empty or partly filled.
	 */
	private static synchronized void initEvent(){
		if(!srvEventDealerMap.isEmpty()){
			return;
		}
		AgpModelService service = AgpModelService.instance();
		try {
			List<SrvEventDealer> srvEventDealers = service.fetchSrvEventDealer(
					AppHelper.getParentAppId(AppContext.getCurrentAppId()), false);
			if (srvEventDealers != null && srvEventDealers.size() > 0) {
				for (SrvEventDealer srvEventDealer : srvEventDealers) {
					// Several dealers may share one event id; they are kept in fetch order.
					if(srvEventDealerMap.get(srvEventDealer.getEventId())!= null){
						srvEventDealerMap.get(srvEventDealer.getEventId()).add(srvEventDealer);
					}else{
						List<SrvEventDealer> srvEventDealerList= new ArrayList<>();
						srvEventDealerList.add(srvEventDealer);
						srvEventDealerMap.put(srvEventDealer.getEventId(), srvEventDealerList);
					}
				}
			}
			initFailed = false;
		}catch (Exception e){
			initFailed = true;
			e.printStackTrace();
		}
	}
	
	public boolean handle(String msg, String eventId) {
		// Outside release mode, or after a failed load, this retries the load on every call while the map stays empty.
		if((!ConfigManager.isRelease() || initFailed) && srvEventDealerMap.size() < 1){
			initEvent();
		}
		List<SrvEventDealer> srvEventDealers = srvEventDealerMap.get(eventId);
		// An unknown event id returns false, and so does a known one when a dealer fails.
		if(srvEventDealers==null){
			return false;
		}
		IMsgHandler msgHandler = ContextManager.find(IMsgHandler.class);
		boolean handled = true;
		for(SrvEventDealer srvEventDealer : srvEventDealers){
			try {
				// A dealer's exception is printed and the remaining dealers still run; the
				// handler's result is ignored.
				msgHandler.handle(msg, srvEventDealer);
			} catch (Exception e) {
				e.printStackTrace();
				handled = false;
			}
		}
		return handled;
	}
}
