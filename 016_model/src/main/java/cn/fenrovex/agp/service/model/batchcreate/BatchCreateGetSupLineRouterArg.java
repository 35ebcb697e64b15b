/*
 * Describes one route search between a start and an end, each given by a resource id and an
 * instance id, plus optional middle points and routes that already exist. It is a plain mutable
 * bean: every reference field is null until set, and nothing checks that start and end are
 * present.
 */
package cn.fenrovex.agp.service.model.batchcreate;

import java.util.List;

public class BatchCreateGetSupLineRouterArg {
	/**
	 * BatchCreateGetSupLineRouterResult has a field of the same name, so a caller can copy it
	 * across to pair a result with its request.
	 */
	private String uniqueId;
    private String actInsId;
    private String startResId;
    private String startInsId;
    private String endResId;
    private String endInsId;
    /**
     * Holds whatever list reference the setter was given. This class does not read or filter it.
     */
    private List<String> existRouters;
    /**
     * A primitive int, so an argument that never had setSearchMode called reads as 0. This class
     * does not check which values are allowed.
     */
    private int searchMode;
    private List<String> midPoints;
    private String mapId;
	public String getUniqueId() {
		return uniqueId;
	}
	public String getActInsId() {
		return actInsId;
	}
	public String getStartResId() {
		return startResId;
	}
	public String getStartInsId() {
		return startInsId;
	}
	public String getEndResId() {
		return endResId;
	}
	public String getEndInsId() {
		return endInsId;
	}
	public List<String> getExistRouters() {
		return existRouters;
	}
	public int getSearchMode() {
		return searchMode;
	}
	public List<String> getMidPoints() {
		return midPoints;
	}
	public String getMapId() {
		return mapId;
	}
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	public void setActInsId(String actInsId) {
		this.actInsId = actInsId;
	}
	public void setStartResId(String startResId) {
		this.startResId = startResId;
	}
	public void setStartInsId(String startInsId) {
		this.startInsId = startInsId;
	}
	public void setEndResId(String endResId) {
		this.endResId = endResId;
	}
	public void setEndInsId(String endInsId) {
		this.endInsId = endInsId;
	}
	public void setExistRouters(List<String> existRouters) {
		this.existRouters = existRouters;
	}
	public void setSearchMode(int searchMode) {
		this.searchMode = searchMode;
	}
	public void setMidPoints(List<String> midPoints) {
		this.midPoints = midPoints;
	}
	public void setMapId(String mapId) {
		this.mapId = mapId;
	}
    
}
