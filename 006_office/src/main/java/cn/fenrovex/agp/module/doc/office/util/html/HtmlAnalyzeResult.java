/*
 * Keeps items both in insertion order and indexed by tag key. Both collections stay null until the
 * first addItem, and a repeated tag key replaces the map entry while the list keeps both items.
 */
package cn.fenrovex.agp.module.doc.office.util.html;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HtmlAnalyzeResult {
	private List<HtmlAnalyzeResultItem> items;
	private Map<String,HtmlAnalyzeResultItem> keyWithItem;

	public void addItem(HtmlAnalyzeResultItem item) {
		if (items==null) {
			items=new ArrayList<>();
			keyWithItem=new HashMap<>();
		}
		items.add(item);
		keyWithItem.put(item.getTagKey(), item);
	}

	public List<HtmlAnalyzeResultItem> getItems() {
		return items;
	}

	public Map<String, HtmlAnalyzeResultItem> getKeyWithItem() {
		return keyWithItem;
	}
	
}
