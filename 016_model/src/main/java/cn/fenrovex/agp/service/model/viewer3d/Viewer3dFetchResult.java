/*
 * Holds what a 3D-viewer fetch returns: a dictionary of data-source data, a list of layout
 * objects, and a dictionary of geobufs.
 */
package cn.fenrovex.agp.service.model.viewer3d;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import java.util.List;

public class Viewer3dFetchResult {

	private MobileDictionary dsDatas;
	/**
	 * Declared as List<?>, so any element type is accepted and readers must cast the elements.
	 */
	private List<?> layoutObjs;
	private MobileDictionary geobufs;


	public MobileDictionary getDsDatas() {
		return dsDatas;
	}

	public List<?> getLayoutObjs() {
		return layoutObjs;
	}

	public MobileDictionary getGeobufs() {
		return geobufs;
	}

	public void setDsDatas(MobileDictionary dsDatas) {
		this.dsDatas = dsDatas;
	}

	public void setLayoutObjs(List<?> layoutObjs) {
		this.layoutObjs = layoutObjs;
	}

	public void setGeobufs(MobileDictionary geobufs) {
		this.geobufs = geobufs;
	}

}
