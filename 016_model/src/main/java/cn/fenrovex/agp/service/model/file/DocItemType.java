package cn.fenrovex.agp.service.model.file;

/**
 * Names kept in lowercase.
 */
public enum DocItemType {
	/**
	 * 纯文本 text
	 */
	text,
	/**
	 * 表格 grid
	 */
	grid,
	/**
	 * 卡片 card
	 */
	card,
	/**
	 * 卡组 cardflow
	 */
	cardflow,
	/**
	 * 图片 image
	 */
	image,
	/**
	 * 视频 video
	 */
	video;
}
