/*
 * Holds a single image id, pamImageId, as the only input of this parameter entity; it is null
 * until set.
 */
package cn.fenrovex.agp.service.model.ai;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

/**
 * 业务执照识别
 *
 */
public class BusinessParameter extends PropertyEntity{
	private static final long serialVersionUID = -6694077658726650044L;
	private String pamImageId;


	public String getPamImageId() {
		return pamImageId;
	}

	public void setPamImageId(String pamImageId) {
		this.pamImageId = pamImageId;
	}

	
}
