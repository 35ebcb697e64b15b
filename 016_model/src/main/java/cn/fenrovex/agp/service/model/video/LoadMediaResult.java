/*
 * Carries the outcome of loading a media entry: the media id, a success flag, an error message,
 * and the media items found.
 */
package cn.fenrovex.agp.service.model.video;

import java.util.List;

public class LoadMediaResult {

	private String mediaId;
	/**
	 * 错误信息<br/>
	*/


	private String errMsg;


	/**
	 * Starts false, so a result is a failure until a caller sets it.
	 */
	private boolean succeed;

	/**
	 * Stays null until set; it is not an empty list by default.
	 */
	private List<MediaItemInfo> items;

	public String getMediaId() {
		return mediaId;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public boolean isSucceed() {
		return succeed;
	}

	public List<MediaItemInfo> getItems() {
		return items;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}

	public void setItems(List<MediaItemInfo> items) {
		this.items = items;
	}
}
