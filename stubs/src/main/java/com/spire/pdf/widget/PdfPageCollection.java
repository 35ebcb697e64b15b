/*
 * Stand-in for Spire.PDF's com.spire.pdf.widget.PdfPageCollection (not served): the page count of a
 * PdfDocument.
 */
package com.spire.pdf.widget;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Count only, unlike Spire.PDF's.
 */
public class PdfPageCollection {
    private final PDDocument document;

    public PdfPageCollection(PDDocument document) {
        this.document = document;
    }

    public int getCount() {
        return document.getNumberOfPages();
    }
}
