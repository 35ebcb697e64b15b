/*
 * Turns an ordered list of document items, each holding an HTML fragment, into a Word document
 * built with Apache POI through XWPFDocumentBuilder. setContent walks the items in order. Header
 * items go into a page header. Break items either record a pending section layout or set a
 * page-break flag. Every other item is parsed with dom4j and dispatched by tag name through
 * processElements, which recurses into children and applies an inherited style map to paragraphs
 * (type 0) and runs (type 1). Items whose text matches the page-reference pattern are not
 * rendered; they are collected into pageRefs, and the table of contents is filled once all content
 * is built. save must come last because it closes the document.
 */
package cn.fenrovex.agp.module.doc.office.util.word.export;

import cn.fenrovex.agp.module.doc.office.util.word.UnitConverter;
import cn.fenrovex.agp.module.doc.office.util.word.analysis.Category;
import cn.fenrovex.agp.module.doc.office.util.word.analysis.PageRefs;
import cn.fenrovex.agp.module.doc.office.util.word.converter.StyleMapper;
import cn.fenrovex.agp.module.doc.office.util.word.converter.WordConverter;
import cn.fenrovex.agp.module.doc.office.util.word.model.Consts;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.CharUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.doc.SysDocItem;

import fr.opensagres.poi.xwpf.converter.core.Color;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.xwpf.usermodel.LineSpacingRule;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.tree.DefaultText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;

public class HtmlToWordOutput {
	/**
	 * Group 1 keeps everything before the last space that is followed by a token ending in
	 * HYPERLINK; for example, a field text of TOC \o "1-3" HYPERLINK \l x yields TOC \o "1-3".
	 */
	public final static Pattern PATTERN_PAGETOC = Pattern.compile("^(TOC .*) [_\\S]*HYPERLINK.*");

	/**
	 * Each instance owns one new document, and the builder, page references and style mapper all
	 * work on it, so an instance produces exactly one output file.
	 */
	public HtmlToWordOutput() {
		document = new XWPFDocument();
		documentBuilder = new XWPFDocumentBuilder(document);
		pageRefs = new PageRefs();
		styleMapper = new StyleMapper();
	}

	private XWPFDocument document;
	private XWPFDocumentBuilder documentBuilder;
	private PageRefs pageRefs;
	StyleMapper styleMapper;
	/**
	 * Bookmark counter per instance; it starts at 0, so the first id handed out is 1.
	 */
	private BigInteger _bookMarkId = BigInteger.valueOf(0);
	static final String Char_LT = "char(lt)";

	/**
	 * Div from the latest break item, held until the next div or the end of setContent decides
	 * whether it becomes a section break or the document's page setup.
	 */
	private Element sectionElement;

	/**
	 * Each call returns a value one higher than the last, so bookmark ids never repeat within one
	 * document.
	 */
	public BigInteger createBookMarkId() {
		_bookMarkId = _bookMarkId.add(BigInteger.ONE);
		return _bookMarkId;
	}

