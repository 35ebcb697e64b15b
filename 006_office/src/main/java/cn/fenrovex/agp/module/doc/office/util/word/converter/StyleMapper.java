/*
 * Parses inline CSS into maps with lowercased names and merges them; the parse of each inline
 * style given to combineStyle is cached per instance, without limit.
 */
package cn.fenrovex.agp.module.doc.office.util.word.converter;

import cn.fenrovex.agp.module.doc.office.util.word.NodeUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Element;
import org.w3c.dom.Node;

public class StyleMapper {

	/**
	 * Each match is name:value up to an optional semicolon; neither part may contain a colon or
	 * semicolon.
	 */
	private static final Pattern PATTERN_Style_KeyValue = Pattern.compile("(?<name>[^;:]*):(?<value>[^;:]*);?");
	
	private Map<String, Map<String, String>> styleValueMaps = new HashMap<>();

	/**
	 * "Color: red;width:1in" gives {color=" red", width="1in"}: names are trimmed and lowercased,
	 * values kept as written, and pairs with a blank side dropped.
	 */
	public static Map<String, String> extractStyleValue(String styleValue) {
		if (StringUtils.isBlank(styleValue))
			return null;
		
		Map<String, String> values = new HashMap<>();
		Matcher keyValueMatcher = PATTERN_Style_KeyValue.matcher(styleValue);
		while (keyValueMatcher.find()) {
			String name = keyValueMatcher.group("name");
			String value = keyValueMatcher.group("value");
			if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(value)) {
				values.put(name.trim().toLowerCase(), value);
			}
		}
		return values;
	}

	/**
	 * A cached map is the cache's own object, so callers must not modify it; uncached strings are
	 * parsed fresh each time without being stored.
	 */
	public Map<String, String> getStyleMap(String style) {
		if(styleValueMaps.containsKey(style)){
			return styleValueMaps.get(style);
		}
		
		return extractStyleValue(style);
	}
	
	/**
	 * Properties from style override those in source; source itself is copied, not changed.
	 */
	public Map<String, String> combineStyle(Map<String, String> source,String style){
		Map<String, String> newMap = new HashMap<>(source);
		
		Map<String, String> toBeCombined;
		if(styleValueMaps.containsKey(style)){
			toBeCombined= styleValueMaps.get(style);
		}else{
			toBeCombined = extractStyleValue(style);
			if(toBeCombined != null){
				styleValueMaps.put(style, toBeCombined);
			}
		}
		if(toBeCombined != null){
			for(Map.Entry<String, String> kv : toBeCombined.entrySet()){
				newMap.put(kv.getKey(), kv.getValue());
			}
		}
		return newMap;
	}

	/**
	 * Names are stored lowercased, so styleName must be lowercase to match.
	 */
	public String getStyleValue(Node node, String styleName) {
		Map<String, String> styleMap = getStyleMap(NodeUtil.attributeValue(node, "style"));
		return styleMap == null ? null : styleMap.get(styleName);
	}

	public String getStyleValue(Element node, String styleName) {
		Map<String, String> styleMap = getStyleMap(node.attributeValue("style"));
		return styleMap == null ? null : styleMap.get(styleName);
	}
}
