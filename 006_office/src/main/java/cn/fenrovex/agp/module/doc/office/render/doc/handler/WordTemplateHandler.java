/*
 * Fills a Word template held in the mutable document field. setTemplate must run first, then
 * getMarks lists the bookmark marks, renderMark fills each one from its data, render resolves the
 * remaining expressions, and saveAs writes the result. Every fill path ends in fillParagraph,
 * which rebuilds a paragraph's runs from its text and the values ExpTextProvidor returns. Marks
 * are found again by bookmark name on each call. After each mark is rendered, reload re-parses the
 * written document, so the next lookup sees the rows and paragraphs that were copied or removed at
 * XML level.
 */
package cn.fenrovex.agp.module.doc.office.render.doc.handler;

import cn.fenrovex.agp.module.doc.office.render.IMarkInfo;
import cn.fenrovex.agp.module.doc.office.render.doc.model.ImageExpTextResult;
import cn.fenrovex.agp.module.doc.office.render.doc.model.MarkInfo;
import cn.fenrovex.agp.module.doc.office.render.doc.util.DocUtil;
import cn.fenrovex.agp.module.doc.office.render.doc.util.ExpTextProvidor;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.data.BeanHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.service.model.file.DocItemType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.IBody;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTMarkupRange;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;

/**
 * Fills a .docx template. Marks are bookmarks whose names hold "__" (see MarkInfo): an image mark
 * gets its picture in the bookmark's paragraph; a grid mark repeats the table row holding the
 * bookmark once per record; a cardflow mark repeats the bookmarked paragraphs once per record; a
 * text or card mark fills the bookmarked paragraphs from the first record. Text expressions are
 * written $[...] (e.g. $[@@NAME@@], $[toDate(@@DAY@@)], $[toImage(@@PIC@@,200,100)]) and are
 * resolved by ExpTextProvidor against the record merged over the render argument, or against the
 * argument alone for the rest of the document.
 */
public class WordTemplateHandler implements IWordTemplateHandler {
    /**
     * Replaced by setTemplate and again by each reload, so paragraph objects taken before a
     * renderMark call no longer belong to it.
     */
    XWPFDocument document;

    @Override
    public void setTemplate(String path) {
        try (InputStream in = new FileInputStream(path)) {
            document = new XWPFDocument(in);
        } catch (IOException e) {
            // Wraps the read failure in an AppException whose message names the path.
            throw new AppException("模板文件不存在或不可读：" + path);
        }
    }

    @Override
    public List<IMarkInfo> getMarks() {
        List<IMarkInfo> marks = new ArrayList<>();
        // Covers body paragraphs and table cells at any depth. Bookmarks in headers and footers
        // are not listed.
        for (XWPFParagraph p : allParagraphs(document.getBodyElements())) {
            for (CTBookmark bookmark : p.getCTP().getBookmarkStartList()) {
                if (bookmark.getName() != null && bookmark.getName().contains("__")) {
                    marks.add(new MarkInfo(bookmark.getName()));
                }
            }
        }
        return marks;
    }

    @Override
    public void renderMark(IMarkInfo markInfo, Object data) {
        // An unknown bookmark gives an empty range, and the call then does nothing.
        List<XWPFParagraph> range = findRange(markInfo.getSrc());
        if (range.isEmpty())
            return;
        DocItemType itemType = markInfo.getItemType();
        if (itemType == DocItemType.image) {
            // For an image mark, data is a file path. A missing path or a directory leaves the
            // paragraph unchanged.
            if (data != null && new File(data.toString()).isFile())
                addPicture(range.get(0).createRun(), data.toString());
            return;
        }
        // Other marks expect data as {argument, records list}. Any other shape gives a null
        // argument and no records.
        Object arg = data instanceof Object[] ? ((Object[]) data)[0] : null;
        List records = data instanceof Object[] && ((Object[]) data)[1] instanceof List ? (List) ((Object[]) data)[1] : Collections.emptyList();
        XWPFParagraph first = range.get(0);
        // A grid or cardflow mark whose bookmark lies in a table cell repeats the whole row.
        // Outside a table it repeats the bookmarked paragraphs.
        if ((itemType == DocItemType.grid || itemType == DocItemType.cardflow) && first.getBody() instanceof XWPFTableCell) {
            repeatRow(((XWPFTableCell) first.getBody()).getTableRow(), records, arg);
        } else if (itemType == DocItemType.grid || itemType == DocItemType.cardflow) {
            repeatParagraphs(range, records, arg);
        } else {
            // Text and card marks use only the first record, or the argument alone when there are
            // no records.
            Object source = merge(arg, records.isEmpty() ? null : records.get(0));
            for (XWPFParagraph p : range)
                fillParagraph(p, source);
        }
        reload();
    }

