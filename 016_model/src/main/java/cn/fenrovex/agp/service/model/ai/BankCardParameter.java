/*
 * Bank card parameter entity holding one image id, pamImageId, which stays null until the setter
 * is called.
 */
package cn.fenrovex.agp.service.model.ai;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

public class BankCardParameter extends PropertyEntity{
	private static final long serialVersionUID = -6694077658726650044L;
	private String pamImageId;

	public String getPamImageId() {
		return pamImageId;
	}

	public void setPamImageId(String pamImageId) {
		this.pamImageId = pamImageId;
	}

	
}
