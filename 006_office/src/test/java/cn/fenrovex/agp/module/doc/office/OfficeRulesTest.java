/*
 * Tests the document module end to end: each test builds a template or input file with POI in a
 * temporary folder, runs a renderer, analyzer or converter over it, and reads the output back with
 * POI or PDFBox. render() is the shared path for the Word, Excel and CSV renderers. It fills a
 * context with the template path, the argument map and an in-memory data source named orders of
 * two records, then collects the output in memory. Word marks are written as $[@@NAME@@], Excel
 * marks as [@@NAME@@], and the CSV mark row starts with the data source name in brackets.
 */
package cn.fenrovex.agp.module.doc.office;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRender;
import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.csv.CsvTemplateFileRender;
import cn.fenrovex.agp.module.doc.office.render.doc.DocTemplateFileRender;
import cn.fenrovex.agp.module.doc.office.render.excel.ExcelTemplateFileRender;
import cn.fenrovex.agp.module.doc.office.render.excel.model.SheetItem;
import cn.fenrovex.agp.module.doc.office.render.excel.util.ExcelUtil;
import cn.fenrovex.agp.module.doc.office.util.PdfToWord;
import cn.fenrovex.agp.module.doc.office.util.PoiHelper;
import cn.fenrovex.agp.module.doc.office.util.WordToPdf;
import cn.fenrovex.agp.module.doc.office.util.ppt.BasePPTUtil;
import cn.fenrovex.agp.module.doc.office.util.ppt.PPTUtil;
import cn.fenrovex.agp.module.doc.office.util.word.WordUtil;
import cn.fenrovex.agp.module.doc.office.util.word.analysis.AnalyzeResult;
import cn.fenrovex.agp.module.doc.office.util.word.analysis.ContentItem;
import cn.fenrovex.agp.module.doc.office.util.word.analysis.RuleAnalyze;
import cn.fenrovex.agp.module.doc.office.util.word.model.WordDoc;
import cn.fenrovex.agp.module.doc.office.util.word.model.WordSection;
import cn.fenrovex.agp.service.model.doc.AttachDissectRules;
import cn.fenrovex.agp.service.model.doc.PPTXPage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFName;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Template marks, Excel row ranges, Word analysis by rules and the conversions, each result read
 * back with POI or PDFBox.
 */
class OfficeRulesTest {
    /**
     * JUnit creates this folder for each test and removes it afterwards; templates, saved
     * documents and the PPT root all live in it.
     */
    @TempDir
    Path dir;

    /**
     * Pairs alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException, a
     * non-String key throws ClassCastException, and a repeated key keeps the later value.
     */
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /**
     * Bolt with 3 and Nut with 5, in that order; the assertions on output rows depend on this
     * order.
     */
    static List<Object> orders() {
        return Arrays.asList(row("ITEM", "Bolt", "QTY", 3), row("ITEM", "Nut", "QTY", 5));
    }