    @Override
    public void render(Object obj) {
        // Fills with obj as given, with no record merged in, covering the body, then each header,
        // then each footer.
        for (XWPFParagraph p : allParagraphs(document.getBodyElements()))
            fillParagraph(p, obj);
        for (XWPFHeader header : document.getHeaderList())
            for (XWPFParagraph p : allParagraphs(header.getBodyElements()))
                fillParagraph(p, obj);
        for (XWPFFooter footer : document.getFooterList())
            for (XWPFParagraph p : allParagraphs(footer.getBodyElements()))
                fillParagraph(p, obj);
    }

    @Override
    public void saveAs(OutputStream stream) {
        try {
            document.write(stream);
        } catch (IOException e) {
            throw new AppException(e);
        }
    }

    private void repeatRow(XWPFTableRow templateRow, List records, Object arg) {
        XWPFTable table = templateRow.getTable();
        int index = table.getRows().indexOf(templateRow);
        for (int i = 0; i < records.size(); i++) {
            // Each copy is a deep copy of the template row's XML, so filling it leaves the
            // template untouched for the next record.
            XWPFTableRow row = new XWPFTableRow((CTRow) templateRow.getCtRow().copy(), table);
            Object source = merge(arg, records.get(i));
            for (XWPFTableCell cell : row.getTableCells())
                for (XWPFParagraph p : allParagraphs(cell.getBodyElements()))
                    fillParagraph(p, source);
            // With the template at row 2 and three records, the copies go in at rows 3, 4 and 5.
            // Removing row 2 then leaves them at rows 2 to 4.
            table.addRow(row, index + 1 + i);
        }
        // Runs even with no records, so an empty list removes the template row.
        table.removeRow(index);
    }

    private void repeatParagraphs(List<XWPFParagraph> range, List records, Object arg) {
        IBody body = range.get(0).getBody();
        for (Object record : records) {
            Object source = merge(arg, record);
            for (XWPFParagraph template : range) {
                XWPFParagraph copy;
                // The cursor sits at the first template paragraph, so every copy lands before it
                // and the copies keep record order.
                try (XmlCursor cursor = range.get(0).getCTP().newCursor()) {
                    copy = body.insertNewParagraph(cursor);
                }
                // Replaces the new paragraph's XML with the template's.
                copy.getCTP().set(template.getCTP());
                // Wraps the copied XML again, because the wrapper from insertNewParagraph was
                // built before its content was set and would show no runs.
                fillParagraph(new XWPFParagraph(copy.getCTP(), body), source);
            }
        }
        // Removes the templates after all copies are made, because each copy is read from them.
        for (XWPFParagraph template : range) {
            try (XmlCursor cursor = template.getCTP().newCursor()) {
                cursor.removeXml();
            }
        }
    }

    /**
     * The record's fields over the render argument's, as one map the expressions read.
     */
    @SuppressWarnings("unchecked")
    private static Object merge(Object arg, Object record) {
        // Record fields are put in last, so they win on shared keys. With argument {NAME:"A"} and
        // record {NAME:"B"}, NAME is "B".
        Map<String, Object> map = new HashMap<>();
        if (arg instanceof Map)
            map.putAll((Map<String, Object>) arg);
        else if (arg != null)
            map.putAll(BeanHelper.entityToMap(arg));
        if (record instanceof Map)
            map.putAll((Map<String, Object>) record);
        else if (record != null)
            map.putAll(BeanHelper.entityToMap(record));
        return map;
    }

