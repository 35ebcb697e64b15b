/*
 * Stand-in for Spire.PDF's com.spire.pdf.PdfDocument (not served): load, split, insert and merge
 * pages with Apache PDFBox; saving is in PdfDocumentBase.
 */
package com.spire.pdf;

import com.spire.pdf.widget.PdfPageCollection;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.multipdf.Splitter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import java.util.List;

public class PdfDocument extends PdfDocumentBase {

    public PdfDocument() {
    }

    public PdfDocument(String fileName) {
        loadFromFile(fileName);
    }

    public void loadFromFile(String fileName) {
        try {
            PDDocument loaded = Loader.loadPDF(new File(fileName));
            document.close();
            document = loaded;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + fileName, e);
        }
    }

    public PdfPageCollection getPages() {
        return new PdfPageCollection(document);
    }

    public void saveToFile(String fileName) {
        save(fileName, FileFormat.PDF);
    }

    public void saveToFile(String fileName, FileFormat format) {
        save(fileName, format);
    }

    /**
     * One file a page; "{0}" in the pattern becomes the page number counted from startNumber.
     */
    public void split(String pattern, int startNumber) {
        try {
            List<PDDocument> pages = new Splitter().split(document);
            for (int i = 0; i < pages.size(); i++) {
                try (PDDocument page = pages.get(i)) {
                    page.save(pattern.replace("{0}", String.valueOf(startNumber + i)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts the pages of another document before page index of this one.
     */
    public void insertPage(PdfDocument other, int index) {
        try {
            PDDocument merged = new PDDocument();
            int i = 0;
            for (PDPage page : document.getPages()) {
                if (i++ == index) {
                    importAll(merged, other.document);
                }
                merged.importPage(page);
            }
            if (index >= i) {
                importAll(merged, other.document);
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            merged.save(out);
            merged.close();
            document.close();
            document = Loader.loadPDF(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void importAll(PDDocument target, PDDocument source) throws IOException {
        for (PDPage page : source.getPages()) {
            target.importPage(page);
        }
    }

    public static PdfDocumentBase mergeFiles(String[] fileNames) {
        try {
            PDFMergerUtility merger = new PDFMergerUtility();
            for (String fileName : fileNames) {
                merger.addSource(new File(fileName));
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            merger.setDestinationStream(out);
            merger.mergeDocuments(IOUtils.createMemoryOnlyStreamCache());
            PdfDocument result = new PdfDocument();
            result.document.close();
            result.document = Loader.loadPDF(out.toByteArray());
            return result;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
