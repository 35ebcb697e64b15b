/*
 * Contract for objects that take page parameters as a map; the default single-pair method passes
 * one key and value through CollectionUtil.defaultMap to setPageParams.
 */
package cn.fenrovex.agp.service.model;

import cn.fenrovex.agp.platform.utils.CollectionUtil;

import java.util.Map;

public interface IPageArg {
	public static final String _PAGEURL = "_PAGEURL";
	
	public static final String _VERSION = "_VERSION";
	
	void setPageParams(Map<String,Object> params);
	
	default void setPageParam(String key,Object value) {
		setPageParams(CollectionUtil.defaultMap(key, value));
	}
}
