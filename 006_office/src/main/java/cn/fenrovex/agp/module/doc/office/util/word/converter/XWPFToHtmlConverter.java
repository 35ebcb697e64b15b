package cn.fenrovex.agp.module.doc.office.util.word.converter;

import fr.opensagres.poi.xwpf.converter.core.XWPFConverterException;
import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLConverter;
import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLOptions;

import java.io.IOException;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.xml.sax.ContentHandler;

/**
 * The xdocreport XHTML converter with this package's XHTMLMapper (class-based styles, headers,
 * footnotes and table cells as the Word analysis reads them).
 */
public class XWPFToHtmlConverter extends XHTMLConverter {

    /**
     * The superclass converter is replaced by this package's XHTMLMapper. IOException and
     * converter exceptions pass through unchanged; anything else is wrapped so callers see only
     * the declared types.
     */
    @Override
    public void convert(XWPFDocument document, ContentHandler contentHandler, XHTMLOptions options)
            throws XWPFConverterException, IOException {
        try {
            new XHTMLMapper(document, contentHandler, options).start();
        } catch (IOException | XWPFConverterException e) {
            throw e;
        } catch (Exception e) {
            throw new XWPFConverterException(e);
        }
    }
}
