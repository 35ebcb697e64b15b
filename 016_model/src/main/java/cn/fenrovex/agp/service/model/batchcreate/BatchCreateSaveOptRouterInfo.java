/*
 * Extends the function-load argument with a nullable Integer holeOrder, a shape-data string and
 * its own mapId field. The overridden map-id accessors read and write that field instead of the
 * parent's.
 */
package cn.fenrovex.agp.service.model.batchcreate;

public class BatchCreateSaveOptRouterInfo extends BatchCreateFunLoadArg {

	private Integer holeOrder;
	private String optSegShapeData;
	private String mapId;

	public Integer getHoleOrder() {
		return holeOrder;
	}

	public String getOptSegShapeData() {
		return optSegShapeData;
	}

	@Override
	public String getMapId() {
		return mapId;
	}

	public void setHoleOrder(Integer holeOrder) {
		this.holeOrder = holeOrder;
	}

	public void setOptSegShapeData(String optSegShapeData) {
		this.optSegShapeData = optSegShapeData;
	}

	@Override
	public void setMapId(String mapId) {
		this.mapId = mapId;
	}

}
