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

	public String transMedia(String audioFile, String format);
}
