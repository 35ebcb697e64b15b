/*
 * Holds one entity's handle, block name, size, text size, position, angle and label, plus its text
 * alignment and a list of VisioShapeGeom geometries.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.ArrayList;
import java.util.List;

public class CadEntity {
	/**
	 * Boxed Long, so an unset handle is null.
	 */
	private Long handle;
	private String blockName;
	private double width;
	private double height;
	private double txtSize;
	/**
	 * Fields X and Y are capitalised, so setX and setY assign without this; renaming the
	 * parameters to X or Y would shadow the fields and turn the assignment into a no-op.
	 */
	private double X;
	private double Y;
	private double angle;
	private String label;
	/**
	 * Both alignment values start at 1 rather than 0 when never set.
	 */
	private int textAlignH = 1;
	private int textAlignV = 1;
	
	/**
	 * Starts as an empty list, so getGeos is non-null by default, but setGeos may replace it with
	 * null.
	 */
	private List<VisioShapeGeom> geos = new ArrayList<VisioShapeGeom>();

	public void setHandle(Long handle) {
		this.handle = handle;
	}

	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public void setTxtSize(double txtSize) {
		this.txtSize = txtSize;
	}

	public void setX(double x) {
		X = x;
	}

	public void setY(double y) {
		Y = y;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTextAlignH(int textAlignH) {
		this.textAlignH = textAlignH;
	}

	public void setTextAlignV(int textAlignV) {
		this.textAlignV = textAlignV;
	}

	public void setGeos(List<VisioShapeGeom> geos) {
		this.geos = geos;
	}

	public Long getHandle() {
		return handle;
	}

	public String getBlockName() {
		return blockName;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public double getTxtSize() {
		return txtSize;
	}

	public double getX() {
		return X;
	}

	public double getY() {
		return Y;
	}

	public double getAngle() {
		return angle;
	}

	public String getLabel() {
		return label;
	}

	public int getTextAlignH() {
		return textAlignH;
	}

	public int getTextAlignV() {
		return textAlignV;
	}

	public List<VisioShapeGeom> getGeos() {
		return geos;
	}

}
