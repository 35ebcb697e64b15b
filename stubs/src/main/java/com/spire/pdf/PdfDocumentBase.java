/*
 * Stand-in for Spire.PDF's com.spire.pdf.PdfDocumentBase (not served): a PDF held by Apache PDFBox;
 * saves as PDF, or as Word (.docx) with the text of each page, one paragraph a line and a page break
 * between pages.
 */
package com.spire.pdf;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

public class PdfDocumentBase {
    protected PDDocument document = new PDDocument();

    public void save(String fileName, FileFormat format) {
        try {
            // DOC also gets a .docx of plain text lines here; Spire.PDF writes a real .doc keeping
            // layout.
            if (format == FileFormat.DOC || format == FileFormat.DOCX) {
                try (OutputStream out = new FileOutputStream(fileName); XWPFDocument word = toWord()) {
                    word.write(out);
                }
            } else {
                document.save(fileName);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + fileName, e);
        }
    }

    private XWPFDocument toWord() throws IOException {
        XWPFDocument word = new XWPFDocument();
        PDFTextStripper stripper = new PDFTextStripper();
        int pages = document.getNumberOfPages();
        for (int page = 1; page <= pages; page++) {
            stripper.setStartPage(page);
            stripper.setEndPage(page);
            String[] lines = stripper.getText(document).split("\\r?\\n");
            for (int i = 0; i < lines.length; i++) {
                XWPFParagraph paragraph = word.createParagraph();
                if (page > 1 && i == 0) {
                    paragraph.createRun().addBreak(BreakType.PAGE);
                }
                paragraph.createRun().setText(lines[i]);
            }
        }
        return word;
    }

    public void close() {
        try {
            document.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
