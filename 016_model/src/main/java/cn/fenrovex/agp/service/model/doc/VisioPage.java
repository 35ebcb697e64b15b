/*
 * Holds one diagram page: name, id, size, scale values, background flag, owning document, layer
 * table and shapes. The long-named fields and their setters carry @JsonIgnore. The short accessors
 * name, id, width, height and isBack read and write those same long-named fields, so one value is
 * reachable under two names. getScale derives a factor from drawingScale and pageScale instead of
 * returning the stored scale.
 */
package cn.fenrovex.agp.service.model.doc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class VisioPage implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /***
	 * 页面名称
	 * 
	 */
    @JsonIgnore
	private String pageName;

    /***
     * 页面ID
     *
     */
    @JsonIgnore
	private String pageID;

    /**
	 * 图层索引对照表
	 */
    @JsonIgnore
	private Map<Integer,VisioLayer> mapLayers;

    /***
     * 宽度
     *
     */
    @JsonIgnore
	private double pageWidht;

    /***
     * 高度
     *
     */
    @JsonIgnore
	private double pageHeight;

    /***
     * 缩放比例
     *
     */
    @JsonIgnore
	private double scale;

    /**
	 * 是否作为底层背景页面
	 */
	@JsonIgnore
	public boolean isBackground;

    /***
     * 文档
     *
     */
    @JsonIgnore
	public VisioDocument document;

	private String name;

	private String id;

	private double width;

	private double height;

	/**
	 * Raw page and drawing scales; getScale works from their ratio.
	 */
	private double pageScale;
	private double drawingScale;

	private String backPage;


	/**
	 * The JSON name isBack is attached to this field, while isBack() and setBack() go through
	 * isBackground instead.
	 */
	@JsonProperty("isBack")
	private boolean back;

	private List<VisioShape> shapes;

    public VisioPage() {
    }
    
    /**
     * Returns 72 divided by |drawingScale / pageScale|. For example, drawingScale 100 and
     * pageScale 1 give 0.72, and a pageScale of 0 keeps the divisor at 1 and gives 72. A
     * drawingScale of 0 with a non-zero pageScale makes the divisor 0, so the double result is
     * positive infinity.
     */
    public double getScale() {
		double s=1;
    	if(pageScale!=0) {
			s=Math.abs(drawingScale/pageScale);
		}
		return 72/s;
	}

	public String getName() {
		return pageName;
	}

	/**
	 * Delegates to setPageName, so the name lands in pageName, the field getName reads.
	 */
	public void setName(String name) {
		setPageName(name);
	}

	public String getId() {
		return pageID;
	}

	public void setId(String id) {
		setPageID(id);
	}

	public double getWidth() {
		return pageWidht;
	}

	public void setWidth(double width) {
		setPageWidht(width);
	}

	public double getHeight() {
		return pageHeight;
	}

	public void setHeight(double height) {
		setPageHeight(height);
	}

	public boolean isBack() {
		return isBackground;
	}

	/**
	 * Stores into isBackground, which both isBack() and isBackground() return.
	 */
	public void setBack(boolean back) {
		setBackground(back);
	}

	@JsonIgnore
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	@JsonIgnore
	public void setPageID(String pageID) {
		this.pageID = pageID;
	}

	@JsonIgnore
	public void setMapLayers(Map<Integer, VisioLayer> mapLayers) {
		this.mapLayers = mapLayers;
	}

	@JsonIgnore
	public void setPageWidht(double pageWidht) {
		this.pageWidht = pageWidht;
	}

	@JsonIgnore
	public void setPageHeight(double pageHeight) {
		this.pageHeight = pageHeight;
	}

	@JsonIgnore
	public void setScale(double scale) {
		this.scale = scale;
	}

	@JsonIgnore
	public void setBackground(boolean isBackground) {
		this.isBackground = isBackground;
	}

	/**
	 * Only stores the back reference; it does not add this page to the document's page list.
	 */
	@JsonIgnore
	public void setDocument(VisioDocument document) {
		this.document = document;
	}

	public void setPageScale(double pageScale) {
		this.pageScale = pageScale;
	}

	public void setDrawingScale(double drawingScale) {
		this.drawingScale = drawingScale;
	}

	public void setBackPage(String backPage) {
		this.backPage = backPage;
	}

	public void setShapes(List<VisioShape> shapes) {
		this.shapes = shapes;
	}

	public String getPageName() {
		return pageName;
	}

	public String getPageID() {
		return pageID;
	}

	public Map<Integer, VisioLayer> getMapLayers() {
		return mapLayers;
	}

	public double getPageWidht() {
		return pageWidht;
	}

	public double getPageHeight() {
		return pageHeight;
	}

	public boolean isBackground() {
		return isBackground;
	}

	public VisioDocument getDocument() {
		return document;
	}

	public double getPageScale() {
		return pageScale;
	}

	public double getDrawingScale() {
		return drawingScale;
	}

	public String getBackPage() {
		return backPage;
	}

	public List<VisioShape> getShapes() {
		return shapes;
	}
}
