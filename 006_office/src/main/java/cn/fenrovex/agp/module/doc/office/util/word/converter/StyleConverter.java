/*
 * Turns class-based CSS into inline styles. The text of the style node is parsed into a map from
 * lowercased selector to property map. Then each child of body, and recursively its children, has
 * the properties of its classes merged into its own style attribute. The class attribute is
 * removed as it is merged, and a first class of footnote, header or notes is kept as a type
 * attribute. The static addStyle edits a single inline property without an instance.
 */
package cn.fenrovex.agp.module.doc.office.util.word.converter;

import cn.fenrovex.agp.module.doc.office.util.word.NodeUtil;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class StyleConverter {
	Document document;
	/**
	 * Captures the selector and the block of rules such as .s1{color:red} or p.p1{margin:0}; the
	 * block cannot hold a closing brace.
	 */
	private static final Pattern PATTERN_Style_Extract = Pattern.compile("(\\w*.\\w+)\\{([^\\}]*)\\}");
	private static final String[] Cannot_Removed_ClassName = { "footnote", "header", "notes" };
	private Map<String, Map<String, String>> styleMaps;
	StyleMapper styleMapper;

	public StyleConverter(Document document) {
		this.document = document;
		styleMaps = new HashMap<>();
		styleMapper = new StyleMapper();
	}

	public Map<String, String> getStyleMap(String style) {
		return styleMapper.getStyleMap(style);
	}

	public String getStyleValue(Node node, String styleName) {
		return styleMapper.getStyleValue(node, styleName);
	}

	/**
	 * Does nothing unless the document, its style and body nodes and non-blank style text are all
	 * present.
	 */
	public void doConvert() {
		if (document == null)
			return;

		Node styleNode = NodeUtil.getNode(document, "style");
		Node bodyNode = NodeUtil.getNode(document, "body");
		if (styleNode == null || bodyNode == null)
			return;

		String styleText = styleNode.getTextContent();
		if (StringUtils.isBlank(styleText))
			return;
		
		initStyleMap(styleText);
		NodeUtil.forEachChild(bodyNode, node -> {
			mergeStyles(node);
		});
		
		
	}
	
	
	/**
	 * Each class is looked up as ".cls" first and as "tag.cls" only if that is absent; a class
	 * named like the tag is skipped. Later classes overwrite earlier ones: with class "s1 s2",
	 * s2's color wins when both set one.
	 */
	private void mergeStyles(Node node) {
		String[] classNames = getNodeClassNames(node);
		if(classNames!=null){
			String sectionTypeName = null;
			String nodeName = node.getNodeName();
			Map<String, String> classStyleValues = new HashMap<>();
			
			for(String className : classNames){
				if(StringUtils.isBlank(className))
					continue;
				
				
				String cls = className.trim().toLowerCase();
				if(cls.equalsIgnoreCase(nodeName)){
					continue;
				}
				
				if(sectionTypeName==null&&CollectionUtil.indexOf(Cannot_Removed_ClassName, cls)>=0){
					//memorize className which cannot be removed
					sectionTypeName = cls;
				}
				
				Map<String, String> classValue = null;
				String findCls = "." + cls;
				if (styleMaps.containsKey(findCls)) {
					classValue = styleMaps.get(findCls);
				} else {
					findCls = String.format("%s.%s", nodeName, cls);
					if (styleMaps.containsKey(findCls)) {
						classValue = styleMaps.get(findCls);
					}
				}
				if(classValue != null){
					classStyleValues.putAll(classValue);
				}
			}
			doMergeStyle(node,classStyleValues);
			NodeUtil.removeAttribute(node, "class");
			if(StringUtils.isNotBlank(sectionTypeName)){
				NodeUtil.setAttributeValue(node, "type", sectionTypeName);
			}
		}
		NodeUtil.forEachChild(node, (child) -> {
			mergeStyles(child);
		});
	}

	/**
	 * A later rule with the same lowercased selector replaces the earlier map whole; rules with a
	 * blank body are skipped.
	 */
	private void initStyleMap(String styleText) {
		Matcher matcher = PATTERN_Style_Extract.matcher(styleText);
		while (matcher.find()) {
			String className = matcher.group(1);
			String value = matcher.group(2);
			if(StringUtils.isBlank(value)){
				continue;
			}
			
			
			Map<String, String> values = StyleMapper.extractStyleValue(value);
			if (value != null && value.length() > 0) {
				styleMaps.put(className.trim().toLowerCase(), values);
			}
		}
	}
	
	/**
	 * Inline properties win: class values {color:red, margin:0} merged into style "color:blue"
	 * give color:blue and margin:0.
	 */
	private void doMergeStyle(Node node,Map<String, String> source) {
		if(source == null || source.size() == 0)
			return;
		
		String styleValue = NodeUtil.attributeValue(node, "style");
		if(StringUtils.isBlank(styleValue)){
			NodeUtil.setAttributeValue(node, "style", joinMaps(source));
		}else{
			NodeUtil.setAttributeValue(node, "style", joinMaps(styleMapper.combineStyle(source, styleValue)));
		}
	}

	private static String[] getNodeClassNames(Node node) {
		String classNames = NodeUtil.attributeValue(node, "class");
		if(StringUtils.isNotBlank(classNames))
			return classNames.split(" ");
		
		return null;
	}

	private static String joinMaps(Map<String, String> styles) {
		List<String> kv = CollectionUtil.select(styles, (entry) -> {
			return entry.getKey() + ":" + entry.getValue();
		});
		return StringUtils.join(";", kv);
	}

	/**
	 * Adding width 8.5in to "margin:0" yields both properties; an existing width is replaced, and
	 * property names are lowercased on the way.
	 */
	public static void addStyle(Node node, String name, String value) {
		String styleValue = NodeUtil.attributeValue(node, "style");
		if(StringUtils.isBlank(styleValue)){
			NodeUtil.setAttributeValue(node, "style", name + ":" + value);
		}else{
			Map<String, String> style = StyleMapper.extractStyleValue(styleValue);
			style.put(name, value);
			NodeUtil.setAttributeValue(node, "style", joinMaps(style));
		}
	}

}
