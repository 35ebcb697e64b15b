/*
 * Identity card parameter entity holding two image ids: pamImageId and pamImageIdBack for the back
 * image. Each stays null until its setter is called.
 */
package cn.fenrovex.agp.service.model.ai;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

public class IdCardParameter extends PropertyEntity{
	private static final long serialVersionUID = -6694077658726650044L;
	private String pamImageId;
	private String pamImageIdBack;
	public String getPamImageId() {
		return pamImageId;
	}
	public String getPamImageIdBack() {
		return pamImageIdBack;
	}
	public void setPamImageId(String pamImageId) {
		this.pamImageId = pamImageId;
	}
	public void setPamImageIdBack(String pamImageIdBack) {
		this.pamImageIdBack = pamImageIdBack;
	}
}
