/*
 * Describes one media item returned in a load result, with its type, name, URL and resolution. All
 * four values are kept as plain strings; none is parsed or checked here.
 */
package cn.fenrovex.agp.service.model.video;

public class MediaItemInfo {



	private String mediaType;

	private String mediaName;

	private String url;

	private String mediaResolution;

	public String getMediaType() {
		return mediaType;
	}

	public String getMediaName() {
		return mediaName;
	}

	public String getUrl() {
		return url;
	}

	public String getMediaResolution() {
		return mediaResolution;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMediaResolution(String mediaResolution) {
		this.mediaResolution = mediaResolution;
	}
}
