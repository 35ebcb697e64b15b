package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.video.LoadMediaArgument;
import cn.fenrovex.agp.service.model.video.LoadMediaResult;

public interface VideoService  {
	/**
	 * Lookup result is returned unchecked.
	 */
	static VideoService instance(){
		return ContextManager.find(VideoService.class);
	}
	public LoadMediaResult loadMedia(LoadMediaArgument args);

	/**
	 * Transcodes the media file of the id; the folder of the transcoded files, or null on failure.
	 */
	public String transMedia(String mediaId, String filePath);
}
