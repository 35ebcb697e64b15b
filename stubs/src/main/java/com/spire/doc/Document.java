/*
 * Stand-in for Spire.Doc's com.spire.doc.Document (not served). Reads .docx through Apache POI's XWPF
 * (a .doc is read through HWPF as its paragraphs), saves .docx, and saves PDF through xdocreport's
 * XWPF-to-PDF converter; a font the machine lacks is replaced by one of its fonts that has Chinese
 * characters, when it has one.
 */
package com.spire.doc;

import fr.opensagres.poi.xwpf.converter.pdf.PdfConverter;
import fr.opensagres.poi.xwpf.converter.pdf.PdfOptions;
import fr.opensagres.xdocreport.itext.extension.font.ITextFontRegistry;

import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTbl;

public class Document {
    private XWPFDocument document = new XWPFDocument();
    private final SectionCollection sections = new SectionCollection(this);

    public Document() {
    }

    public Document(String fileName) {
        loadFromFile(fileName);
    }

    public void loadFromFile(String fileName) {
        try (InputStream in = new FileInputStream(fileName)) {
            // The .doc branch is chosen by file extension alone, and fromDoc keeps only each
            // paragraph's text, with fields stripped and trailing line breaks cut, so the tables,
            // images and formatting of a .doc are lost, unlike Spire.Doc, which reads .doc files
            // in full.
            if (fileName.toLowerCase().endsWith(".doc")) {
                document = fromDoc(in);
            } else {
                document = new XWPFDocument(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + fileName, e);
        }
        readSections();
    }

    private static XWPFDocument fromDoc(InputStream in) throws IOException {
        XWPFDocument doc = new XWPFDocument();
        try (HWPFDocument hwpf = new HWPFDocument(in); WordExtractor extractor = new WordExtractor(hwpf)) {
            for (String text : extractor.getParagraphText()) {
                doc.createParagraph().createRun().setText(WordExtractor.stripFields(text).replaceAll("[\\r\\n]+$", ""));
            }
        }
        return doc;
    }

    /**
     * A section ends at a paragraph that carries section properties; the rest of the body is the
     * last section.
     */
    private void readSections() {
        List<Section> read = new ArrayList<>();
        Section current = new Section();
        for (IBodyElement element : document.getBodyElements()) {
            if (element instanceof XWPFParagraph) {
                CTP p = ((XWPFParagraph) element).getCTP();
                current.elements.add(p.copy());
                if (p.getPPr() != null && p.getPPr().getSectPr() != null) {
                    read.add(current);
                    current = new Section();
                }
            } else if (element instanceof XWPFTable) {
                current.elements.add(((XWPFTable) element).getCTTbl().copy());
            }
        }
        if (!current.elements.isEmpty() || read.isEmpty()) {
            read.add(current);
        }
        sections.reset(read);
    }

    void append(List<XmlObject> elements) {
        CTBody body = document.getDocument().getBody();
        for (XmlObject element : elements) {
            XmlObject added;
            if (element instanceof CTTbl) {
                added = body.addNewTbl();
            } else if (element instanceof CTP) {
                added = body.addNewP();
            } else {
                continue;
            }
            added.set(element);
            if (body.isSetSectPr()) {
                // the body's own section properties stay last
                try (XmlCursor from = added.newCursor(); XmlCursor to = body.getSectPr().newCursor()) {
                    from.moveXml(to);
                }
            }
        }
        reload();
    }

    private void reload() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.write(out);
            document = new XWPFDocument(new ByteArrayInputStream(out.toByteArray()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        readSections();
    }

    public SectionCollection getSections() {
        return sections;
    }

    /**
     * The page count the document records, else one more than its explicit page breaks.
     */
    public int getPageCount() {
        // Spire.Doc lays the document out to count its pages, but this stub takes the recorded
        // Pages property, or else counts page-break markers in the body XML, so text that flows
        // onto further pages adds nothing. For example, two w:type="page" breaks and one
        // pageBreakBefore with no recorded count give 4.
        int pages = 0;
        if (document.getProperties() != null && document.getProperties().getExtendedProperties() != null) {
            pages = document.getProperties().getExtendedProperties().getPages();
        }
        if (pages > 0) {
            return pages;
        }
        String xml = document.getDocument().xmlText();
        int breaks = 0;
        for (int i = xml.indexOf("w:type=\"page\""); i >= 0; i = xml.indexOf("w:type=\"page\"", i + 1)) {
            breaks++;
        }
        for (int i = xml.indexOf("<w:pageBreakBefore"); i >= 0; i = xml.indexOf("<w:pageBreakBefore", i + 1)) {
            breaks++;
        }
        return breaks + 1;
    }

    /**
     * The format argument is ignored here, unlike Spire.Doc, which parses the file by that format;
     * the file is read as loadFromFile reads it, by its extension, and each of its sections is
     * appended in turn to the end of this document.
     */
    public void insertTextFromFile(String fileName, FileFormat format) {
        Document other = new Document(fileName);
        for (int i = 0; i < other.getSections().getCount(); i++) {
            append(other.getSections().get(i).elements);
        }
    }

    public void saveToFile(String fileName) {
        saveToFile(fileName, fileName.toLowerCase().endsWith(".pdf") ? FileFormat.PDF : FileFormat.Docx);
    }

    /**
     * Any format other than PDF, Doc and Docx_2013 included, is written as .docx here, whereas
     * Spire.Doc writes the binary Word format for FileFormat.Doc.
     */
    public void saveToFile(String fileName, FileFormat format) {
        try (OutputStream out = new FileOutputStream(fileName)) {
            if (format == FileFormat.PDF) {
                CTBody body = document.getDocument().getBody();
                if (document.getStyles() == null || !body.isSetSectPr() || !body.getSectPr().isSetPgSz()) {
                    // the converter needs a styles part and a page size, which generated
                    // documents may lack: A4 with 2.5 cm margins is taken
                    if (document.getStyles() == null) {
                        document.createStyles();
                    }
                    CTSectPr sectPr = body.isSetSectPr() ? body.getSectPr() : body.addNewSectPr();
                    if (!sectPr.isSetPgSz()) {
                        sectPr.addNewPgSz().setW(BigInteger.valueOf(11906));
                        sectPr.getPgSz().setH(BigInteger.valueOf(16838));
                    }
                    if (!sectPr.isSetPgMar()) {
                        CTPageMar mar = sectPr.addNewPgMar();
                        mar.setTop(BigInteger.valueOf(1418));
                        mar.setBottom(BigInteger.valueOf(1418));
                        mar.setLeft(BigInteger.valueOf(1418));
                        mar.setRight(BigInteger.valueOf(1418));
                    }
                    reload();
                }
                PdfConverter.getInstance().convert(document, out, PdfOptions.create().fontProvider(Document::font));
            } else {
                document.write(out);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + fileName, e);
        }
    }

    private static String cjkFont;

    /**
     * The font the run names where the machine has it, else the first of the machine's fonts (as
     * the converter's registry reads them) that has Chinese characters, else the converter's default.
     */
    private static Font font(String family, String encoding, float size, int style, java.awt.Color color) {
        Font font = ITextFontRegistry.getRegistry().getFont(family, encoding, size, style, color);
        if (font.getBaseFont() != null) {
            return font;
        }
        if (cjkFont == null) {
            cjkFont = FontFactory.getRegisteredFonts().stream().filter(name -> {
                Font cjk = ITextFontRegistry.getRegistry().getFont((String) name, encoding, size, style, color);
                return cjk.getBaseFont() != null && cjk.getBaseFont().charExists('中');
            }).findFirst().orElse("").toString();
        }
        return cjkFont.isEmpty() ? font : ITextFontRegistry.getRegistry().getFont(cjkFont, encoding, size, style, color);
    }

    public void close() {
        try {
            document.close();
        } catch (IOException e) {
            // nothing held open beyond memory
        }
    }
}
