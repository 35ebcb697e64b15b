/*
 * Converts office files to PDF, and HTML fragments to .docx bytes. officeToPdf gets a kind from
 * detectKind and then takes one of four routes: Word files go to WordToPdf, through a temporary
 * copy named with the kind's extension when needed; sheets and plain text become HTML for
 * PdfHelper.htmlToPdf; slides are drawn to images in an iText document. htmToWord parses the HTML
 * with jsoup, writes the style sheet's rules into style attributes, and turns div blocks and loose
 * inline content into paragraphs. It then serialises the body as XHTML for HtmlToWordOutput, which
 * writes a temporary .docx whose bytes are returned. The only shared state is the logger and the
 * compiled CSS rule pattern, and both public methods log exceptions and return null instead of
 * throwing.
 */
package cn.fenrovex.agp.module.doc.office.util;

import cn.fenrovex.agp.module.doc.office.util.word.export.HtmlToWordOutput;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.doc.SysDocItem;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Office conversions over Apache POI: office files to PDF, and HTML (with a style sheet) to Word.
 */
public class PoiHelper {
    private static final Logger log = LoggerFactory.getLogger(PoiHelper.class);

    /**
     * Group 1 is the selector list and group 2 the declarations of one rule, and neither may
     * contain a brace; for "h1, p { color:red }" group 1 is "h1, p " and group 2 is " color:red ".
     */
    private static final Pattern CSS_RULE = Pattern.compile("([^{}]+)\\{([^{}]*)\\}");

