/*
 * Names the video play modes Default, AutoPlay and Loop, and resolves an Integer id to one through
 * EnumUtil.valueOf, passing Default as well.
 */
package cn.fenrovex.agp.service.model.video;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum VideoPlayType implements EnumUtil.IEnumValue {
	Default, AutoPlay, Loop;

	public static VideoPlayType valueOf(Integer id) {
		return EnumUtil.valueOf(VideoPlayType.values(), id, VideoPlayType.Default);
	}
}
