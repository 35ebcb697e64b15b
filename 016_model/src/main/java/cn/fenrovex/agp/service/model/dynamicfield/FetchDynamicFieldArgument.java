/*
 * Carries the input for fetching dynamic fields: part-instance ids and user ids, each in a single
 * and an array form, plus a resource id and a changeFields flag. Only accessors are defined, and
 * nothing here reconciles the single form with the array form.
 */
package cn.fenrovex.agp.service.model.dynamicfield;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

public class FetchDynamicFieldArgument extends StructalEntity {
	/**
	 * The array and single forms are independent fields, so setting one never fills the other.
	 * Arrays are stored by reference.
	 */
	private String[] partInsIds;

	private String partInsId;

	private String[] userIds;

	private String userId;

	private String resId;

	/**
	 * Primitive boolean, so it is false unless set.
	 */
	private boolean changeFields;

	public String[] getPartInsIds() {
		return partInsIds;
	}

	public String getPartInsId() {
		return partInsId;
	}

	public String[] getUserIds() {
		return userIds;
	}

	public String getUserId() {
		return userId;
	}

	public String getResId() {
		return resId;
	}

	public boolean isChangeFields() {
		return changeFields;
	}

	public void setPartInsIds(String[] partInsIds) {
		this.partInsIds = partInsIds;
	}

	public void setPartInsId(String partInsId) {
		this.partInsId = partInsId;
	}

	public void setUserIds(String[] userIds) {
		this.userIds = userIds;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setChangeFields(boolean changeFields) {
		this.changeFields = changeFields;
	}

}