    /**
     * Rewrites a paragraph holding $[...] expressions as runs of its text and values, in the format
     * of its first run.
     */
    static void fillParagraph(XWPFParagraph p, Object source) {
        // getText joins the runs, so an expression split across several runs is still found.
        String text = p.getText();
        if (text == null || !text.contains("$["))
            return;
        List<XWPFRun> runs = p.getRuns();
        // Keeps a copy of the first run's formatting before the runs are removed, and every new
        // run takes it. Formatting of later runs is lost.
        CTRPr rPr = runs.isEmpty() || runs.get(0).getCTR().getRPr() == null ? null : (CTRPr) runs.get(0).getCTR().getRPr().copy();
        for (int i = runs.size() - 1; i >= 0; i--)
            p.removeRun(i);
        StringBuilder literal = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            // An unclosed "$[" gives -1, and its characters are kept as literal text.
            int end = text.startsWith("$[", i) ? expressionEnd(text, i + 2) : -1;
            if (end < 0) {
                literal.append(text.charAt(i++));
                continue;
            }
            // The text between "$[" and its matching "]" is the expression, e.g. "@@NAME@@" from
            // "$[@@NAME@@]".
            Object value = ExpTextProvidor.getExpValue(text.substring(i + 2, end), source);
            if (value instanceof ImageExpTextResult) {
                // Text gathered so far is written first, so the picture keeps its place between
                // the surrounding text.
                addText(p, rPr, literal.toString());
                literal.setLength(0);
                addPicture(newRun(p, rPr), (ImageExpTextResult) value);
            } else {
                // Non-image values join the literal text, so "Total $[@@SUM@@] yuan" ends up as
                // one run.
                literal.append(Convert.toString(value));
            }
            // Resumes just past the closing bracket.
            i = end + 1;
        }
        addText(p, rPr, literal.toString());
    }

    private static int expressionEnd(String text, int from) {
        int depth = 0;
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            // Tracks nested brackets. In "$[f(a[1])]" the first ']' closes "[1" and the second
            // ends the expression.
            if (c == '[')
                depth++;
            else if (c == ']' && depth-- == 0)
                return i;
        }
        return -1;
    }

    private static void addText(XWPFParagraph p, CTRPr rPr, String text) {
        if (!text.isEmpty())
            newRun(p, rPr).setText(text);
    }

    private static XWPFRun newRun(XWPFParagraph p, CTRPr rPr) {
        XWPFRun run = p.createRun();
        if (rPr != null)
            run.getCTR().setRPr((CTRPr) rPr.copy());
        return run;
    }

    private static void addPicture(XWPFRun run, ImageExpTextResult image) {
        int format = DocUtil.getImageFormat(image.getFileName());
        // A value with no bytes, or a file name with no Word picture type, is skipped and the run
        // stays empty.
        if (image.getData() == null || format <= 0)
            return;
        try (InputStream in = new ByteArrayInputStream(image.getData())) {
            // The width and height are pixels converted to EMU, the unit Word uses for drawing
            // sizes.
            run.addPicture(in, format, image.getFileName(), Units.pixelToEMU(image.getWidth()), Units.pixelToEMU(image.getHeight()));
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    private static void addPicture(XWPFRun run, String file) {
        try {
            BufferedImage image = ImageIO.read(new File(file));
            // ImageIO returns null for a file it cannot decode, and such a file adds nothing.
            if (image == null)
                return;
            int format = DocUtil.getImageFormat(file);
            try (InputStream in = new FileInputStream(file)) {
                // The picture is sized from the decoded image's own pixel width and height.
                run.addPicture(in, format, new File(file).getName(), Units.pixelToEMU(image.getWidth()), Units.pixelToEMU(image.getHeight()));
            }
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    /**
     * The paragraphs from the one holding the bookmark's start to the one holding its end, within
     * the same body.
     */
    private List<XWPFParagraph> findRange(String name) {
        List<XWPFParagraph> range = new ArrayList<>();
        List<XWPFParagraph> paragraphs = allParagraphs(document.getBodyElements());
        // Becomes non-null once the start bookmark is seen. The end marker is matched by this id,
        // not by name.
        java.math.BigInteger id = null;
        for (XWPFParagraph p : paragraphs) {
            if (id == null) {
                for (CTBookmark bookmark : p.getCTP().getBookmarkStartList()) {
                    if (name.equals(bookmark.getName()))
                        id = bookmark.getId();
                }
                if (id == null)
                    continue;
            }
            // Paragraphs in another body, such as a table cell when the start is in the main text,
            // are skipped while the scan goes on.
            if (!range.isEmpty() && p.getBody() != range.get(0).getBody())
                continue;
            range.add(p);
            // The start paragraph is checked too, so a bookmark that opens and closes in one
            // paragraph gives a one-paragraph range.
            for (CTMarkupRange end : p.getCTP().getBookmarkEndList()) {
                if (id.equals(end.getId()))
                    return range;
            }
        }
        // With no matching end found, only the start paragraph is returned.
        return range.isEmpty() ? range : range.subList(0, 1);
    }

    private static List<XWPFParagraph> allParagraphs(List<IBodyElement> elements) {
        List<XWPFParagraph> list = new ArrayList<>();
        for (IBodyElement element : elements) {
            if (element instanceof XWPFParagraph) {
                list.add((XWPFParagraph) element);
            } else if (element instanceof XWPFTable) {
                // Recurses into each cell, so paragraphs of nested tables are included in document
                // order.
                for (XWPFTableRow row : ((XWPFTable) element).getRows())
                    for (XWPFTableCell cell : row.getTableCells())
                        list.addAll(allParagraphs(cell.getBodyElements()));
            }
        }
        return list;
    }

    private void reload() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Writes to memory and parses again, so the next mark is found in a document rebuilt
            // from the changed XML.
            document.write(out);
            document = new XWPFDocument(new ByteArrayInputStream(out.toByteArray()));
        } catch (IOException e) {
            throw new AppException(e);
        }
    }
}
