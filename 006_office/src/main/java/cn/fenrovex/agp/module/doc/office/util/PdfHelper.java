/*
 * Produces PDF files with iText in two ways: rendering an HTML string into a new file, and
 * concatenating existing PDFs page by page into one target. The HTML path takes its fonts from one
 * directory, chosen from configuration first and from the host system second. Both public methods
 * are static and share no state. htmlToPdf signals failure by throwing, while mergePDF catches
 * errors and returns false.
 */
package cn.fenrovex.agp.module.doc.office.util;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.utils.HostUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.itextpdf.html2pdf.ConverterProperties;
import com.itextpdf.html2pdf.HtmlConverter;
import com.itextpdf.html2pdf.resolver.font.DefaultFontProvider;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PdfHelper {

    public static boolean htmlToPdf(String html, String outputFile) throws Exception {
        FileOutputStream fos = null;
        try {
            ConverterProperties props = new ConverterProperties();
            // With all three arguments false, the provider registers no standard PDF, shipped or
            // system fonts, so the HTML can only use fonts from the directory added next.
            DefaultFontProvider defaultFontProvider = new DefaultFontProvider(false,false,false);
            defaultFontProvider.addDirectory(getFontsPath());
            props.setFontProvider(defaultFontProvider);
            // Existing output is overwritten; the stream closes in finally while any conversion
            // exception still reaches the caller.
            fos = new FileOutputStream(outputFile, false);
            HtmlConverter.convertToPdf(html, fos, props);
        } finally {
            if (fos != null) fos.close();
        }
        return true;
    }

    /**
     * A non-blank file.pdf.founts setting wins. Otherwise a host code of 1 gives /usr/share/fonts
     * and any other code gives the Windows font folder.
     */
    private static String getFontsPath(){
        String file_pdf_founts = ConfigManager.getProperty("file.pdf.founts");
        if (StringUtils.isNotBlank(file_pdf_founts)) {
            return file_pdf_founts;
        }
        int currentSys = HostUtil.getCurrentSys();
        if (1 == currentSys) {
            return "/usr/share/fonts";
        } else {
            return "C:\\Windows\\Fonts";
        }
    }


    /**
     * 合并PDF文件
     * @param targetPath 合并为的PDF文件
     * @param pdfs PDF文件数组
     * @return
     */
    public static boolean  mergePDF(String targetPath, String[] pdfs) {
        // Null or empty input counts as success and leaves targetPath untouched, because the
        // output stream is never opened.
        if (pdfs == null || pdfs.length <= 0) {
            return true;
        }
        FileOutputStream out = null;
        Document document = new Document();
        List<PdfReader> readers = new ArrayList<PdfReader>();
        try {
            out = new FileOutputStream(targetPath);
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.open();
            PdfContentByte cb = writer.getDirectContent();
            for (String item : pdfs) {
                PdfReader pdfReader = new PdfReader(item);
                readers.add(pdfReader);
                // Imported page numbers are 1-based, hence i + 1. Each page is drawn at the origin
                // of a fresh page sized by the Document default.
                for (int i = 0; i < pdfReader.getNumberOfPages(); i++) {
                    document.newPage();
                    PdfImportedPage page = writer.getImportedPage(pdfReader, i + 1);
                    cb.addTemplate(page, 0, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) out.flush();
            } catch (Exception e) {
            }
            if (document.isOpen()) {
                document.close();
            }
            try {
                if (out != null) out.close();
            } catch (Exception e) {
            }
            // Readers are closed last because document.close() still copies imported page content
            // out of them.
            readers.forEach(reader -> {
                reader.close();
            });

        }
        return true;
    }

}
