/*
 * Holds page width, height and scale, minimum X and Y, and a HashMap of CadLayer values keyed by
 * String, as a serializable bean with plain accessors.
 */
package cn.fenrovex.agp.service.model.doc;

import java.io.Serializable;
import java.util.HashMap;

public class CadDocument implements Serializable {

	/**
	 * A fixed stream version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private double pageWidth;
	private double pageHeight;
	private double pageScale;
	private double minX;
	private double minY;
	/**
	 * Declared as HashMap, not Map, so setLayerMap accepts only a HashMap; for serialization to
	 * succeed, every CadLayer in it must itself be serializable.
	 */
	private HashMap<String, CadLayer> layerMap;

	public double getPageWidth() {
		return pageWidth;
	}

	public double getPageHeight() {
		return pageHeight;
	}

	public double getPageScale() {
		return pageScale;
	}

	public double getMinX() {
		return minX;
	}

	public double getMinY() {
		return minY;
	}

	public HashMap<String, CadLayer> getLayerMap() {
		return layerMap;
	}

	public void setPageWidth(double pageWidth) {
		this.pageWidth = pageWidth;
	}

	public void setPageHeight(double pageHeight) {
		this.pageHeight = pageHeight;
	}

	public void setPageScale(double pageScale) {
		this.pageScale = pageScale;
	}

	public void setMinX(double minX) {
		this.minX = minX;
	}

	public void setMinY(double minY) {
		this.minY = minY;
	}

	public void setLayerMap(HashMap<String, CadLayer> layerMap) {
		this.layerMap = layerMap;
	}

}
