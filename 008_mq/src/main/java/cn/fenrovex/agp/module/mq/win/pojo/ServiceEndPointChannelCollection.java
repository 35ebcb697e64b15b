/*
 * Ordered list of an endpoint's channels, with all ArrayList behaviour inherited.
 */
package cn.fenrovex.agp.module.mq.win.pojo;

import java.util.ArrayList;

public class ServiceEndPointChannelCollection extends ArrayList<ServiceEndPointChannel> {

	private static final long serialVersionUID = 1L;
}