    /**
     * The orders records are registered under the name that the Word bookmark, the Excel name
     * comment and the CSV mark row all refer to; the process id and the data-source type 1 are
     * passed as given.
     */
    byte[] render(ATemplateFileRender render, String template, Map<String, Object> arg) {
        ATemplateFileRenderContext context = render.createContext();
        context.setTemplateFile(template);
        context.setArg(arg);
        context.setProcessId("p1");
        context.getMapDataSources().put("orders", orders());
        context.getDataSourceDsType().put("orders", 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        render.render(context, out);
        return out.toByteArray();
    }

    /**
     * getBookmarkStartArray(0) reads the first bookmark start, so the paragraph must not already
     * hold one; the caller adds the matching bookmark end with the same id.
     */
    static void bookmark(XWPFParagraph p, String name, int id) {
        p.getCTP().addNewBookmarkStart().setName(name);
        p.getCTP().getBookmarkStartArray(0).setId(BigInteger.valueOf(id));
    }

    /**
     * The second table row is the row to repeat: its first cell is wrapped in a bookmark named
     * gridMark, and both cells mix record fields with the CUSTOMER argument. The file is always
     * saved as tpl.docx, so a second call in one test overwrites the first template.
     */
    String wordTemplate(String gridMark) throws IOException {
        try (XWPFDocument doc = new XWPFDocument()) {
            // The test expects toDate to keep only the date part of the date-time DAY argument.
            doc.createParagraph().createRun().setText("Customer: $[@@CUSTOMER@@], day $[toDate(@@DAY@@)]");
            XWPFTable table = doc.createTable(2, 2);
            table.getRow(0).getCell(0).setText("Item");
            table.getRow(0).getCell(1).setText("Qty");
            XWPFParagraph first = table.getRow(1).getCell(0).getParagraphs().get(0);
            bookmark(first, gridMark, 1);
            first.createRun().setText("$[@@ITEM@@]");
            // Ends the bookmark with the same id 1 that bookmark() set, so the bookmark spans the
            // ITEM run.
            first.getCTP().addNewBookmarkEnd().setId(BigInteger.ONE);
            // The expected outputs "3 of ACME" and "5 of ACME" show that the record field and the
            // argument are both resolved in each repeated row.
            table.getRow(1).getCell(1).setText("$[@@QTY@@] of $[@@CUSTOMER@@]");
            return save(doc, "tpl.docx");
        }
    }

    /**
     * The caller still owns doc and closes it; only the stream written here is closed.
     */
    String save(XWPFDocument doc, String name) throws IOException {
        File file = dir.resolve(name).toFile();
        try (OutputStream out = new FileOutputStream(file)) {
            doc.write(out);
        }
        return file.getPath();
    }

    @Test
    void wordTemplateFillsTextAndRepeatsGridRowPerRecord() throws Exception {
        // The bookmark name t__grid__orders ties the table row to the orders data source.
        byte[] docx = render(new DocTemplateFileRender(), wordTemplate("t__grid__orders"), row("CUSTOMER", "ACME", "DAY", "2024-05-06 10:00:00"));
        try (XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(docx))) {
            assertEquals("Customer: ACME, day 2024-05-06", doc.getParagraphs().get(0).getText());
            XWPFTable table = doc.getTables().get(0);
            // That is the header plus one row per record: the template row is replaced by two
            // filled copies and is not kept as an extra row.
            assertEquals(3, table.getNumberOfRows());
            assertEquals("Bolt", table.getRow(1).getCell(0).getText());
            assertEquals("3 of ACME", table.getRow(1).getCell(1).getText());
            assertEquals("Nut", table.getRow(2).getCell(0).getText());
            assertEquals("5 of ACME", table.getRow(2).getCell(1).getText());
        }
        // a mark naming no item type is refused
        String unknown = wordTemplate("t__chart__orders");
        // The template is built outside the lambda, so only the render call can raise the expected
        // exception.
        assertThrows(IllegalArgumentException.class, () -> render(new DocTemplateFileRender(), unknown, row()));
    }

    @Test
    void excelTemplateRepeatsNamedRangeRowAndCopiesRows() throws Exception {
        File tpl = dir.resolve("tpl.xlsx").toFile();
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            XSSFSheet sheet = wb.createSheet("S");
            sheet.createRow(0).createCell(0).setCellValue("[@@TITLE@@]");
            sheet.createRow(1).createCell(0).setCellValue("Item");
            Row r = sheet.createRow(2);
            r.createCell(0).setCellValue("[@@ITEM@@]");
            r.createCell(1).setCellValue("[@@QTY@@]");
            sheet.createRow(3).createCell(0).setCellValue("end");
            XSSFName name = wb.createName();
            name.setNameName("orders");
            // The name covers only A3:B3, the one template row repeated per record; rows below it
            // move down as copies are inserted, which is why "end" goes from row index 3 to 4.
            name.setRefersToFormula("S!$A$3:$B$3");
            // The comment dsid:orders links this named range to the orders data source that
            // render() registers.
            name.setComment("dsid:orders");
            try (OutputStream out = new FileOutputStream(tpl)) {
                wb.write(out);
            }
        }
        byte[] xlsx = render(new ExcelTemplateFileRender(), tpl.getPath(), row("TITLE", "Orders of May"));
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            Sheet sheet = wb.getSheetAt(0);
            assertEquals("Orders of May", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("Bolt", sheet.getRow(2).getCell(0).getStringCellValue());
            // QTY 3 comes back as the text "3", so the cell is read as a string.
            assertEquals("3", sheet.getRow(2).getCell(1).getStringCellValue());
            assertEquals("Nut", sheet.getRow(3).getCell(0).getStringCellValue());
            assertEquals("end", sheet.getRow(4).getCell(0).getStringCellValue());

            // copying a row that carries a merged region onto the row below, inserting
            sheet.addMergedRegion(new CellRangeAddress(1, 1, 0, 1));
            // Copies row index 1 onto index 2 with insert true: the rows from index 2 down move by
            // one, so Bolt goes from 2 to 3, and the merged region on row 1 is copied onto row 2.
            ExcelUtil.copyRows(sheet, 1, 1, 2, true);
            assertEquals("Item", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals("Bolt", sheet.getRow(3).getCell(0).getStringCellValue());
            assertTrue(sheet.getMergedRegions().stream().anyMatch(m -> m.getFirstRow() == 2 && m.getLastColumn() == 1));

            // a row inserted at an occupied index: the rows below are found under their new numbers
            SheetItem item = new SheetItem(sheet);
            // After the insert, the row that held "Item" at index 3 is still found by its index,
            // and index 2 holds a new row numbered 2.
            item.insertRow(2);
            assertEquals("Item", item.getRow(3).getOwne().getCell(0).getStringCellValue());
            assertEquals(2, item.getRow(2).getRowNum());
        }
    }

