/*
 * Stand-in for iText html2pdf's com.itextpdf.html2pdf.HtmlConverter (its licence rules it out here):
 * HTML to PDF through openhtmltopdf (LGPL, on PDFBox); the HTML is parsed leniently by jsoup first.
 * The provider's fonts serve the families the CSS names and, as a fallback, each character that the
 * chosen fonts lack.
 */
package com.itextpdf.html2pdf;

import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder.FSFontUseCase;
import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder.FontStyle;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumSet;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

public class HtmlConverter {

    public static void convertToPdf(String html, OutputStream pdfStream, ConverterProperties properties) throws IOException {
        PdfRendererBuilder builder = new PdfRendererBuilder();
        builder.useFastMode();
        if (properties != null && properties.getFontProvider() != null) {
            for (Map.Entry<File, String> font : properties.getFontProvider().getFonts().entrySet()) {
                // a font added once serves one group, so each is added for its family and as the last fallback
                builder.useFont(font.getKey(), font.getValue());
                builder.useFont(font.getKey(), font.getValue(), 400, FontStyle.NORMAL, true, EnumSet.of(FSFontUseCase.FALLBACK_FINAL));
            }
        }
        builder.withW3cDocument(new W3CDom().fromJsoup(Jsoup.parse(html == null ? "" : html)), null);
        builder.toStream(pdfStream);
        builder.run();
    }
}
