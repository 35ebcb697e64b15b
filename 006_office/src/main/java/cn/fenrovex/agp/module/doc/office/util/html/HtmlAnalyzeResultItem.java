/*
 * Holds one piece of analysed HTML: a text run with its tag name, class, style and attributes,
 * plus its own key and its parent's key. In HtmlAnalyzeUtils only text and style are set, and the
 * style is the CSS merged down from the run's ancestors. HtmlAnalyzeResult indexes these items by
 * tag key.
 */
package cn.fenrovex.agp.module.doc.office.util.html;

import java.util.Map;

public class HtmlAnalyzeResultItem {
	private String tagKey;//标签key
	private String pTagKey;//父标签key
	private String text;//内容
	private String tag;//标签名称
	private String className;//class属性
	private String style;//style属性
	private Map<String,String> attrs;//属性
	
	public String getTagKey() {
		return tagKey;
	}

	public String getPTagKey() {
		return pTagKey;
	}

	public String getText() {
		return text;
	}

	public String getTag() {
		return tag;
	}

	public String getClassName() {
		return className;
	}

	public String getStyle() {
		return style;
	}

	public Map<String, String> getAttrs() {
		return attrs;
	}

	public void setTagKey(String tagKey) {
		this.tagKey = tagKey;
	}

	public void setPTagKey(String pTagKey) {
		this.pTagKey = pTagKey;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setAttrs(Map<String, String> attrs) {
		this.attrs = attrs;
	}
	
	
}
