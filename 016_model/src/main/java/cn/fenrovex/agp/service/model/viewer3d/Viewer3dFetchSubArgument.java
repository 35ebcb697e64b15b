/*
 * Narrower fetch argument holding only a data-source URL and ids, without layout or root ids. It
 * resolves parameters from inputData and shareData in the same way as Viewer3dFetchArgument.
 */
package cn.fenrovex.agp.service.model.viewer3d;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.service.model.datasource.QueryDataSourceArgument;

import java.util.List;

public class Viewer3dFetchSubArgument extends QueryDataSourceArgument implements IParamerValueResolver {
	private String dsurl;
	private List<String> dsids;


	public String getDsurl() {
		return dsurl;
	}

	public List<String> getDsids() {
		return dsids;
	}

	public MobileDictionary getInputData() {
		return inputData;
	}

	public MobileDictionary getShareData() {
		return shareData;
	}

	private MobileDictionary inputData;
	private MobileDictionary shareData;

	public Viewer3dFetchSubArgument() {
	}

	/**
	 * Returns true on the first hit, with outValue filled. inputData is tried before shareData, so
	 * an input value shadows a shared value of the same name. Returns false if neither dictionary
	 * resolves the name.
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

	public void setInputData(MobileDictionary inputData) {
		this.inputData = inputData;
	}

	public void setShareData(MobileDictionary shareData) {
		this.shareData = shareData;
	}

}
