/*
 * Fluent builder for the batch-create configs of one resource. withWith starts a new
 * BatchCreateResConfig stamped with this holder's rid and node type and appends it to configs.
 * Every later chained call writes field names into that newest config through current, skipping
 * blank arguments so an earlier value stays in place. Calling any setter before the first withWith
 * throws NullPointerException, because current is still null.
 */
package cn.fenrovex.agp.service.model.batch;

import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 一个设备的批量新增配置
 * 
 *
 */
class BatchCreateRes {
	String rid;
	BatchCreateNodeType nodeType;
	/**
	 * Keeps every config ever started; only the last one is reachable through current.
	 */
	ArrayList<BatchCreateResConfig> configs = new ArrayList<BatchCreateResConfig>();
	BatchCreateResConfig current;

	public BatchCreateRes(String rid, BatchCreateNodeType nodeType) {
		this.nodeType = nodeType;
		this.rid = rid;
	}

	/**
	 * Each call creates and appends a new config, so repeating it for the same resource leaves
	 * several entries rather than replacing one.
	 */
	public BatchCreateRes withWith(String resId) {
		current = new BatchCreateResConfig();
		current.ResID = resId;
		current.Rid = this.rid;
		current.ResType = nodeType;
		// A random UUID with its hyphens removed, giving a 32-character hex id.
		current.ResConfigID = UUID.randomUUID().toString().replace("-", "");
		configs.add(current);
		return this;
	}

	/**
	 * Arguments go in order key, name, code; a null or blank one leaves that field as it was, so a
	 * field cannot be cleared through this builder.
	 */
	public BatchCreateRes idNameCode(String id, String name, String code) {
		if (!StringUtils.isBlank(id)) {
			current.KeyField = id;
		}
		if (!StringUtils.isBlank(name)) {
			current.NameField = name;
		}
		if (!StringUtils.isBlank(code)) {
			current.CodeField = code;
		}
		return this;
	}

	public BatchCreateRes code(String code) {
		if (!StringUtils.isBlank(code)) {
			current.CodeField = code;
		}
		return this;
	}

	public BatchCreateRes key(String key) {
		if (!StringUtils.isBlank(key)) {
			current.KeyField = key;
		}
		return this;
	}

	public BatchCreateRes status(String status, String facStatus) {
		if (!StringUtils.isBlank(status)) {
			current.StatusField = status;
		}
		if (!StringUtils.isBlank(facStatus)) {
			current.FacStatusField = facStatus;
		}
		return this;
	}

	/**
	 * Sets the coordinate fields CXField and CYField, whereas lngLat sets LngField and LatField.
	 */
	public BatchCreateRes cxCy(String cx, String cy) {
		if (!StringUtils.isBlank(cx)) {
			current.CXField = cx;
		}
		if (!StringUtils.isBlank(cy)) {
			current.CYField = cy;
		}
		return this;
	}

	public BatchCreateRes lngLat(String cx, String cy) {
		if (!StringUtils.isBlank(cx)) {
			current.LngField = cx;
		}
		if (!StringUtils.isBlank(cy)) {
			current.LatField = cy;
		}
		return this;
	}

	public BatchCreateRes sup(String supType, String supId) {
		if (!StringUtils.isBlank(supType)) {
			current.SupResTypeField = supType;
		}
		if (!StringUtils.isBlank(supId)) {
			current.SupResIDField = supId;
		}
		return this;
	}

	public BatchCreateRes userLen(String userLength, String mapLength) {
		if (!StringUtils.isBlank(userLength)) {
			current.UserLengthField = userLength;
		}
		if (!StringUtils.isBlank(mapLength)) {
			current.MapLengthField = mapLength;
		}
		return this;
	}

	/**
	 * The date column goes into RecordDate, the only config field here without a Field suffix.
	 */
	public BatchCreateRes record(String recordMan, String recordDate) {
		if (!StringUtils.isBlank(recordMan)) {
			current.RecordManField = recordMan;
		}
		if (!StringUtils.isBlank(recordDate)) {
			current.RecordDate = recordDate;
		}
		return this;
	}

	public BatchCreateRes model(String model, String subCount) {
		if (!StringUtils.isBlank(model)) {
			current.ModelField = model;
		}
		if (!StringUtils.isBlank(subCount)) {
			current.SubCountField = subCount;
		}
		return this;
	}

	/**
	 * Takes four column names, start type, start id, end type and end id, each applied
	 * independently; for example st "STTYPE" with a blank stId changes only STResTypeField.
	 */
	public BatchCreateRes stEnd(String st, String stId, String end, String endId) {
		if (!StringUtils.isBlank(st)) {
			current.STResTypeField = st;
		}
		if (!StringUtils.isBlank(stId)) {
			current.STResIDField = stId;
		}
		if (!StringUtils.isBlank(end)) {
			current.EndResTypeField = end;
		}
		if (!StringUtils.isBlank(endId)) {
			current.EndResIDField = endId;
		}
		return this;
	}

	public BatchCreateRes ownerAreaSn(String ownerId, String areaSn) {
		if (!StringUtils.isBlank(ownerId)) {
			current.OwnerIdField = ownerId;
		}
		if (!StringUtils.isBlank(areaSn)) {
			current.AreaSnField = areaSn;
		}
		return this;
	}
}
