/*
 * Wraps one raw Map record as a node in a tree of 3D-viewer data. addChild builds the tree and
 * links each child back to its parent. getInstId and getPid read fixed keys from the record and
 * return them as strings.
 */
package cn.fenrovex.agp.service.model.viewer3d;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Viewer3dData implements Serializable {

	private Map data;

	@JsonIgnore
	private transient Viewer3dData parent;

	private List<Viewer3dData> children;

	public Viewer3dData(Map d) {
		data = d;
	}

	/**
	 * The children list is created only on the first add, so getChildren returns null for a node
	 * that never received a child.
	 */
	public void addChild(Viewer3dData child) {
		if (children == null) {
			children = new ArrayList<Viewer3dData>();
		}
		children.add(child);
		child.setParent(this);
	}

	@JsonIgnore
	public final String getInstId() {
		Object obj = getValue("PAM_RESINSID");
		return obj == null ? null : obj.toString();
	}

	@JsonIgnore
	public final String getPid() {
		Object obj = getValue("RESPID");
		return obj == null ? null : obj.toString();
	}

	/**
	 * Returns null when there is no record or no such key. Any exception from the map's get is
	 * printed and also yields null.
	 */
	public Object getValue(String key) {
		if (data == null)
			return null;
		try {
			return data.get(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Map getData() {
		return data;
	}

	public Viewer3dData getParent() {
		return parent;
	}

	public List<Viewer3dData> getChildren() {
		return children;
	}

	public void setData(Map data) {
		this.data = data;
	}

	@JsonIgnore
	public void setParent(Viewer3dData parent) {
		this.parent = parent;
	}

	/**
	 * Unlike addChild, this does not set the parent on the given nodes.
	 */
	public void setChildren(List<Viewer3dData> children) {
		this.children = children;
	}
}
