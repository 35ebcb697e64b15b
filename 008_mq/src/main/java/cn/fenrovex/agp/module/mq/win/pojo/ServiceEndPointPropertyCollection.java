/*
 * List of INameValueObject settings used by endpoints and channels; it adds nothing beyond
 * ArrayList.
 */
package cn.fenrovex.agp.module.mq.win.pojo;

import cn.fenrovex.agp.module.mq.handler.INameValueObject;

import java.util.ArrayList;

public class ServiceEndPointPropertyCollection extends ArrayList<INameValueObject> {

	private static final long serialVersionUID = 1L;
}
