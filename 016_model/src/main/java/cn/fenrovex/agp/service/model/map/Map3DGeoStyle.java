/*
 * Serializable description of one 3D geometry and its style: style ID and image, vertex indices,
 * positions, normals, texture coordinates, geo keys, bounding rectangle, points, coordinate
 * system, height and a flat flag. Fields are public and also have getters and setters, so they can
 * be changed either way.
 */
package cn.fenrovex.agp.service.model.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Map3DGeoStyle implements Serializable  {
	 public int styleId;
	 public String imgUrl;
	 public Integer geoKey;
	 public List<Integer> listIndices;//区域顶点的 索引id
	 public List<Double> listPositions;//区域顶点的坐标
	 public List<Double> listNormal;
	 public List<Double> listST;
	 public List<Integer> listGeoKeys;//构成几何图形的顶点坐标的地理关键字
	 public List<Double> listRect;//几何图形的最小外接矩形坐标，在地图库中以 经度，纬度  的顺序存储。
	 /**
	  * Has no getter or setter, so it is reached only as a public field.
	  */
	 public Integer crdsSystem;//图形对象坐标系统类型
	 public List<Double> listPoints;//构成几何图形的顶点坐标，在地图库中以 经度，纬度  的顺序存储。
	 public Double height;//获取或设置地物的高度（Z值）
	 /**
	  * Primitive boolean, default false; its accessors are named getIsTop and setTop rather than a
	  * matching pair.
	  */
	 public boolean isTop;//是否是平面，地图的 ConfigSet 的 IsHideMap 影响到这个值，会根据这个值把平面的第三维坐标压缩为0
	
	 /**
	  * Creates six empty lists so callers can add items right away; listRect is not created and
	  * stays null until setListRect, and height, geoKey, imgUrl and crdsSystem stay null too.
	  */
	 public Map3DGeoStyle(){
		 listIndices= new ArrayList<>();
		 listPositions = new ArrayList<>();
		 listNormal = new ArrayList<>();
		 listST = new ArrayList<>();
		 listGeoKeys =  new ArrayList<>();		
		 listPoints = new ArrayList<>();
	 }

	public int getStyleId() {
		return styleId;
	}
	public void setStyleId(int styleId) {
		this.styleId = styleId;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public Integer getGeoKey() {
		return geoKey;
	}
	public void setGeoKey(Integer geoKey) {
		this.geoKey = geoKey;
	}
	public List<Integer>  getListIndices() {
		return listIndices;
	}
	/**
	 * Setters like this one replace the list reference, dropping the list made in the constructor.
	 */
	public void setListIndices(List<Integer> listIndices) {
		this.listIndices = listIndices;

	}
	public List<Double> getListPositions() {
		return  listPositions;
	}
	public void setListPositions(List<Double> listPositions) {
		this.listPositions = listPositions;
		; 
	}
	public List<Double> getListNormal() {
		return listNormal;
	}
	public void setListNormal(List<Double> listNormal) { 
		this.listNormal = listNormal;
		 
	}
	public List<Double> getListST() {
		return listST;
	}
	public void setListST(List<Double> listST) {
		this.listST = listST;
		;
	}
	public List<Integer> getListGeoKeys() {
		return listGeoKeys;
	}
	public void setListGeoKeys(List<Integer> listGeoKeys) {
		this.listGeoKeys = listGeoKeys;
		;
	}
	public List<Double> getListRect() {
		return listRect;
	}
	public void setListRect(List<Double>rectP){
		this.listRect = rectP;
	}
	public Double  getHeight() {
		return  height;
	}
	public void  setHeight(Double height) {
		this.height = height;
	 
	}
	public List<Double>  getListPoints() {
		return  listPoints;
	}
	public void  setListPoints(List<Double> listPoints) {
		this.listPoints = listPoints;
	;
	}
	public boolean  getIsTop() {
		return isTop;
	}
	public void setTop(boolean top) {
		isTop = top;
	}
}
