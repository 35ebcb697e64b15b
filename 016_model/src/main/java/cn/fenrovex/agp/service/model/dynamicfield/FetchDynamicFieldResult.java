/*
 * Returns the fetched fields together with a preference id and a configuration id, using plain
 * accessors only.
 */
package cn.fenrovex.agp.service.model.dynamicfield;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

import java.util.List;

public class FetchDynamicFieldResult extends StructalEntity {
	private String preferenceId;

	private String cfgId;

	/**
	 * The list reference is stored as given and stays null until setFields is called.
	 */
	private List<DynamicField> fields;

	public String getPreferenceId() {
		return preferenceId;
	}

	public String getCfgId() {
		return cfgId;
	}

	public List<DynamicField> getFields() {
		return fields;
	}

	public void setPreferenceId(String preferenceId) {
		this.preferenceId = preferenceId;
	}

	public void setCfgId(String cfgId) {
		this.cfgId = cfgId;
	}

	public void setFields(List<DynamicField> fields) {
		this.fields = fields;
	}

}
