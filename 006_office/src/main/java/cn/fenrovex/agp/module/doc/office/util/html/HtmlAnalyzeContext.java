/*
 * Collects, during one HTML walk, the text runs in document order and the concatenation of their
 * non-empty text. items stays null until the first addItem, so callers must allow for a null list.
 */
package cn.fenrovex.agp.module.doc.office.util.html;

import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * HTML解析上下文
 *
 */
public class HtmlAnalyzeContext {
	private String text="";
	private List<HtmlAnalyzeResultItem> items;

	public void addItem(HtmlAnalyzeResultItem item) {
		if (items==null) {
			items=new ArrayList<>();
		}
		items.add(item);
	}
	
	public void append(String v) {
		if (StringUtils.isNotEmpty(v)) {
			text+=v;			
		}
	}

	public String getText() {
		return text;
	}

	public List<HtmlAnalyzeResultItem> getItems() {
		return items;
	}
	
}
