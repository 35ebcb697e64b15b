/*
 * Pairs display text with the TreeLocPath that leads to it.
 */
package cn.fenrovex.agp.service.model.tree;

public class TreeLocResultItem {
	private String display;
	private TreeLocPath locPath;
	
	/**
	 * Creates and stores an empty path on the first call, so it never returns null and callers can
	 * add steps directly.
	 */
	public TreeLocPath getLocPath(){
		if(locPath == null)
			locPath = new TreeLocPath();
		return locPath;
	}
	
	
	//GET SET
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	public void setLocPath(TreeLocPath locPath){
		this.locPath = locPath;
	}
	
	
	
	

}
