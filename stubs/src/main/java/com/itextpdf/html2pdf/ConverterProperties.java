/*
 * Stand-in for iText html2pdf's com.itextpdf.html2pdf.ConverterProperties (its licence rules it out
 * here): the settings handed to HtmlConverter.
 */
package com.itextpdf.html2pdf;

import com.itextpdf.html2pdf.resolver.font.DefaultFontProvider;

public class ConverterProperties {
    private DefaultFontProvider fontProvider;

    public ConverterProperties setFontProvider(DefaultFontProvider fontProvider) {
        this.fontProvider = fontProvider;
        return this;
    }

    public DefaultFontProvider getFontProvider() {
        return fontProvider;
    }
}
