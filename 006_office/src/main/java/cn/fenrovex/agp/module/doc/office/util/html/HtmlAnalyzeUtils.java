/*
 * Turns an HTML fragment into styled text runs and writes them into a spreadsheet cell. analyze
 * wraps the fragment in a root element, parses it as XML with dom4j and walks it depth-first,
 * making each text node an item whose style is its ancestors' CSS merged by StyleUtils.
 * setCellHtmnlValue appends one XSSF rich-text run per item with a font built from that style, and
 * writes the raw string instead when parsing fails. isHtml is a separate check for tag-like
 * content.
 */
package cn.fenrovex.agp.module.doc.office.util.html;

import cn.fenrovex.agp.module.doc.office.util.word.UnitConverter;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.awt.Color;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.tree.DefaultElement;
import org.dom4j.tree.DefaultText;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTBooleanProperty;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTRElt;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTRPrElt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HtmlAnalyzeUtils {

    private static final Logger log = LoggerFactory.getLogger(HtmlAnalyzeUtils.class);

    /**
     * Returns null for blank or unparsable input. Each top-level child starts from its own style
     * attribute, and top-level text starts with a null style.
     */
    public static HtmlAnalyzeContext analyze(String html) {
    	Element root=parseElement(html);
    	if (root != null) {
        	HtmlAnalyzeContext analyzeContext = new HtmlAnalyzeContext();
            for (Object element : root.content()) { //分别遍历每个子节点
            	foreachElement(element,analyzeContext,getStyleAttr(element));
            }
            return analyzeContext;
		}else
			return null;
    }
    
    /**
     * Text nodes become items in document order and also extend the context's joined text, while
     * elements pass the merged style down to each child. Example: <span style='color:red'>a<b
     * style='font-weight:bold'>b</b></span> gives item "a" styled color:red and item "b" with the
     * merge of color:red and font-weight:bold.
     */
    public static void foreachElement(Object element,HtmlAnalyzeContext analyzeContext, String style) {
    	if (element instanceof DefaultText) {
			DefaultText defaultText=(DefaultText) element;
			HtmlAnalyzeResultItem htmlAnalyzeResultItem=new HtmlAnalyzeResultItem();
			htmlAnalyzeResultItem.setText(defaultText.getText());
			htmlAnalyzeResultItem.setStyle(style);
			analyzeContext.addItem(htmlAnalyzeResultItem);
			
			analyzeContext.append(htmlAnalyzeResultItem.getText());
			return;
		}
    	
    	if (!(element instanceof Element))
    		return;
    	List<Node> elements=((Element)element).content();
    	if (elements!=null && elements.size()>0) {
    		for (Object child : elements) {
    			foreachElement(child,analyzeContext,StyleUtils.mergeStyles(style, getStyleAttr(child)));
			}
    	}
    }
    
    /**
     * Only DefaultElement nodes give a style, so text nodes and elements without a style attribute
     * give null.
     */
    private static String getStyleAttr(Object value) {
		if (value instanceof DefaultElement) {
			Element element=(Element) value;
			Attribute attribute=element.attribute("style");
			String style=null;
			if (attribute!=null) {
				style=attribute.getValue();
			}
			return style;
		}
		return null;
	}

	/**
	 * Escaped brackets are turned back first, so "&lt;p&gt;" counts as HTML. A match needs '<'
	 * followed by a lowercase letter: "a < b" and "<DIV>" give false, while "<span>" gives true.
	 */
	public static boolean isHtml(String html) {
		//替换标签转义文本
		if (StringUtils.isNotEmpty(html)) {
			html=html.replaceAll("&lt;","<").replaceAll("&gt;",">");
			if (html.contains("<")) {//html标签
				Pattern p=Pattern.compile("<[a-z]+");
				Matcher m=p.matcher(html);
				if (m.find()) {//找到标签
					return true;
				}
			}
		}
		return false;
	}

    /**
     * &nbsp; is not defined in XML, so it becomes a space before parsing, and <br> is closed
     * because an unclosed tag is not well-formed XML. Any parse error is logged and gives null.
     */
    private static Element parseElement(String xml) {
    	if (StringUtils.isBlank(xml))
			return null;
        try {
        	//替换HTML特殊字符，否则dom4j解析出错
        	xml=xml.replaceAll("&nbsp;", " ").replaceAll("&quot;", "\"")
        			.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replace("<br>", "<br/>");
            // Wrapping in <root> lets a fragment with several top-level nodes or with bare text
            // parse as one document.
            String rootXml=String.format("<root>%s</root>",xml);
        	Document doc = DocumentHelper.parseText(rootXml);
        	return doc.getRootElement();
		} catch (Exception e) {
			log.error("异常信息：",e);
			log.error(xml);
			return null;
		}
	}

	public static void main(String[] args) {
		String html="<span style='color:red;font-size:16px;'>123<span>侧接受<span style='color:red;font-size:12px;'>孙子</span></span>erer</span>";
		System.out.println(isHtml(html));
	}

	/**
	 * 设置单元格Html文本
	 */
	public static void setCellHtmnlValue(Cell cell,String html) {
		// A fragment that parses but has no items or no text leaves the cell unchanged, while a
		// null from analyze sends the raw string to the cell.
		HtmlAnalyzeContext context=analyze(html);
		if (context!=null) {
			List<HtmlAnalyzeResultItem> items=context.getItems();
			if (items!=null && items.size() > 0 && StringUtils.isNotEmpty(context.getText())) {
            	try {
                	XSSFRichTextString richTextString=new XSSFRichTextString();
                	int index=0;//文本索引
                	for (HtmlAnalyzeResultItem item : items) {
                		String text=item.getText();
                		if (StringUtils.isNotEmpty(text)) {
                			// endIndex is the offset just past this run in the joined text: runs
                			// "ab" then "cde" span 0–2 and 2–5.
                			int endIndex=index+text.length();
                			//格式化
                			if (StringUtils.isNotEmpty(item.getStyle())) {
                				// Only bold weight, italic style, underline decoration, font
                				// family, font size and colour shape the font. A style with none
                				// of these appends the run without a font.
                				StyleObject styleObject=StyleUtils.styleToObj(item.getStyle());
                				XSSFFont xssfFont=new XSSFFont();
                				boolean newFont=false;
                				boolean isSetBold=false;
                				boolean isSetItalic=false;
                				if ("bold".equals(styleObject.getFontWeight())) {
                					xssfFont.setBold(true);
                					newFont=true;
                					isSetBold=true;
                				}
                				if ("italic".equals(styleObject.getFontStyle())) {
                					xssfFont.setItalic(true);
                					isSetItalic=true;
                					newFont=true;
                				}
                				if ("underline".equals(styleObject.getTextDecoration())) {
                					xssfFont.setUnderline(XSSFFont.U_SINGLE);
                					newFont=true;
                				}
                				if (StringUtils.isNotEmpty(styleObject.getFontFamily())) {
                					xssfFont.setFontName(styleObject.getFontFamily());
                					newFont=true;
                				}
                				if (StringUtils.isNotEmpty(styleObject.getFontSize())) {
                					// The int from UnitConverter.convertToFontSize is cast to
                					// short for the point height.
                					int fontSize=UnitConverter.convertToFontSize(styleObject.getFontSize());
                					xssfFont.setFontHeightInPoints((short)fontSize);
                					newFont=true;
                				}
                				if (StringUtils.isNotEmpty(styleObject.getColor())) {
                					xssfFont.setColor(createXSSFColor(cell.getSheet().getWorkbook(),styleObject.getColor()));
                					newFont=true;
                				}
                				// The run just appended is the last entry in the rich string's run
                				// list, so its run properties are the ones changed below.
                				if (newFont) {
                					richTextString.append(item.getText(),xssfFont);
                					
                					//去掉最后一段文本加粗属性的val值
                					CTRPrElt ctrElt=null;
                					if (isSetBold) {
                						List<CTRElt> runs=richTextString.getCTRst().getRList();
                    					if (runs!=null && runs.size()>0) {
                    						ctrElt=runs.get(runs.size()-1).getRPr();
                    						if (ctrElt!=null) {
                    							List<CTBooleanProperty> boldProps=ctrElt.getBList();
                            					if (boldProps!=null && boldProps.size()>0) {
                            						// Removing val leaves a bare <b/>, which OOXML reads
                            						// as true by default.
                            						boldProps.get(boldProps.size()-1).unsetVal();
                            					}
											}
                						}
									}
                					//去掉最后一段文本斜体属性的val值
                					if (isSetItalic) {
                						// Reuses the run properties found for bold and looks them
                						// up only when bold was not set.
                						if (ctrElt==null) {
                							List<CTRElt> runs=richTextString.getCTRst().getRList();
                        					if (runs!=null && runs.size()>0) {
                        						ctrElt=runs.get(runs.size()-1).getRPr();
                        					}
										}
                						if (ctrElt!=null) {
                							List<CTBooleanProperty> italicProps=ctrElt.getIList();
                        					if (italicProps!=null && italicProps.size()>0) {
                        						italicProps.get(italicProps.size()-1).unsetVal();
                        					}
										}
                					}
								}else
									richTextString.append(text);
							}else
								richTextString.append(text);
                			
                			index=endIndex;
                		}
					}
                	// Set once all runs are built. Any exception while building is logged and
                	// leaves the cell as it was.
                	cell.setCellValue(richTextString);
				} catch (Exception e) {
					log.error("异常信息：",e);
					log.error(html);
				}
			}
		}else {
			// Reached for blank or unparsable input, where the string goes in as plain text, tags
			// included.
			try {
				cell.setCellValue(html);
			} catch (Exception e) {
				log.error("异常信息：",e);
				log.error(html);
			}
		}
	}

	/**
	 * Requires an XSSFWorkbook, because it reads the indexed colour palette from the workbook's
	 * styles. Returns null when the string is empty or StyleUtils.colorToRgba cannot read it.
	 * Otherwise it also sets the indexed colour to the one StyleUtils.findSimilarColor picks for
	 * the RGBA value.
	 */
	private static XSSFColor createXSSFColor(Workbook workbook,String hexColor) {
		if (StringUtils.isNotEmpty(hexColor)) {
			Rgba rgba=StyleUtils.colorToRgba(hexColor);
			if (rgba!=null) {
				Color awtColor=new Color(rgba.getR(),rgba.getG(),rgba.getB(),rgba.getA());
				XSSFColor xssfColor=new XSSFColor(awtColor, ((XSSFWorkbook)workbook).getStylesSource().getIndexedColors());
            	Short index=StyleUtils.findSimilarColor(rgba);
            	xssfColor.setIndexed(index);
            	return xssfColor;
			}
		}
		return null;
	}

}
