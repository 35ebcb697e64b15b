/*
 * Holds the inputs of a tree search: a view id, a tree id, the search word and a resource id, each
 * set through plain setters.
 */
package cn.fenrovex.agp.service.model.tree;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.utils.RefObject;

public class TreeSearchArgument implements IParamerValueResolver{

	
	private String viewid;
	private String treeid;
	private String word;
	private String resId;
	
	
	
	
	
	/**
	 * Always returns false and never touches value, so any query parameter that must be resolved
	 * through this argument stays unresolved.
	 */
	@Override
	public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject<Object> value) {
		return false;
	}
	
	
	
	
	
	//GET SET
	public String getViewid() {
		return viewid;
	}
	public String getTreeid() {
		return treeid;
	}
	public String getWord() {
		return word;
	}
	public String getResId() {
		return resId;
	}	
	public void setViewid(String viewid) {
		this.viewid = viewid;
	}
	public void setTreeid(String treeid) {
		this.treeid = treeid;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public void setResId(String resId) {
		this.resId = resId;
	}

}