    /**
     * Converts a Word, Excel, PowerPoint, text or PDF file to PDF and returns the PDF's path: the
     * source path without its extension plus ".pdf" (a PDF is returned as it is). The kind comes from
     * the extension, or from the content when the file has none (attachments are stored under their
     * id). Returns null for an unknown kind or a failed conversion.
     */
    public static String officeToPdf(String filePath) {
        // A missing path or a directory gives null before any detection is tried.
        if (StringUtils.isBlank(filePath) || !new File(filePath).isFile())
            return null;
        try {
            // An empty kind from detectKind falls through to the default branch and gives null.
            String kind = detectKind(filePath);
            // For "/a/b/report.xlsx" this is "/a/b/report.pdf"; the Word branch does not use it
            // and returns whatever path WordToPdf gives.
            String target = FileUtil.getPathNoEx(filePath) + ".pdf";
            switch (kind) {
                case "pdf":
                    return filePath;
                case "doc":
                case "docx":
                    return wordToPdf(filePath, kind);
                case "xls":
                case "xlsx":
                    PdfHelper.htmlToPdf(excelToHtml(filePath), target);
                    return target;
                case "ppt":
                case "pptx":
                    slidesToPdf(filePath, target);
                    return target;
                case "txt":
                    // The text is read as UTF-8 and escaped, so characters such as < and & print
                    // as themselves, and the pre element keeps spaces and line breaks.
                    String text = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
                    PdfHelper.htmlToPdf("<html><body><pre>" + Entities.escape(text) + "</pre></body></html>", target);
                    return target;
                default:
                    return null;
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable file or a POI parse error, is logged and reported
            // as null rather than thrown.
            log.error(e.getMessage(), e);
            return null;
        }
    }

    private static String wordToPdf(String filePath, String kind) throws Exception {
        String ext = FileUtil.getExtension(filePath);
        // The extension is compared as it is, not lowercased. A file named "A.DOC" with kind
        // "doc", one with no extension, or a .wps file found to be Word therefore all go through
        // the renamed copy.
        if (kind.equals(ext))
            return WordToPdf.wordToPdf(filePath);
        // WordToPdf takes the format from the name, so a file without it is converted as a copy
        String copy = FileUtil.getPathNoEx(filePath) + "." + kind;
        // For "/files/1234" detected as docx, the copy is "/files/1234.docx".
        FileUtil.copyFile(filePath, copy);
        try {
            return WordToPdf.wordToPdf(copy);
        } finally {
            // The copy is removed whether or not the conversion succeeds.
            FileUtil.deleteFile(copy);
        }
    }

    /**
     * doc, docx, xls, xlsx, ppt, pptx, pdf or txt from the extension; from the content for other
     * names ("" when unknown).
     */
    static String detectKind(String filePath) throws Exception {
        // Only the last extension counts, lowercased, so "Report.DOCX" gives "docx".
        String ext = FileUtil.getExtension(filePath).toLowerCase();
        switch (ext) {
            case "doc":
            case "docx":
            case "xls":
            case "xlsx":
            case "ppt":
            case "pptx":
            case "pdf":
            case "txt":
                return ext;
            case "wps":
                // A .wps name is not taken as a kind; such a file is identified by content, like a
                // name with no known extension.
                ext = "";
                break;
            default:
                break;
        }
        FileMagic magic;
        // prepareToCheckMagic returns a stream that can be reset after the header bytes are read,
        // and the stream is closed before the file is opened again by path below.
        try (InputStream in = FileMagic.prepareToCheckMagic(new BufferedInputStream(new FileInputStream(filePath)))) {
            magic = FileMagic.valueOf(in);
        }
        switch (magic) {
            case PDF:
                return "pdf";
            case OOXML:
                // An OOXML file is a zip package: the main part that is present decides between
                // Word, Excel and PowerPoint, and a package with none of them is unknown.
                try (ZipFile zip = new ZipFile(filePath)) {
                    if (zip.getEntry("word/document.xml") != null)
                        return "docx";
                    if (zip.getEntry("xl/workbook.xml") != null)
                        return "xlsx";
                    if (zip.getEntry("ppt/presentation.xml") != null)
                        return "pptx";
                }
                return "";
            case OLE2:
                // The file is opened read-only, and the entry names under the root tell the legacy
                // formats apart; "Book" is the stream name of older Excel workbooks.
                try (POIFSFileSystem fs = new POIFSFileSystem(new File(filePath), true)) {
                    if (fs.getRoot().hasEntry("WordDocument"))
                        return "doc";
                    if (fs.getRoot().hasEntry("Workbook") || fs.getRoot().hasEntry("Book"))
                        return "xls";
                    if (fs.getRoot().hasEntry("PowerPoint Document"))
                        return "ppt";
                }
                return "";
            default:
                return "";
        }
    }

    /**
     * Each sheet as a titled table of its formatted cell values.
     */
    private static String excelToHtml(String filePath) throws Exception {
        // The embedded style gives every cell a thin border, so the PDF shows the grid.
        StringBuilder html = new StringBuilder("<html><head><style>table{border-collapse:collapse;margin-bottom:12px}"
                + "td{border:1px solid #999;padding:2px 4px;font-size:10pt}</style></head><body>");
        // DataFormatter renders each value as displayed with its number or date format; with no
        // formula evaluator, a formula cell comes out as its formula text.
        DataFormatter formatter = new DataFormatter();
        // The workbook is opened read-only with no password and closed once all sheets are
        // written.
        try (Workbook workbook = WorkbookFactory.create(new File(filePath), null, true)) {
            for (Sheet sheet : workbook) {
                html.append("<h3>").append(Entities.escape(sheet.getSheetName())).append("</h3><table>");
                // Only rows present in the file are iterated, so gaps between rows are left out
                // rather than drawn as blank rows.
                for (Row row : sheet) {
                    html.append("<tr>");
                    // getLastCellNum is one past the last cell, or -1 for a row with no cells,
                    // which the max turns into an empty row; missing cells in between become empty
                    // td elements.
                    for (int c = 0; c < Math.max(0, row.getLastCellNum()); c++) {
                        Cell cell = row.getCell(c);
                        html.append("<td>").append(cell == null ? "" : Entities.escape(formatter.formatCellValue(cell))).append("</td>");
                    }
                    html.append("</tr>");
                }
                html.append("</table>");
            }
        }
        return html.append("</body></html>").toString();
    }

    /**
     * Each slide drawn at its own size as one PDF page.
     */
    private static void slidesToPdf(String filePath, String target) throws Exception {
        try (SlideShow<?, ?> show = SlideShowFactory.create(new File(filePath), null, true)) {
            Dimension size = show.getPageSize();
            // The page is the slide size in points with no margins, so each image fills its page
            // exactly.
            Document pdf = new Document(new Rectangle(size.width, size.height), 0, 0, 0, 0);
            try (FileOutputStream out = new FileOutputStream(target)) {
                PdfWriter.getInstance(pdf, out);
                pdf.open();
                for (Slide<?, ?> slide : show.getSlides()) {
                    // The image is drawn at twice the slide size and scaled back down below,
                    // giving two pixels per point; a 720 by 540 slide becomes a 1440 by 1080
                    // image.
                    BufferedImage image = new BufferedImage(size.width * 2, size.height * 2, BufferedImage.TYPE_INT_RGB);
                    Graphics2D graphics = image.createGraphics();
                    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    // An RGB image starts black, so the white fill gives slides that paint no
                    // background of their own a white page.
                    graphics.setPaint(java.awt.Color.WHITE);
                    graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
                    // Doubling the transform lets the slide draw in its own point coordinates onto
                    // the larger image.
                    graphics.scale(2, 2);
                    slide.draw(graphics);
                    graphics.dispose();
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", png);
                    Image page = Image.getInstance(png.toByteArray());
                    page.scaleAbsolute(size.width, size.height);
                    pdf.newPage();
                    pdf.add(page);
                }
                // Closing the document writes the end of the PDF before the try closes the output
                // stream.
                pdf.close();
            }
        }
    }

    /**
     * Builds a .docx from HTML through HtmlToWordOutput. The rules of the style sheet (simple
     * selectors) are written into the style attribute of the elements they select, before the
     * element's own declarations; div blocks become paragraphs, or are unwrapped when they hold
     * blocks. Returns null for blank HTML or a failed conversion.
     */
    public static byte[] htmToWord(String html, String css) {
        if (StringUtils.isBlank(html))
            return null;
        String tempFile = null;
        try {
            org.jsoup.nodes.Document doc = Jsoup.parse(html);
            // Styles are inlined before the divs are renamed, so selectors that name div still
            // match.
            if (StringUtils.isNotBlank(css))
                inlineCss(doc, css);
            Element body = doc.body();
            // The list is copied because unwrapping and renaming change the tree. The select also
            // matches the children themselves, so a div holding any listed block at any depth is
            // replaced by its children. Any other div becomes a p with its attributes kept.
            for (Element div : new ArrayList<>(body.select("div"))) {
                if (div.children().select("p,div,table,h1,h2,h3,h4,h5,h6").size() > 0)
                    div.unwrap();
                else
                    div.tagName("p");
            }
            // para is the paragraph gathering the current stretch of inline content directly under
            // body; a block element ends it.
            Element para = null;
            // For a body of "a<b>x</b><p>y</p>z", this loop gives
            // "<p>a<b>x</b></p><p>y</p><p>z</p>". A blank text node that would open a paragraph
            // stays unwrapped, while one inside a stretch is kept.
            for (Node node : new ArrayList<>(body.childNodes())) {
                if (node instanceof Element && ((Element) node).isBlock())
                    para = null;
                else if (para != null && (node instanceof TextNode || node instanceof Element))
                    para.appendChild(node);
                else if (node instanceof TextNode && !((TextNode) node).isBlank() || node instanceof Element) {
                    node.wrap("<p></p>");
                    para = (Element) node.parent();
                }
            }
            // XML syntax with XHTML escaping gives well-formed markup with closed void tags, and
            // turning off pretty printing stops jsoup from adding indentation that would become
            // text.
            doc.outputSettings().syntax(org.jsoup.nodes.Document.OutputSettings.Syntax.xml)
                    .escapeMode(Entities.EscapeMode.xhtml).prettyPrint(false);
            SysDocItem item = new SysDocItem();
            item.setItemType("content");
            item.setItemHtml(body.html());
            List<SysDocItem> items = new ArrayList<>();
            items.add(item);
            // A random name keeps calls apart in the shared temp folder, and the folder is created
            // if it does not exist.
            tempFile = PathFileHelper.getTempPath() + GeneralUtil.UUID() + ".docx";
            FileUtil.mkParentDirs(new File(tempFile));
            HtmlToWordOutput output = new HtmlToWordOutput();
            output.setContent(items);
            output.save(tempFile);
            return FileUtil.readFileToByteArray(tempFile);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        } finally {
            // The temporary file is deleted on success and failure alike; tempFile stays null when
            // parsing fails before a name is chosen.
            if (tempFile != null)
                FileUtil.deleteFile(tempFile);
        }
    }

    private static void inlineCss(org.jsoup.nodes.Document doc, String css) {
        // Comments are removed first, across lines, so their text is never taken as a selector or
        // declaration.
        Matcher matcher = CSS_RULE.matcher(css.replaceAll("(?s)/\\*.*?\\*/", ""));
        while (matcher.find()) {
            String declarations = matcher.group(2).trim();
            // An empty rule such as "p {}" is skipped.
            if (declarations.isEmpty())
                continue;
            for (String selector : matcher.group(1).split(",")) {
                List<Element> elements;
                try {
                    // A selector that jsoup cannot parse throws and is skipped without stopping
                    // the other selectors of the rule.
                    elements = doc.select(selector.trim());
                } catch (Exception e) {
                    continue;
                }
                for (Element element : elements) {
                    String own = element.attr("style");
                    // Rule declarations go in front of the element's own. For <p class="x"
                    // style="margin:0">, the rules "p{color:red}" then ".x{color:blue}" give
                    // "color:red;margin:0" and then "color:blue;color:red;margin:0".
                    element.attr("style", StringUtils.trimEnd(declarations, ';') + ";" + own);
                }
            }
        }
    }
}
