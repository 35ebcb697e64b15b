/*
 * Turns a Word document into XHTML by extending the library's XHTML mapper and sending SAX events
 * to the given content handler. start drives the walk: it opens the document, writes each header
 * and then each footnote as a div, then visits the body and closes the document. Before a
 * paragraph is opened, a br is emitted if the paragraph carries page-break-before or any run holds
 * a page-type break. The p element gets a class, inline CSS with pre-wrap and line-height, and an
 * inner-text attribute when its text matches the page-reference pattern. The inTableCell flag, set
 * between cell start and end, makes isWordDocumentPartParsing report false inside cells.
 */
package cn.fenrovex.agp.module.doc.office.util.word.converter;

import cn.fenrovex.agp.module.doc.office.util.word.model.Consts;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;

import fr.opensagres.poi.xwpf.converter.core.ListItemContext;
import fr.opensagres.poi.xwpf.converter.core.styles.XWPFStylesDocument;
import fr.opensagres.poi.xwpf.converter.core.utils.StringUtils;
import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLOptions;
import fr.opensagres.poi.xwpf.converter.xhtml.internal.styles.CSSStyle;
import fr.opensagres.poi.xwpf.converter.xhtml.internal.utils.SAXHelper;
import fr.opensagres.poi.xwpf.converter.xhtml.internal.utils.StringEscapeUtils;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.LineSpacingRule;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFootnote;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFHyperlinkRun;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTText;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBrType;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XHTMLMapper extends fr.opensagres.poi.xwpf.converter.xhtml.internal.XHTMLMapper {

    /**
     * The same handler is passed to the superclass; the private startElement and endElement
     * helpers write straight to it.
     */
    private final ContentHandler contentHandler;
    /**
     * A plain flag, not a depth count: ending any cell resets it to false, including the cell of a
     * table nested in another cell.
     */
    private boolean inTableCell;

    public XHTMLMapper(XWPFDocument document, ContentHandler contentHandler, XHTMLOptions options) throws Exception {
        super(document, contentHandler, options);
        this.contentHandler = contentHandler;
    }

    @Override
    protected XWPFStylesDocument createStylesDocument(XWPFDocument document) throws XmlException, IOException {
        // Class names and CSS looked up through getStylesDocument come from this custom styles
        // document, built with the ignore-unused and indent options.
        return new CustomCssStylesDocument(document, options.isIgnoreStylesIfUnused(), options.getIndent());
    }

    /**
     * A page break is written as an empty br element.
     */
    protected void pageBreakNew() throws Exception {
        startElement("br");
        endElement("br");

    }

    private void startElement(String name) throws SAXException {
        startElement(name, (Attributes) null);
    }

    private void startElement(String name, Attributes attributes) throws SAXException {
        SAXHelper.startElement(contentHandler, name, attributes);
    }

    private void endElement(String name) throws SAXException {
        SAXHelper.endElement(contentHandler, name);
    }

    /**
     * Returns null when the style has no class names, so callers pass null attributes on to the
     * style helper.
     */
    private AttributesImpl createClassAttribute(String styleID) {
        String classNames = super.getStylesDocument().getClassNames(styleID);
        return StringUtils.isNotEmpty(classNames) ? SAXHelper.addAttrValue((AttributesImpl) null, "class", classNames) : null;
    }

    /**
     * Gives back the passed attributes unchanged, possibly null, when there is no style or no
     * inline CSS; otherwise it returns the result of addAttrValue.
     */
    private AttributesImpl createStyleAttribute(CSSStyle cssStyle, AttributesImpl attributes) {
        if (cssStyle != null) {
            String inlineStyles = cssStyle.getInlineStyles();
            if (StringUtils.isNotEmpty(inlineStyles)) {
                attributes = SAXHelper.addAttrValue(attributes, "style", inlineStyles);
            }
        }
        return attributes;
    }

    @Override
    protected void visitParagraph(XWPFParagraph paragraph, int index, Object container) throws Exception {
        // The br goes out before the superclass opens the p, so it sits between paragraphs rather
        // than inside one.
        if (this.isPageBreakBefore(paragraph)) {
            pageBreakNew();
        }
        super.visitParagraph(paragraph, index, container);
    }

    @Override
    protected Object startVisitParagraph(XWPFParagraph paragraph, ListItemContext itemContext, Object parentContainer) throws Exception {
        AttributesImpl attributes = createClassAttribute(paragraph.getStyleID());
        CTPPr pPr = paragraph.getCTP().getPPr();
        CSSStyle cssStyle = getStylesDocument().createCSSStyle(pPr);
        // Both pre-wrap, which keeps runs of spaces and line breaks, and line-height are added
        // only when a CSS style object was created for the paragraph properties.
        if (cssStyle != null) {
            cssStyle.addProperty("white-space", "pre-wrap");
            processSpecialStyle(cssStyle, paragraph);
        }
        attributes = createStyleAttribute(cssStyle, attributes);
        // The text may include field instructions, see getParaFullText; find matches the pattern
        // anywhere in it. Double quotes become single quotes before HTML escaping and storing in
        // the inner-text attribute.
        String fullText = this.getParaFullText(paragraph);
        if (StringUtils.isNotEmpty(fullText)) {
            Matcher pageRef = Consts.PATTERN_PAGEREF.matcher(fullText);
            if (pageRef.find()) {
                attributes = SAXHelper.addAttrValue(attributes, "inner-text", StringEscapeUtils.escapeHtml(fullText.replace("\"", "'")));
            }
        }

        // The list label span is the first child of the p; returning null means no container
        // object is passed down for the paragraph.
        startElement("p", attributes);
        visitBulletText(itemContext);
        return null;
    }

    /**
     * Writes nothing without a list context or when the formatter yields an empty label. The label
     * is styled with the list level's run properties, and a trailing space separates it from the
     * text, so "1." becomes "1. ".
     */
    private void visitBulletText(ListItemContext itemContext) throws Exception {
        if (itemContext == null) {
            return;
        }
        String text = CustomNumberFormatter.getText(itemContext);
        if (StringUtils.isEmpty(text)) {
            return;
        }
        CTRPr rPr = itemContext.getLvl().getRPr();
        AttributesImpl attributes = null;
        if (rPr != null) {
            CSSStyle cssStyle = getStylesDocument().createCSSStyle(rPr);
            attributes = createStyleAttribute(cssStyle, attributes);
        }
        startElement("span", attributes);
        text = StringUtils.replaceNonUnicodeChars(text);
        text = text + " ";
        SAXHelper.characters(contentHandler, StringEscapeUtils.escapeHtml(text));
        endElement("span");
    }

    @Override
    protected void visitRun(XWPFRun run, boolean pageNumber, String url, Object paragraphContainer) throws Exception {
        // Strips a quote that follows the hash: "#\"bookmark" becomes "#bookmark". Only the
        // leading quote is removed.
        if (StringUtils.isNotEmpty(url) && url.startsWith("#\"")) {
            url = "#" + url.substring(2);
        }
        super.visitRun(run, pageNumber, url, paragraphContainer);
    }

    /**
     * Checks two sources in turn, the paragraph's page-break-before property and the breaks inside
     * its runs, and returns on the first hit.
     */
    private boolean isPageBreakBefore(XWPFParagraph paragraph) {
        CTPPr ppr = paragraph.getCTP().getPPr();
        if (ppr != null && ppr.isSetPageBreakBefore()) {
            CTOnOff pageBreak = ppr.getPageBreakBefore();
            // A pageBreakBefore element with no value counts as on. A value of true, on or 1 also
            // counts as on.
            String val = pageBreak != null && pageBreak.getVal() != null ? String.valueOf(pageBreak.getVal()) : null;
            if (pageBreak != null && (val == null || "true".equals(val) || "on".equals(val) || "1".equals(val))) {
                return true;
            }
        }
        // A page-type break anywhere in any run counts, even mid-paragraph, so the br is still
        // emitted before the whole paragraph. Breaks without a type are ignored.
        List<XWPFRun> runs = paragraph.getRuns();
        if (!runs.isEmpty()) {
            for (XWPFRun run : runs) {
                List<CTBr> brList = run.getCTR().getBrList();
                if (brList != null) {
                    for (CTBr br : brList) {
                        if (br.isSetType()) {
                            if (br.getType() == STBrType.Enum.forString("page")) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void startVisitTableRow(XWPFTableRow row, Object tableContainer, int rowIndex, boolean headerRow) throws Exception {
        // Rows take the class of the table's style and inline CSS from the row properties. Header
        // and body rows both become tr.
        XWPFTable table = row.getTable();
        AttributesImpl attributes = createClassAttribute(table.getStyleID());
        CTTrPr trPr = row.getCtRow().getTrPr();
        CSSStyle cssStyle = getStylesDocument().createCSSStyle(trPr);
        attributes = createStyleAttribute(cssStyle, attributes);
        if (headerRow) {
            startElement("tr", attributes);
        } else {
            startElement("tr", attributes);
        }
    }

    @Override
    protected void endVisitTableRow(XWPFTableRow row, Object tableContainer, boolean firstRow, boolean lastRow, boolean headerRow) throws Exception {
        // Both branches close the same tr, matching startVisitTableRow.
        if (headerRow) {
            endElement("tr");
        } else {
            endElement("tr");
        }
    }

    @Override
    protected Object startVisitTableCell(XWPFTableCell cell, Object tableContainer, boolean firstRow, boolean lastRow, boolean firstCell, boolean lastCell, List<XWPFTableCell> vMergeCells) throws Exception {
        // Set before the superclass visits the cell's content, so isWordDocumentPartParsing
        // already sees true while the content is written.
        this.inTableCell = true;
        return super.startVisitTableCell(cell, tableContainer, firstRow, lastRow, firstCell, lastCell, vMergeCells);
    }

    @Override
    protected void endVisitTableCell(XWPFTableCell cell, Object tableContainer, Object tableCellContainer) throws Exception {
        // Cleared before the superclass finishes the cell.
        this.inTableCell = false;
        super.endVisitTableCell(cell, tableContainer, tableCellContainer);
    }

    @Override
    protected boolean isWordDocumentPartParsing() {
        // Inside a cell this always reports false, whatever the superclass says.
        return super.isWordDocumentPartParsing() && !this.inTableCell;
    }

    /**
     * Headers and footnotes are written before the body, all into the same document container, so
     * they appear at the top of the output.
     */
    public void start() throws Exception {
        Object container = startVisitDocument();
        List<IBodyElement> bodyElements = document.getBodyElements();
        processHeader(container);
        processFooter(container);
        visitBodyElements(bodyElements, container);
        endVisitDocument();
    }

    /**
     * Each header becomes a div with class header. Only its paragraphs are visited, with indexes
     * restarting at 0 for each header, so header tables are not output.
     */
    private void processHeader(Object container) throws Exception {
        if (document.getHeaderList() == null) return;
        for (XWPFHeader header : document.getHeaderList()) {
            AttributesImpl attributes = new AttributesImpl();
            SAXHelper.addAttrValue(attributes, "class", "header");
            startElement("div", attributes);
            List<XWPFParagraph> paragraphes = header.getParagraphs();
            for (int i = 0; i < paragraphes.size(); i++) {
                XWPFParagraph paragraph = paragraphes.get(i);
                visitParagraph(paragraph, i, container);
            }
            endElement("div");
        }
    }

    /**
     * Footnotes, not page footers, are written here, each as a div with class footnote and only
     * its paragraphs visited. Null and empty lists both return before any output.
     */
    private void processFooter(Object container) throws Exception {
        if (document.getFootnotes() == null) return;
        List<XWPFFootnote> footnotes = document.getFootnotes();
        if (footnotes == null || footnotes.size() == 0) {
            return;
        }
        for (XWPFFootnote footnote : document.getFootnotes()) {
            AttributesImpl attributes = new AttributesImpl();
            SAXHelper.addAttrValue(attributes, "class", "footnote");
            startElement("div", attributes);
            List<XWPFParagraph> paragraphes = footnote.getParagraphs();
            for (int i = 0; i < paragraphes.size(); i++) {
                XWPFParagraph paragraph = paragraphes.get(i);
                visitParagraph(paragraph, i, container);
            }
            endElement("div");
        }
    }


    /**
     * Defaults to the plain paragraph text; the two branches below rebuild it with field
     * instruction text mixed in, so the page-reference pattern can match.
     */
    String getParaFullText(XWPFParagraph paragraph) {
        String fullText = paragraph.getParagraphText();
        // Hyperlink-run branch: field instructions and run text are joined in run order, and
        // before the first hyperlink run's text a field-style marker with its anchor is inserted.
        // Example: runs "See " and a hyperlink to _Toc1 with text "Intro" give "See  HYPERLINK \l
        // "_Toc1" Intro".
        if (CollectionUtil.any(paragraph.getRuns(), paragraphRun -> paragraphRun instanceof XWPFHyperlinkRun)) {
            boolean anchorStart = false;
            StringBuilder sb = new StringBuilder();
            for (XWPFRun run : paragraph.getRuns()) {
                List<CTText> instrTextList = run.getCTR().getInstrTextList();
                if (instrTextList != null) {
                    for (CTText instrText : instrTextList) {
                        sb.append(instrText.getStringValue());
                    }
                }
                if (!anchorStart && run instanceof XWPFHyperlinkRun) {
                    String anchor = ((XWPFHyperlinkRun) run).getAnchor();
                    if (StringUtils.isNotEmpty(anchor)) {
                        sb.append(String.format(" HYPERLINK \\l \"%s\" ", anchor));
                    }
                    // Set even when the anchor is empty, so only the first hyperlink run is ever
                    // checked for an anchor.
                    anchorStart = true;
                }
                String text = run.text();
                if (text != null) {
                    sb.append(text);
                }
            }
            fullText = sb.toString();
        }
        //域代码中包含 HYPERLINK 的情况
        else if (CollectionUtil.any(paragraph.getRuns(), paragraphRun -> (paragraphRun.getCTR() != null && paragraphRun.getCTR().getInstrTextList().size() > 0))) {
            // Instructions and run text are joined the same way, but the result replaces the plain
            // text only if some instruction contains HYPERLINK; otherwise the getParagraphText
            // value is kept.
            boolean anchorStart = false;
            StringBuilder sb = new StringBuilder();
            for (XWPFRun run : paragraph.getRuns()) {
                List<CTText> instrTextList = run.getCTR().getInstrTextList();
                if (instrTextList != null) {
                    for (CTText instrText : instrTextList) {
                        String instr = instrText.getStringValue();
                        if (StringUtils.isNotEmpty(instr)) {
                            sb.append(instr);
                            if (!anchorStart && instr.indexOf("HYPERLINK") > -1) {
                                anchorStart = true;
                            }
                        }
                    }
                }
                String text = run.text();
                if (text != null) {
                    sb.append(text);
                }
            }
            if (anchorStart) {
                fullText = sb.toString();
            }

        }
        return fullText;
    }


    /**
     * Adds a line-height only when getParagraphLineSpacing returns a non-empty value.
     */
    static void processSpecialStyle(CSSStyle cssStyle, XWPFParagraph paragraph) {
        String lineSpacing = getParagraphLineSpacing(paragraph);
        if (StringUtils.isNotEmpty(lineSpacing)) {
            cssStyle.addProperty("line-height", lineSpacing);
        }
    }

    /**
     * With the auto rule the spacing is a line multiple: 1.5 gives the string form of 1.5, while
     * single spacing, within 1e-4 of 1, gives null, so no line-height is set. Any other rule uses
     * the raw value in points, so 12.0 gives "12.0pt". The absolute value is used only in the auto
     * branch.
     */
    static String getParagraphLineSpacing(XWPFParagraph paragraph) {
        LineSpacingRule rule = LineSpacingRule.valueOf(paragraph.getSpacingLineRule().getValue());
        double spacing = Math.abs(paragraph.getSpacingBetween());
        if (rule == LineSpacingRule.AUTO) {
            if (Math.abs(spacing - 1) > 1e-4) {
                return Convert.toString(spacing);
            }
        } else {
            return paragraph.getSpacingBetween() + "pt";
        }
        return null;
    }

}