	/**
	 * Items are handled strictly in list order, so headers, breaks and content appear in the
	 * output in the same sequence as the input list.
	 */
	public void setContent(List<SysDocItem> contents) {
		boolean tocCreated = false; //创建目录要在内容处理完后，生成目录
		for (SysDocItem contentItem : contents) {
			if ("page_header".equals(contentItem.getItemType())) {
				processHeader(contentItem);
			} else if ("page_break".equals(contentItem.getItemType())) {
				processBreak(contentItem);
			} else {
				// Parsing happens before the reference check; blank or unparsable HTML gives null,
				// which processElements ignores.
				List<Element> elements = parseElement(contentItem.getItemHtml());
				String contentext = contentItem.getItemContent();
				//先收集目录信息
				if (StringUtils.isNotBlank(contentext)) {
					// createRefs both detects a page-reference item and records it as a category
					// in pageRefs.
					boolean isRef = createRefs(contentext);
					//为了生成目录列表信息，这里忽略其他生成处理
					if (isRef) {
						if (!tocCreated) {
							tocCreated = true;
							// Only the first reference item may create the TOC; the flag is set
							// before matching, so later items never retry even if this one does
							// not match.
							Matcher matcher = PATTERN_PAGETOC.matcher(contentext.trim());
							if (matcher.find()) {
								try {
									documentBuilder.createCustomTOC(matcher.group(1));
									documentBuilder.insertParagraph();
								} catch (Exception e) {
									// A failure while building the TOC is only printed, and
									// processing of the remaining items continues.
									e.printStackTrace();
								}
							}
						}
						// Reference items produce no body content; they only feed the table of
						// contents.
						continue;
					}
				}

				processElements(elements, null);
			}
		}
		// The last pending section is applied as the document's page settings rather than as a
		// section-break paragraph.
		processSectionBreak(true);
		//创建目录
		if (tocCreated) {
			// The footer and TOC entries are added only after all content exists, so every
			// category found in any item is available to addItem2TOC.
			documentBuilder.createDefaultFooter();
			documentBuilder.addItem2TOC(pageRefs);
		}

	}

	/**
	 * Everything rendered between createHeader and endHeaderOrFooter goes into the header instead
	 * of the body.
	 */
	private void processHeader(SysDocItem contentItem) {
		documentBuilder.createHeader();
		List<Element> elements = parseElement(contentItem.getItemHtml());
		processElements(elements, null);
		documentBuilder.endHeaderOrFooter();
	}

	/**
	 * Consumes the pending div. The field is cleared before any style check, so the same div is
	 * never applied twice even when it carries no usable style.
	 */
	private void processSectionBreak(boolean isLast) {
		if (sectionElement == null)
			return;
		Element element = sectionElement;
		sectionElement = null;
		Map<String, String> styles = styleMapper.getStyleMap(element.attributeValue("style"));
		if (styles == null)
			return;
		// A "margin" shorthand takes precedence over separate margin-left, margin-top and similar
		// keys.
		Map<String, Integer> margins = getMarginFromStyle(styles);
		int width = getSizeFromStyle(styles, "width");
		int height = getSizeFromStyle(styles, "height");
		// A div with no margins and no size changes nothing.
		if (margins == null && width == 0 && height == 0)
			return;

		// Sides that are missing from the margin map become 0.
		int left = getMarginValue(margins, "left");
		int right = getMarginValue(margins, "right");
		int top = getMarginValue(margins, "top");
		int bottom = getMarginValue(margins, "bottom");
		if (isLast)
			documentBuilder.setPageMargins(left, top, right, bottom, width, height);
		else
			documentBuilder.addParagraphSection(left, top, right, bottom, width, height);
	}

	/**
	 * For div A followed later by div B: A waits as pending; when B arrives, A is emitted as a
	 * section break and B waits until the end, where it becomes the page setup. Any other element
	 * with a page-break attribute only sets pageBreaking.
	 */
	private void processBreak(SysDocItem contentItem) {
		List<Element> elements = parseElement(contentItem.getItemHtml());
		if (elements == null)
			return;
		int i = 0;
		for (Element element : elements) {
			String qName = element.getQualifiedName();
			if ("div".equals(qName)) {
				processSectionBreak(false);
				sectionElement = element;
			} else {
				Attribute breakFlag = element.attribute("page-break");
				if (breakFlag != null) {
					this.pageBreaking = true;
				}
			}
		}

	}

