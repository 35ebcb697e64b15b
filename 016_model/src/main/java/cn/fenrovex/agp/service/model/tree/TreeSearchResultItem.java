/*
 * One search hit: a resource id, an instance id and the display text for that match, each kept as
 * a string.
 */
package cn.fenrovex.agp.service.model.tree;

public class TreeSearchResultItem {

	private String resId;
	private String insId;
	private String display;
	
	
	
	
	//GET SET
	public String getResId() {
		return resId;
	}
	public String getInsId() {
		return insId;
	}
	public String getDisplay() {
		return display;
	}
	public void setResId(String resId) {
		this.resId = resId;
	}
	public void setInsId(String insId) {
		this.insId = insId;
	}
	public void setDisplay(String display) {
		this.display = display;
	}

}
