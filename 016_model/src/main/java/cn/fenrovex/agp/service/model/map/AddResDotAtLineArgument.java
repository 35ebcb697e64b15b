/*
 * Carries the inputs for adding a resource point on a line: a map ID, an extension dictionary, the
 * point geometry as WKT text, a preceding SQL string and the rows that SQL returned. Every field
 * starts null and is only set and read through plain accessors.
 */
package cn.fenrovex.agp.service.model.map;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import java.util.List;
import java.util.Map;

public class AddResDotAtLineArgument {
	private String mapId; //地图ID
	private MobileDictionary extArg;//扩展属性

	//加点的参数
	private String geoWKT;
	private String beforeSql;//前面的sql
	/**
	 * Raw Map elements, so each row's keys and values are untyped and a reader has to cast them.
	 */
	private List<Map> sqlResult;

	public String getMapId() {
		return mapId;
	}

	public MobileDictionary getExtArg() {
		return extArg;
	}


	public String getGeoWKT() {
		return geoWKT;
	}

	public String getBeforeSql() {
		return beforeSql;
	}

	public List<Map> getSqlResult() {
		return sqlResult;
	}

	public void setMapId(String mapId) {
		this.mapId = mapId;
	}

	public void setExtArg(MobileDictionary extArg) {
		this.extArg = extArg;
	}

	public void setGeoWKT(String geoWKT) {
		this.geoWKT = geoWKT;
	}

	public void setBeforeSql(String beforeSql) {
		this.beforeSql = beforeSql;
	}

	public void setSqlResult(List<Map> sqlResult) {
		this.sqlResult = sqlResult;
	}
}
