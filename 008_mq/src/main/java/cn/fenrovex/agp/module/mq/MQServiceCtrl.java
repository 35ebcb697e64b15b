/*
 * Exposes postMessage and pushMessage under /api/mqservice. Each endpoint binds the JSON request
 * body to its argument type and passes it to MQServiceImpl, returning the MessageResult as the
 * response body.
 */
package cn.fenrovex.agp.module.mq;

import cn.fenrovex.agp.service.model.mq.MessageResult;
import cn.fenrovex.agp.service.model.mq.PostMessageArgument;
import cn.fenrovex.agp.service.model.mq.PushMessageArgument;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 消息推送
 *
 */
@Controller
@RequestMapping("/api/mqservice")
public class MQServiceCtrl {

	@Autowired
	MQServiceImpl mqService;


	/**
	 * No HTTP method is given, so any method is mapped to this path.
	 */
	@RequestMapping("postMessage")
	@ResponseBody
	public MessageResult postMessage(@RequestBody PostMessageArgument argument) {
		return  mqService.postMessage(argument);
	}

	@RequestMapping("pushMessage")
	@ResponseBody
	public MessageResult pushMessage(@RequestBody PushMessageArgument argument) {
		return  mqService.pushMessage(argument);
	}


}
