package cn.fenrovex.agp.project.module.barcode.common;

import java.awt.image.BufferedImage;

/**
 * Settings of one QR code image.
 */
public class QrConfig {
	/**
	 * Logo shape: 1 draws the logo as a circle, any other value as a square.
	 */
	public static final int LOGO_ROUND = 1;

	//图片宽高(像素)
	private int width;
	/**
	 * Requested size only; generate widens each side to at least the code plus its quiet zone.
	 */
	private int height;
	//边框(静区)宽度，以码元为单位
	private int quietZoneSize = 4;
	//码元颜色，如 #000000；为空时为黑色
	private String piccolor;
	//logo形状
	private Integer logoshape;
	//定位点样式，取 QreyesFormat 的序号
	private Integer locpointstyle;
	//中间的logo
	private BufferedImage img;

	public QrConfig(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getQuietZoneSize() {
		return quietZoneSize;
	}

	/**
	 * Counted in modules; a negative value is drawn as 0.
	 */
	public void setQuietZoneSize(int quietZoneSize) {
		this.quietZoneSize = quietZoneSize;
	}

	public String getPiccolor() {
		return piccolor;
	}

	/**
	 * Trimmed and passed to Color.decode; blank gives black.
	 */
	public void setPiccolor(String piccolor) {
		this.piccolor = piccolor;
	}

	public Integer getLogoshape() {
		return logoshape;
	}

	/**
	 * Only LOGO_ROUND gives a circle; null or any other value gives a rounded square.
	 */
	public void setLogoshape(Integer logoshape) {
		this.logoshape = logoshape;
	}

	public Integer getLocpointstyle() {
		return locpointstyle;
	}

	/**
	 * Only the ordinal of QreyesFormat.Style1 changes the eyes; any other value keeps the square
	 * ones.
	 */
	public void setLocpointstyle(Integer locpointstyle) {
		this.locpointstyle = locpointstyle;
	}

	public BufferedImage getImg() {
		return img;
	}

	/**
	 * A logo raises error correction to H.
	 */
	public void setImg(BufferedImage img) {
		this.img = img;
	}
}
