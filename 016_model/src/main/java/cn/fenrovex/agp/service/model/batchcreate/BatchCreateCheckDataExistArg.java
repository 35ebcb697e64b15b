/*
 * Holds a map id and a list of items whose existence is to be checked, as a plain bean with no
 * validation.
 */
package cn.fenrovex.agp.service.model.batchcreate;

import java.util.List;

public class BatchCreateCheckDataExistArg {
	private String mapId;
	private List<BatchCreateCheckDataItem> items;
	public String getMapId() {
		return mapId;
	}
	public List<BatchCreateCheckDataItem> getItems() {
		return items;
	}
	public void setMapId(String mapId) {
		this.mapId = mapId;
	}
	public void setItems(List<BatchCreateCheckDataItem> items) {
		this.items = items;
	}
}
