/*
 * Spring configuration with two side effects at startup. Creating the "types" bean copies each
 * injected IMessageSubscriber's MessageSubscriberAttribute annotation into the static
 * MessagePubSubHandler.types collection; the bean's own value is null. It also provides a
 * websocket endpoint exporter that registers only when a server container exists.
 */
package cn.fenrovex.agp.module.mq;

import cn.fenrovex.agp.module.mq.handler.MessagePubSubHandler;
import cn.fenrovex.agp.module.mq.server.IMessageSubscriber;
import cn.fenrovex.agp.module.mq.server.MessageSubscriberAttribute;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

@Configuration
public class MqConfig  {
	
	Logger log = LoggerFactory.getLogger(this.getClass());
	@Autowired
	private List<IMessageSubscriber> list;
	
	@Bean(name="types")
	public String getTypes() {
		for(IMessageSubscriber sub:list) {
			// getAnnotation returns null for a subscriber class without the annotation, and that
			// null is added as it is.
			MessageSubscriberAttribute attr = sub.getClass().getAnnotation(MessageSubscriberAttribute.class);
			MessagePubSubHandler.types.add(attr);
		}
		return null;
		
	}

	/**
	 * Registers the @ServerEndpoint classes (WebsocketServer, /ws/{userName}) with the servlet container;
	 * without a websocket container (a mock servlet context) there is nothing to register with.
	 */
	@Bean
	public ServerEndpointExporter serverEndpointExporter() {
		return new ServerEndpointExporter() {
			@Override
			public void afterPropertiesSet() {
				// The same container check guards both lifecycle callbacks, so startup without a
				// websocket container goes ahead without registering endpoints.
				if (getServerContainer() != null)
					super.afterPropertiesSet();
			}

			@Override
			public void afterSingletonsInstantiated() {
				if (getServerContainer() != null)
					super.afterSingletonsInstantiated();
			}
		};
	}
	

	
	
}
