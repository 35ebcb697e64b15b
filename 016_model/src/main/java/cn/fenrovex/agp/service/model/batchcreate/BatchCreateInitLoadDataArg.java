/*
 * Names the map plus two id pairs, one prefixed sup and one prefixed dev, each made of a ResId and
 * an InsId string. All five are unchecked and null until set.
 */
package cn.fenrovex.agp.service.model.batchcreate;

public class BatchCreateInitLoadDataArg {
    private String mapId;
    private String supResId;
    private String supInsId;
    private String devResId;
    private String devInsId;
	public String getMapId() {
		return mapId;
	}
	public String getSupResId() {
		return supResId;
	}
	public String getSupInsId() {
		return supInsId;
	}
	public String getDevResId() {
		return devResId;
	}
	public String getDevInsId() {
		return devInsId;
	}
	public void setMapId(String mapId) {
		this.mapId = mapId;
	}
	public void setSupResId(String supResId) {
		this.supResId = supResId;
	}
	public void setSupInsId(String supInsId) {
		this.supInsId = supInsId;
	}
	public void setDevResId(String devResId) {
		this.devResId = devResId;
	}
	public void setDevInsId(String devInsId) {
		this.devInsId = devInsId;
	}
    
}
