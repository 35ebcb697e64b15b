/*
 * One step of a location path, holding a node code, an instance id and display text.
 */
package cn.fenrovex.agp.service.model.tree;

public class TreeLocPathItem {
	private String nodeCode;
	private String insId;
	private String display;
	
	//////GET /SET

	public String getNodeCode() {
		return nodeCode;
	}

	public String getInsId() {
		return insId;
	}

	public String getDisplay() {
		return display;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	public void setInsId(String insId) {
		this.insId = insId;
	}

	public void setDisplay(String display) {
		this.display = display;
	}
	
	
	
}
