/*
 * Builds a parameter map from a message and one dealer record, then runs the dealer's action
 * instance through the acts-call service.
 */
package cn.fenrovex.agp.module.mq.dealer.impl;

import cn.fenrovex.agp.module.mq.dealer.IMsgHandler;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.core.IActsCallService;
import cn.fenrovex.agp.service.model.datasource.ActsCallArg;
import cn.fenrovex.agp.service.model.mqdealer.SrvEventDealer;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ActCallMsgHandler implements IMsgHandler {
	@Override
	public boolean handle(String msg, SrvEventDealer srvEventDealer) {
		IActsCallService actCallService = ContextManager.find(IActsCallService.class);
		Map<String,String> params =new HashMap<>();
		params.put("PAM_EVENTID",srvEventDealer.getEventId());
		params.put("appId",srvEventDealer.getAppId());
		params.put("PAM_MSGCONTENT",msg);

		// A non-null PARA07 overrides the dealer's own appId.
		if(srvEventDealer.getActinsMap().get("PARA07") !=null)
			params.put("appId",srvEventDealer.getActinsMap().get("PARA07"));
//传入的是一个JsonObject，转化为Map后再.put
		if("CallProcessingLogic".equals(srvEventDealer.getActinsMap().get("ACTID"))){
			try {
				// The message is parsed as a JSON object and merged in, overwriting same-named
				// keys such as appId; a parse failure is swallowed and the base parameters are
				// kept.
				params.putAll(JSONObject.parseObject(msg, Map.class));
			}catch (Exception e){
			}
		}else if("srvPushData".equals(srvEventDealer.getActinsMap().get("ACTID"))) {
			// Receiver type, receiver ids and push type come from PARA02, PARA03 and PARA00.
			params.put("PAM_RECTYPE",srvEventDealer.getActinsMap().get("PARA02"));
			params.put("PAM_RCVIDS",srvEventDealer.getActinsMap().get("PARA03"));
			params.put("PAM_PUSHTYPE",srvEventDealer.getActinsMap().get("PARA00"));
		}
		actCallService.exeActIns(new ActsCallArg(srvEventDealer.getExeActinsID(),params));

		// Returns true whenever the action call returns; any exception it throws reaches the
		// caller instead.
		return true;
	}
}
