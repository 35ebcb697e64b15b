/*
 * Collects an application's configuration in keyed maps: app settings, app auth settings, UI SQL,
 * data templates, vector templates, free-form model data and three string-to-string lookups. One
 * instance can be filled, merged with others and serialized. combine folds another model into this
 * one, and the other model's entries replace any under the same key. Arbitrary objects go in
 * through addModelData, which stores them as ModelData JSON under a dotted key. They come back out
 * through the two getModelData overloads, which rebuild them from the stored JSON and class names.
 * The getters hand out the live maps, so callers that edit them change this model.
 */
package cn.fenrovex.agp.service.model.cfg;

import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.datasource.SysUISql;
import cn.fenrovex.agp.service.model.datatemplate.SysDataTmpl;
import cn.fenrovex.agp.service.model.sys.SysAppAuthCfg;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;
import cn.fenrovex.agp.service.model.vector.SysUIVectorTemplate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class AgpConfigModel implements Serializable {
	private static final long serialVersionUID = 1L;
	Map<String, SysAppCfg> sysAppCfg = new CaseMap();
	Map<String, SysAppAuthCfg> sysAppAuthCfgs = new CaseMap();

	Map<String, SysUISql> sysUISqls = new CaseMap();

	Map<String, SysDataTmpl> sysDataTmpls = new CaseMap();
	Map<String, SysUIVectorTemplate> sysUIVectorTemplates = new CaseMap();
	/**
	 * This is the only map here built as a HashMap rather than a CaseMap; it is keyed by ModelData
	 * keys such as "app.5".
	 */
	Map<String, ModelData> modelDatas = new HashMap<String, ModelData>();

	@XmlTransient
	Map<String,String> resRicts = new CaseMap();
	@XmlTransient
	Map<String,String> uiDataSources = new CaseMap();
	@XmlTransient
	Map<String,String> statusGroupIds =new CaseMap();

    /**
     * Copies entries with putAll, so keys already present here are overwritten by the argument's
     * values and the value objects are shared rather than copied. A null argument is ignored, but
     * each of its maps must be non-null for putAll.
     */
    public void combine(AgpConfigModel configModel) {
		if (configModel== null) return;
		this.sysAppCfg.putAll(configModel.sysAppCfg);
		this.sysAppAuthCfgs.putAll(configModel.sysAppAuthCfgs);
		resRicts.putAll(configModel.getResRicts());
		uiDataSources.putAll(configModel.uiDataSources);
		this.sysUISqls.putAll(configModel.sysUISqls);
		this.sysDataTmpls.putAll(configModel.sysDataTmpls);
		this.sysUIVectorTemplates.putAll(configModel.sysUIVectorTemplates);
		this.modelDatas.putAll(configModel.getModelDatas());
		statusGroupIds.putAll(configModel.getStatusGroupIds());
	}

	/**
	 * Builds the entry through ModelData.createModelData, so the key is prefix and id joined by
	 * "." and the object is stored as JSON; an existing entry with the same key is replaced.
	 */
	public ModelData addModelData(Object prefix, Object id, Object obj) {
		ModelData md = ModelData.createModelData(prefix, id, obj);
		this.modelDatas.put(md.getKey(), md);
		return md;
	}

	/**
	 * True only when every map, the XML-transient ones included, has no entries.
	 */
	public boolean isEmpty() {
		return this.sysAppCfg.isEmpty()
				&& this.sysAppAuthCfgs.isEmpty()
				&& resRicts.isEmpty()
				&& uiDataSources.isEmpty()
				&& statusGroupIds.isEmpty()
				&& this.sysUISqls.isEmpty()
				&& this.sysDataTmpls.isEmpty()
				&& this.sysUIVectorTemplates.isEmpty()
				&& this.modelDatas.isEmpty()
				&& statusGroupIds.isEmpty();
	}

	/**
	 * Returns every entry whose key starts with prefix plus ".", each parsed from JSON into clz.
	 * The dot keeps prefix "app" from matching "apple.1", while "app.1" and "app.2" both match.
	 * Order follows the map's iteration order, and no match gives an empty list.
	 */
	public <T> List<T> getModelData(String prefix, Class<T> clz) {
		prefix = prefix + ".";

		List<T> result = new ArrayList<T>();
		Map<String, ModelData> dataMap = this.getModelDatas();
		for (String key : dataMap.keySet()) {
			if (key.startsWith(prefix)) {
				ModelData data = dataMap.get(key);
				result.add(SerializeFactory.parseJson(data.getData(), clz));
			}
		}
		return result;
	}
	/**
	 * Note the argument order: id first, then prefix. The key is joined the same way as
	 * ModelData.key, so it finds what addModelData(prefix, id, obj) stored; an unknown key gives
	 * null.
	 */
	public Object getModelData(String id, String prefix) {
		String key = StringUtils.joinIgnoreEmpty(".", prefix, id);
		ModelData modelData = getModelDatas().get(key);
		if (modelData == null)
			return null;

		Class<?> clazz = null, subClazz = null;
		// A class name that cannot be loaded only prints a stack trace and leaves that class null,
		// which changes which parse branch runs below.
		try {
			if (modelData.getClazz() != null)
				clazz = Class.forName(modelData.getClazz());
			if (modelData.getSubclazz() != null)
				subClazz = Class.forName(modelData.getSubclazz());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// A recorded element class means the value was a non-empty ArrayList, so the JSON is
		// parsed as an array of that element type. If the stored list class is an ArrayList
		// subclass, the elements are then copied into a new instance of that class. If that
		// instance cannot be created, the parsed list is returned as is.
		if (subClazz != null) {
			List<?> list = SerializeFactory.parseArray(modelData.getData(), subClazz);
			List result = list;
			if (!clazz.equals(ArrayList.class)) {
				try {
					result = (List) ReflectUtils.newInstance(clazz);
					for (Object obj : list) {
						result.add(obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		} else
			return clazz == null ? SerializeFactory.parseJson(modelData.getData())
					: SerializeFactory.parseJson(modelData.getData(), clazz);
	}

	public Map<String, SysAppCfg> getSysAppCfg() {
		return sysAppCfg;
	}

	public Map<String, SysAppAuthCfg> getSysAppAuthCfgs() {
		return sysAppAuthCfgs;
	}

	public Map<String, SysUISql> getSysUISqls() {
		return sysUISqls;
	}

	public Map<String, SysDataTmpl> getSysDataTmpls() {
		return sysDataTmpls;
	}

	public Map<String, SysUIVectorTemplate> getSysUIVectorTemplates() {
		return sysUIVectorTemplates;
	}

	public Map<String, ModelData> getModelDatas() {
		return modelDatas;
	}

	public Map<String, String> getResRicts() {
		return resRicts;
	}

	public Map<String, String> getUiDataSources() {
		return uiDataSources;
	}

	public Map<String, String> getStatusGroupIds() {
		return statusGroupIds;
	}

	/**
	 * Each setter replaces the map object itself rather than copying into it, so the given map,
	 * whatever its kind, is used from then on.
	 */
	public void setSysAppCfg(Map<String, SysAppCfg> sysAppCfg) {
		this.sysAppCfg = sysAppCfg;
	}

	public void setSysAppAuthCfgs(Map<String, SysAppAuthCfg> sysAppAuthCfgs) {
		this.sysAppAuthCfgs = sysAppAuthCfgs;
	}

	public void setSysUISqls(Map<String, SysUISql> sysUISqls) {
		this.sysUISqls = sysUISqls;
	}

	public void setSysDataTmpls(Map<String, SysDataTmpl> sysDataTmpls) {
		this.sysDataTmpls = sysDataTmpls;
	}

	public void setSysUIVectorTemplates(Map<String, SysUIVectorTemplate> sysUIVectorTemplates) {
		this.sysUIVectorTemplates = sysUIVectorTemplates;
	}

	public void setModelDatas(Map<String, ModelData> modelDatas) {
		this.modelDatas = modelDatas;
	}

	public void setResRicts(Map<String, String> resRicts) {
		this.resRicts = resRicts;
	}

	public void setUiDataSources(Map<String, String> uiDataSources) {
		this.uiDataSources = uiDataSources;
	}

	public void setStatusGroupIds(Map<String, String> statusGroupIds) {
		this.statusGroupIds = statusGroupIds;
	}
}
