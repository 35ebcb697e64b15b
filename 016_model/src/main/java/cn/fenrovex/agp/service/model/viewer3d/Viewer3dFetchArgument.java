/*
 * Request argument for fetching 3D-viewer data. It extends QueryDataSourceArgument with a
 * data-source URL, data-source ids, a layout id, and root resource and root instance ids. It also
 * acts as an IParamerValueResolver, answering parameter lookups from two dictionaries: inputData
 * is checked first, then shareData.
 */
package cn.fenrovex.agp.service.model.viewer3d;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.service.model.datasource.QueryDataSourceArgument;

import java.util.List;

public class Viewer3dFetchArgument extends QueryDataSourceArgument implements IParamerValueResolver {
	private String dsurl;
	private List<String> dsids;

	private String layoutid;
	private String rootresid;
	private String rootinsid;

	/**
	 * Overrides an inherited getDsurl, so code holding the supertype reads this class's own dsurl
	 * field.
	 */
	@Override
	public String getDsurl() {
		return dsurl;
	}

	public List<String> getDsids() {
		return dsids;
	}

	public String getLayoutid() {
		return layoutid;
	}

	public String getRootresid() {
		return rootresid;
	}

	public String getRootinsid() {
		return rootinsid;
	}

	public MobileDictionary getInputData() {
		return inputData;
	}

	public MobileDictionary getShareData() {
		return shareData;
	}

	private MobileDictionary inputData;
	private MobileDictionary shareData;

	public Viewer3dFetchArgument() {
	}

	/**
	 * Stops at the first dictionary for which IParamerValueResolver.getValue reports a hit;
	 * outValue then holds that value. Because inputData is tried first, a parameter such as "x"
	 * present in both dictionaries resolves to the input value. Returns false when neither
	 * dictionary matches.
	 */
	public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject<Object> outValue) {
		if (IParamerValueResolver.getValue(inputData, paramerName, paramerNameRange, outValue))
			return true;
		if (IParamerValueResolver.getValue(shareData, paramerName, paramerNameRange, outValue))
			return true;
		return false;
	}

	public void setDsurl(String dsurl) {
		this.dsurl = dsurl;
	}

	public void setDsids(List<String> dsids) {
		this.dsids = dsids;
	}

	public void setLayoutid(String layoutid) {
		this.layoutid = layoutid;
	}

	public void setRootresid(String rootresid) {
		this.rootresid = rootresid;
	}

	public void setRootinsid(String rootinsid) {
		this.rootinsid = rootinsid;
	}

	public void setInputData(MobileDictionary inputData) {
		this.inputData = inputData;
	}

	public void setShareData(MobileDictionary shareData) {
		this.shareData = shareData;
	}


}