    @Test
    void csvTemplateWritesOneLinePerRecordAndNeedsAMarkRow() throws Exception {
        Path tpl = dir.resolve("tpl.csv");
        // Only the line starting with [orders] is a mark row: its later fields are per-record
        // marks, and text around a mark, as in Qty[@@QTY@@], does not appear in the output.
        Files.write(tpl, "Item,Qty\n[orders],@@ITEM@@,Qty[@@QTY@@]\n".getBytes(StandardCharsets.UTF_8));
        String csv = new String(render(new CsvTemplateFileRender(), tpl.toString(), row()), StandardCharsets.UTF_8);
        // Only record lines are written, each ending in CRLF; the template's header line is not
        // copied.
        assertEquals("Bolt,3\r\nNut,5\r\n", csv);
        Files.write(tpl, "Item,Qty\n".getBytes(StandardCharsets.UTF_8));
        // A template with no [name] mark row is refused.
        assertThrows(IllegalArgumentException.class, () -> render(new CsvTemplateFileRender(), tpl.toString(), row()));
    }

    @Test
    void convertedDeckIsFoundAgainByItsIndex() throws Exception {
        // The root path is static state, so it stays set for any later test in the same JVM.
        BasePPTUtil.setRootPath(dir.toString());
        ByteArrayOutputStream pptx = new ByteArrayOutputStream();
        try (XMLSlideShow show = new XMLSlideShow()) {
            show.createSlide();
            show.write(pptx);
        }
        PPTUtil ppt = new PPTUtil();
        // The uuid of the converted page is kept so the lookup by file name can be checked against
        // it.
        String uuid = ppt.convert("deck.pptx", new ByteArrayInputStream(pptx.toByteArray())).getUuid();
        PPTXPage read = ppt.readByName("deck.pptx");
        assertEquals(uuid, read.getUuid());
        assertEquals("deck.pptx", read.getOriginFileName());
        // The deck was written with exactly one slide.
        assertEquals(1, read.getPptxSlides().size());
    }

    @Test
    void wordAnalysisSplitsItemsByRules() throws Exception {
        String file;
        try (XWPFDocument doc = new XWPFDocument()) {
            doc.createStyles();
            doc.getDocument().getBody().addNewSectPr();
            for (String text : new String[]{"第一章 总则", "1.1 目的", "说明目的的正文。", "1.2 范围", "第二章 附则"})
                doc.createParagraph().createRun().setText(text);
            file = save(doc, "rules.docx");
        }
        AttachDissectRules rule = new AttachDissectRules();
        rule.setText("第");
        // The first pattern matches chapter headings such as 第一章, the second matches dotted
        // numbers such as 1.1 and 1.2.
        rule.setRules(Arrays.asList("^第[一二三四五六七八九十]+章", "^\\d+(\\.\\d+)*"));
        AnalyzeResult result = WordUtil.analyzeWordFile(file, Arrays.asList(rule));
        List<ContentItem> items = result.getContents();
        // Five paragraphs yield four items: the body line 说明目的的正文。 matches no rule and is folded
        // into the item of 1.1 before it.
        assertEquals(4, items.size());
        assertTrue(items.get(1).getText().contains("说明目的的正文"));
        // The code of an item is the part the numbering pattern matched.
        assertEquals("1.1", items.get(1).getCode().trim());
        assertEquals("1.2", items.get(2).getCode().trim());
        assertTrue(items.get(3).getText().startsWith("第二章"));

        // a page break that ends the page-ref list stays as a page break before the next text
        WordDoc refs = new WordDoc();
        WordSection section = new WordSection();
        refs.addSection(section);
        // Shaped like a table-of-contents entry: a HYPERLINK to _Toc1, the heading text and a
        // PAGEREF, which the analyzer puts into the page_ref category.
        section.newParagraph().setText("HYPERLINK \\l \"_Toc1\" 第一章 总则 PAGEREF _Toc1 \\h 1");
        section.newParagraph().setPageBreak(true);
        section.newParagraph().setText("第一章 总则");
        AnalyzeResult refResult = new AnalyzeResult();
        new RuleAnalyze(refResult).analyze(refs, Arrays.asList(rule));
        items = refResult.getContents();
        assertEquals("page_ref", items.get(0).getCategoryName());
        // The empty page-break paragraph becomes its own item between the ref and the heading.
        assertTrue(items.get(1).isPageBreak());
        assertTrue(items.get(2).getText().startsWith("第一章"));
    }