	/**
	 * Write errors are rethrown unchecked, while close errors are only printed; the document is
	 * closed in every case, so the instance cannot be used after this call.
	 */
	public void save(String filePath) {
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(filePath);
			document.write(outputStream);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				document.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * The fragment is wrapped in <root> so that several top-level elements parse as one XML
	 * document. Only the root's child elements are returned, so loose text at top level is
	 * dropped, and null is returned for blank or unparsable input.
	 */
	List<Element> parseElement(String xml) {
		if (StringUtils.isBlank(xml)) {
			return null;
		}
		try {
			// &nbsp; is not a predefined XML entity, so it is turned into a plain space before
			// parsing.
			xml = xml.replaceAll("&nbsp;", " ").replaceAll("&quot;", "\"");
			// An escaped "&lt;" is parked as the Char_LT marker so the XML parser does not treat
			// it as markup. replaceDocumentChar turns it back into '<' after parsing. "&gt;" can
			// stay literal because '>' is legal in text.
			xml = xml.replaceAll("&lt;", Char_LT).replaceAll("&gt;", ">");
			// Only the exact form <br> is self-closed so that the XML parser accepts it.
			xml = xml.replace("<br>", "<br/>");

			String wrappedXml = String.format("<root>%s</root>", xml);
			Document doc = DocumentHelper.parseText(wrappedXml);
			replaceDocumentChar(doc);
			return doc.getRootElement().elements();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Undoes the Char_LT marker across every top-level element of a parsed fragment.
	 */
	static void replaceDocumentChar(Document document) {
		List<Element> elements = document.getRootElement().elements();
		for (Element element : elements) {
			replaceElementChar(element);
		}
	}

	/**
	 * Only leaf elements have their text rewritten; an element with children is only descended
	 * into.
	 */
	static void replaceElementChar(Element element) {
		if (element.elements().size() == 0) {
			String nodeValue = element.getText();
			if (nodeValue != null && nodeValue.indexOf(Char_LT) > -1) {
				element.setText(nodeValue.replace(Char_LT, "<"));
			}
		} else {
			List<Element> elements = element.elements();
			for (Element childElement : elements) {
				replaceElementChar(childElement);
			}
		}
	}

	/**
	 * maps is the style map inherited from enclosing tags. For a, font and b the map is changed in
	 * place, so the added style also holds for later siblings handled with the same map, while
	 * span works on a copy. The counter i is the 1-based position used for the last-element check.
	 */
	void processElements(List<Element> elements, Map<String, String> maps) {
		if (elements == null)
			return;
		int i = 0;
		for (Element element : elements) {
			++i;
			String qName = element.getQualifiedName();
			String styles = null;
			Attribute styleElement = element.attribute("style");
			if (styleElement != null)
				styles = styleElement.getValue();
			// A page-break element renders nothing; the flag is consumed by the next paragraph.
			Attribute breakFlag = element.attribute("page-break");
			if (breakFlag != null) {
				this.pageBreaking = true;
				continue;
			}
			switch (qName) {
				case "p":
					processElementParagraph(element, styles);
					break;
				case "a": {
					//处理可能的交叉引用情况
					if (maps == null)
						maps = new HashMap<>();
					// The link's own styles are applied at paragraph level before its children are
					// rendered.
					extractStyles(maps, styles);
					processStyle(maps, 0);
					// A bookmark is opened only when the link's name matches a collected category,
					// and it is closed after all children are rendered.
					BigInteger bookMarkId = beginBookMark(element.attributeValue("name"));
					processElements(element.elements(), maps);
					if (bookMarkId != null)
						documentBuilder.endRefContent(bookMarkId);
				}

				break;
				case "span": {
					//处理可能的交叉引用情况
					BigInteger spanBookMarkId = beginBookMark(element.attributeValue("id"));
					// Copying keeps this span's styles from leaking to its siblings.
					Map spanMaps = maps == null ? new HashMap() : new HashMap(maps);
					extractStyles(spanMaps, styles);
					if (element.elements().size() > 0)
						processElementContent(element, spanMaps);
					else {
						// A span without child elements gets its own run with the builder's style
						// cleared, so only the span's inherited and own styles apply.
						documentBuilder.createCurrenRun();
						documentBuilder.clearStyle();
						String text = element.getText();
						//末尾空白的下划线文本补一个制表符，使下划线能显示
						if (StringUtils.isBlank(text) && isUnderLine(spanMaps) && i
								== elements.size())
							text += "\t";
						documentBuilder.setCellText(text);
						processStyle(spanMaps, 1);
					}
					if (spanBookMarkId != null)
						documentBuilder.endRefContent(spanBookMarkId);
				}
				break;
				case "font":
					if (maps == null)
						maps = new HashMap<>();
					// The face value is normalised, and a blank result leaves any inherited font
					// unchanged.
					String font = WordConverter.ensureFontName(element.attributeValue("face"));
					if (StringUtils.isNotBlank(font))
						maps.put("font-family", font);
					processElementContent(element, maps);
					break;
				case "b":
					if (maps == null)
						maps = new HashMap<>();
					maps.put("font-weight", "bold");
					processElementContent(element, maps);
					break;
				case "table":
					String content = element.getText();
					// Rows and cells are added between startTable and endTable, with row numbering
					// starting again at 0 for each table.
					documentBuilder.startTable();
					processTable(element.elements(), null);
					documentBuilder.endTable();
					break;
				default:
					if (qName != null) {
						// Any tag whose name starts with "h" is rendered as a paragraph; other
						// unknown tags are only logged.
						if (qName.startsWith("h") == true)
							processElementParagraph(element, styles);
						else
							LoggerFactory.getLogger(getClass()).error("unhandle tag " + qName);
					}
			}
		}
	}

	/**
	 * Each paragraph starts a fresh style map from its own style attribute, so styles from
	 * enclosing elements do not carry into it. A pending page break is placed at the start of the
	 * new paragraph and then cleared.
	 */
	void processElementParagraph(Element element, String styles) {
		documentBuilder.insertParagraph();
		if (this.pageBreaking) {
			documentBuilder.breakPage();
			this.pageBreaking = false;
		}
		Map pMaps = new HashMap();
		extractStyles(pMaps, styles);
		List<Element> childElements = element.elements();
		// Paragraph-level properties apply with type 0, which covers alignment, indent and
		// margins. Run properties such as font and size apply only with type 1, after a run
		// exists. A paragraph with no child elements gets its own run in processElementContent,
		// where type 1 is applied.
		processStyle(pMaps, 0);
		processElementContent(element, pMaps);
	}

	/**
	 * With mixed content, each text node becomes its own run and each child element is dispatched
	 * alone. For <p>A<span>B</span></p>, this gives a run for A and then the span's run for B.
	 * Because each child element is passed in a one-element list, a span there always counts as
	 * the last element.
	 */
	void processElementContent(Element element, Map pMaps) {
		if (element.hasMixedContent() == true) {
			element.content().forEach((c) -> {
				if (c instanceof Element) {
					List<Element> list = new ArrayList<Element>();
					list.add((Element) c);

					processElements(list, pMaps);
				} else if (c instanceof DefaultText) {
					documentBuilder.createCurrenRun();
					documentBuilder.setCellText(((DefaultText) c).getText());
					processStyle(pMaps, 1);
				}
			});
		} else {
			List<Element> childElements = element.elements();
			if (childElements.size() > 0)
				processElements(childElements, pMaps);
			else {
				documentBuilder.createCurrenRun();
				documentBuilder.setCellText(element.getText());
				processStyle(pMaps, 1);
			}
		}
	}

	/**
	 * rowNum is shared through RefObject across the thead and tbody recursion, so row indexes keep
	 * counting. A thead with one tr and a tbody with two tr give rows 0, 1 and 2. Tags other than
	 * the ones listed here are ignored.
	 */
	void processTable(List<Element> elements, RefObject<Integer> rowNum) {
		if (elements == null)
			return;
		if (rowNum == null) {
			rowNum = new RefObject();
			rowNum.setArgValue(0);
		}
		for (Element element : elements) {
			String qName = element.getQualifiedName();
			switch (qName) {
				case "thead":
					processTable(element.elements(), rowNum);
					break;
				case "tbody":
					processTable(element.elements(), rowNum);
					break;
				case "tr":
					// The previous row is closed before the next one is fetched or inserted by
					// index.
					documentBuilder.endRow();
					XWPFTableRow tableRow = documentBuilder.getOrInsertRow(rowNum.getArgValue());
					String rowHeight = styleMapper.getStyleValue(element, "height");
					if (rowHeight == null)
						rowHeight = styleMapper.getStyleValue(element, "min-height");
					if (rowHeight != null) {
						int rowHeightValue = UnitConverter.convertToPos(rowHeight);
						if (rowHeightValue > 0)
							documentBuilder.setRowHeight(tableRow, rowHeightValue, true);
					}
					// The index is advanced before the cells are processed, which is required
					// because cells recurse with the same counter.
					rowNum.setArgValue(rowNum.getArgValue() + 1);
					processTable(element.elements(), rowNum);
					break;
				case "th":
				case "td":
					// A missing or blank colspan or rowspan is passed to startCell as 0.
					int colSpan = getElementAttribute(element, "colspan");
					int rowSpan = getElementAttribute(element, "rowspan");
					documentBuilder.startCell(rowSpan, colSpan);
					// Every cell is vertically centred before its own style is applied.
					documentBuilder.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.CENTER);
					Attribute styleElement = element.attribute("style");
					if (styleElement != null) {
						Map cellStyles = new HashMap();
						extractStyles(cellStyles, styleElement.getValue());
						processTableStyle(cellStyles);
					}
					// The cell's own text is kept; blank text between child elements is not.
					if (StringUtils.isBlank(element.getText()))
						processElements(element.elements(), new HashMap<String, String>());
					else
						processElementContent(element, new HashMap<String, String>());
					documentBuilder.endCell();
					break;
			}
		}
	}

	/**
	 * Returns null when the name is null or matches no collected category; callers close the
	 * bookmark only for a non-null id. The heading level comes from the category.
	 */
	BigInteger beginBookMark(String bookMarkName) {
		BigInteger bookMarkId = null;
		if (bookMarkName != null) {
			Category category = pageRefs.findCategory(bookMarkName);
			if (category != null) {
				bookMarkId = createBookMarkId();
				documentBuilder.startRefContent(category.getLevel(), bookMarkId, bookMarkName);
			}
		}
		return bookMarkId;
	}

	/**
	 * For "color: red; font-size:12pt", the result is color=red and font-size=12pt. Declarations
	 * that do not split into exactly two parts on ':' are skipped, such as values that contain a
	 * colon. Later keys overwrite earlier ones.
	 */
	void extractStyles(Map<String, String> maps, String style) {
		if (StringUtils.isBlank(style))
			return;
		String[] styles = style.split(";");
		for (String keyValue : styles) {
			if (!StringUtils.isNotBlank(keyValue))
				continue;
			String[] kv = keyValue.split(":");
			if (kv.length != 2)
				continue;
			String value = kv[1];
			if (StringUtils.isBlank(value) || StringUtils.isBlank(kv[0])) {
				continue;
			}
			maps.put(kv[0].trim(), value.trim());
		}
	}

	/**
	 * Set by page-break elements and cleared by the next paragraph that processElementParagraph
	 * creates.
	 */
	boolean pageBreaking;

	/**
	 * Type 0 applies paragraph properties and type 1 applies run properties. line-height, color,
	 * background-color and text-decoration are applied whatever the type.
	 */
	void processStyle(Map<String, String> maps, int type) {
		if (maps == null)
			return;
		for (String key : maps.keySet()) {
			String value = maps.get(key);
			switch (key) {
				case "line-height":
					if (StringUtils.isNotBlank(value)) {
						// A plain number such as "1.5" sets multiple spacing; a value with a unit
						// such as "20px" is converted and used as exact spacing.
						if (StringUtils.isNum(value))
							documentBuilder.getParagraph().setSpacingBetween(Convert.todouble(value));
						else
							documentBuilder.getParagraph()
									.setSpacingBetween(UnitConverter.convertToFontSize(value), LineSpacingRule.EXACT);
					}
					break;
				case "font-size":
					int fontSize = 0;
					double fontSized = 0d;
					if (StringUtils.isNotBlank(value)) {
						fontSized = UnitConverter.convertToRealFontSize(value);
						fontSize = Convert.toint(fontSized);
					}
					if (fontSize > 0 && type == 1) {
						// A size with no fractional part uses the int setter; otherwise, as with
						// 10.5, the double setter is used.
						if (fontSize == fontSized)
							documentBuilder.setFontSize(fontSize);
						else
							documentBuilder.setFontSize(fontSized);
					}
					break;
				case "font-family":
					if (type == 1)
						documentBuilder.setFontName(WordConverter.ensureFontName(value));
					break;
				case "font-weight":
					if (type == 1 && "bold".equals(value)) {
						documentBuilder.setBold(true);
					}
					break;
				case "font-style":
					if (type == 1 && "italic".equals(value)) {
						documentBuilder.getRun().setItalic(true);
					}
					break;
				case "color":
					// Unrecognised colour formats convert to null and are skipped.
					String color = colorToHexString(value);
					if (StringUtils.isNotBlank(color))
						documentBuilder.getRun().setColor(color);
					break;
				case "background-color":
					String bgColor = colorToHexString(value);
					if (StringUtils.isNotBlank(bgColor))
						documentBuilder.setBackgroupColor(bgColor);
					break;
				case "text-align":
					if (type == 0 && value != null) {
						switch (value) {
							case "justify":
								documentBuilder.setAlignment(ParagraphAlignment.BOTH);
								break;
							case "start":
							case "left":
								documentBuilder.setAlignment(ParagraphAlignment.LEFT);
								break;
							case "end":
							case "right":
								documentBuilder.setAlignment(ParagraphAlignment.RIGHT);
								break;
							default:
								// Every other value, including "center", centres the paragraph.
								documentBuilder.setAlignment(ParagraphAlignment.CENTER);
								break;
						}
					}
					;
					break;
				case "text-indent":
					if (type == 0) {
						// The CSS length is converted to Word position units before it is set as
						// the first-line indent.
						int indent = Convert.toint(UnitConverter.convertToPos(value));
						documentBuilder.getParagraph().setIndentationFirstLine(indent);
					}
					break;
				case "margin-left":
					if (type == 0) {
						int marginLeft = Convert.toint(UnitConverter.convertToPos(value));
						documentBuilder.getParagraph().setIndentationLeft(marginLeft);
					}
					break;
				case "margin-right":
					if (type == 0) {
						int marginRight = Convert.toint(UnitConverter.convertToPos(value));
						documentBuilder.getParagraph().setIndentationRight(marginRight);
					}
					break;
				case "text-decoration":
				case "text-decoration-line":
					// The value must be exactly "underline" or "line-through"; a combined value
					// matches neither.
					if ("underline".equals(value))
						documentBuilder.getRun().setUnderline(UnderlinePatterns.SINGLE);
					else if ("line-through".equals(value))
						documentBuilder.getRun().setStrikeThrough(true);
					break;
			}
		}
	}

	/**
	 * Only "width" is handled: it is converted and written as the cell's tcW in DXA units, and
	 * tcPr and tcW are created when absent.
	 */
	void processTableStyle(Map<String, String> maps) {
		XWPFTableCell cell = documentBuilder.getCell();
		if (cell == null && maps == null)
			return;
		for (String key : maps.keySet()) {
			String value = maps.get(key);
			switch (key) {
				case "width":
					int width = Convert.toint(UnitConverter.convertToPos(value));
					if (width > 0) {
						CTTc tc = cell.getCTTc();
						CTTcPr tcPr = tc.getTcPr() == null ? tc.addNewTcPr() : tc.getTcPr();
						CTTblWidth cbw = tcPr.getTcW() == null ? tcPr.addNewTcW() : tcPr.getTcW();
						cbw.setType(STTblWidth.DXA);
						cbw.setW(BigInteger.valueOf(width));
					}
					break;
			}
		}

	}

	/**
	 * Only the text-decoration key is checked here, not text-decoration-line.
	 */
	boolean isUnderLine(Map<String, String> maps) {
		if (maps != null && maps.containsKey("text-decoration"))
			return "underline".equals(maps.get("text-decoration"));
		return false;
	}

	/**
	 * Returns 0 when the attribute is absent or blank.
	 */
	int getElementAttribute(Element element, String attributeName) {
		Attribute attribute = element.attribute(attributeName);
		if (attribute != null) {
			String value = attribute.getValue();
			if (!StringUtils.isBlank(value))
				return Convert.toInt(value);
		}
		return 0;
	}

	/**
	 * Group 1 of the match is the reference id and group 2 is the entry text; the level is 2 when
	 * the text matches the level-2 pattern and 1 otherwise. The page number is read backwards from
	 * the end of the text. For text ending in " 12", '2' is scaled by 1 and '1' by 10, then the
	 * blank stops the scan. A letter also stops it, and other characters are skipped.
	 */
	boolean createRefs(String text) {
		if (StringUtils.isBlank(text))
			return false;
		int categoryLevel = 1;
		Matcher matcher = Consts.PATTERN_PAGEREF.matcher(text);
		if (matcher.find()) {
			String refId = matcher.group(1);
			String content = matcher.group(2);
			Category category = new Category();
			this.pageRefs.addCategory(category);
			category.setRefMarkId(refId);
			category.setText(content);
			Matcher matcherItem = Consts.PATTERN_Category_Level_2.matcher(content.trim());
			if (matcherItem.find())
				categoryLevel = 2;
			int numberLevel = 1;
			int pageNo = 0;
			for (int i = text.length(); i >= 0; --i) {
				char c = text.charAt(i - 1);
				if (pageNo > 0 && CharUtil.isBlankChar(c))
					break;
				if (CharUtil.isNumber(c)) {
					pageNo += (Convert.toint(c) * numberLevel);
					numberLevel *= 10;
				} else if (CharUtil.isLetter(c)) {
					break;
				}
			}
			category.setPageNo(pageNo);
			category.setLevel(categoryLevel);
			return true;
		}
		return false;
	}

	/**
	 * "rgb(255, 0, 0)" gives r=255, g=0, b=0 with alpha 255; "rgba(...,0.5)" gives alpha 127. The
	 * builder's hex string has its leading '#' removed, "#ff0000" becomes "ff0000", and any other
	 * form returns null.
	 */
	public static String colorToHexString(String color) {
		if (StringUtils.isNotEmpty(color)) {
			if (color.startsWith("rgb")) {
				color = color.replace("rgba", "").replace("rgb", "").replace("(", "").replace(")", "");

				String[] values = color.split(",");
				int r = 0, g = 0, b = 0, a = 255;
				r = Integer.parseInt(values[0].trim());
				g = Integer.parseInt(values[1].trim());
				b = Integer.parseInt(values[2].trim());
				if (values.length == 4) {
					double alpha = Double.parseDouble(values[3].trim());
					a = (int) (alpha * 255);
				}
				String hexString = fr.opensagres.poi.xwpf.converter.core.utils.StringUtils.toHexString(new Color(r, g, b, a));
				if (hexString != null && hexString.startsWith("#"))
					return hexString.substring(1);
			} else if (color.startsWith("#"))
				return color.substring(1);
		}
		return null;
	}

	/**
	 * The "margin" shorthand wins over individual side keys.
	 */
	static private Map<String, Integer> getMarginFromStyle(Map<String, String> styles) {
		return styles.containsKey("margin") ? UnitConverter.convertMargin(styles.get("margin")) : UnitConverter.convertMargin(styles);
	}

	static private int getMarginValue(Map<String, Integer> margins, String key) {
		return margins != null && margins.containsKey(key) ? margins.get(key) : 0;
	}

	/**
	 * A missing size key yields 0, which processSectionBreak treats as not set.
	 */
	static private int getSizeFromStyle(Map<String, String> styles, String key) {
		return styles.containsKey(key) ? UnitConverter.convertToPos(styles.get(key)) : 0;
	}
}