    /**
     * Opens the PDF from its path and returns the text of all its pages; the document is closed
     * again before returning.
     */
    static String pdfText(String file) throws IOException {
        try (PDDocument pdf = Loader.loadPDF(new File(file))) {
            return new PDFTextStripper().getText(pdf);
        }
    }

    @Test
    void officeFilesConvertToPdfAndBack() throws Exception {
        String docx;
        try (XWPFDocument doc = new XWPFDocument()) {
            doc.createParagraph().createRun().setText("合同编号 HC-001 供货");
            docx = save(doc, "report.docx");
        }
        // Takes the docx path and returns the path of the PDF it wrote, which pdfText reads back.
        String pdf = WordToPdf.wordToPdf(docx);
        // Chinese text comes through with a CJK font on the machine (Debian's fonts-wqy-zenhei)
        assertTrue(pdfText(pdf).contains("合同编号 HC-001 供货"), pdfText(pdf));

        // The round trip back to docx must keep the same line of text.
        String word = PdfToWord.pdfToWord(pdf);
        try (InputStream in = new FileInputStream(word); XWPFWordExtractor text = new XWPFWordExtractor(new XWPFDocument(in))) {
            assertTrue(text.getText().contains("合同编号 HC-001 供货"));
        }

        // an attachment is stored under its id, without extension: the kind comes from the content
        File xlsx = dir.resolve("sheet-attachment").toFile();
        // A mixed Chinese and Latin string and the number 42 are written, and the PDF text check
        // looks for both.
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(xlsx)) {
            Row r = wb.createSheet("Stock").createRow(0);
            r.createCell(0).setCellValue("报价单 Quote 合计");
            r.createCell(1).setCellValue(42);
            wb.write(out);
        }
        String sheetPdf = PoiHelper.officeToPdf(xlsx.getPath());
        assertTrue(pdfText(sheetPdf).contains("报价单 Quote 合计"), pdfText(sheetPdf));
        assertTrue(pdfText(sheetPdf).contains("42"));

        File empty = dir.resolve("empty.docx").toFile();
        assertTrue(empty.createNewFile());
        // A zero-byte file gives null instead of an exception.
        assertNull(PoiHelper.officeToPdf(empty.getPath()));
    }

    @Test
    void htmlWithStyleSheetBecomesWord() throws Exception {
        // HTML and a CSS string go in and docx bytes come out: the .lead class colours the div's
        // runs, and cells with or without a <p> both keep their text.
        byte[] bytes = PoiHelper.htmToWord("<div class='lead'>Hello <b>World</b></div><table><tr><td><p>A1</p></td><td><p>B1</p></td><td>C1</td></tr></table>",
                ".lead { color: #ff0000 }");
        try (XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(bytes))) {
            assertEquals("Hello World", doc.getParagraphs().get(0).getText());
            // Upper-cased so the check does not depend on the case the writer used for the hex
            // colour.
            assertEquals("FF0000", doc.getParagraphs().get(0).getRuns().get(0).getColor().toUpperCase());
            assertEquals("B1", doc.getTables().get(0).getRow(0).getCell(1).getText());
            assertEquals("C1", doc.getTables().get(0).getRow(0).getCell(2).getText());
        }
        // Blank HTML gives null, and a null style sheet is accepted.
        assertNull(PoiHelper.htmToWord(" ", null));
    }
}
