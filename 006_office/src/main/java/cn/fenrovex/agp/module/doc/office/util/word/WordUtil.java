/*
 * Entry points that read Word files and HTML into the WordDoc model, analyze a file against rules,
 * and write HTML content back to a Word file. extractWordFile picks a POI document type from the
 * file extension and hands the loaded document to the matching WordConverter, whose doConvert
 * builds the WordDoc. analyzeWordFile passes that WordDoc to RuleAnalyze. Errors while opening a
 * file are logged rather than thrown, and show up as a null document.
 */
package cn.fenrovex.agp.module.doc.office.util.word;

import cn.fenrovex.agp.module.doc.office.util.word.analysis.AnalyzeResult;
import cn.fenrovex.agp.module.doc.office.util.word.analysis.RuleAnalyze;
import cn.fenrovex.agp.module.doc.office.util.word.converter.HtmlConverter;
import cn.fenrovex.agp.module.doc.office.util.word.converter.WordConverter;
import cn.fenrovex.agp.module.doc.office.util.word.converter.WordConverter03;
import cn.fenrovex.agp.module.doc.office.util.word.converter.WordConverter07;
import cn.fenrovex.agp.module.doc.office.util.word.export.HtmlToWordOutput;
import cn.fenrovex.agp.module.doc.office.util.word.model.WordDoc;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.doc.AttachDissectRules;
import cn.fenrovex.agp.service.model.doc.SysDocItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class WordUtil
{
    private WordUtil() {
        // Throws even when reached through reflection, so the class is used only through its
        // static methods.
        throw new IllegalStateException("Utility class");
    }

    static Logger logger = LoggerFactory.getLogger(WordUtil.class);

    /**
     * Returns null for a blank path, an unknown extension, a file that fails to open, or a file
     * that neither format accepts. The extension is compared case-insensitively.
     */
    public static WordDoc extractWordFile(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            return null;
        }
        String extend = FileUtil.getExtension(filePath);
        if (extend != null) {
            extend=extend.toLowerCase();
        }
        HWPFDocument book03 = null;
        XWPFDocument book07 = null;
        try{
            try(InputStream inputStream = new FileInputStream(new File(filePath))) {
                if ("doc".equals(extend)) {
                    book03 = new HWPFDocument(inputStream);
                }
                else if ("docx".equals(extend)) {
                    book07 = new XWPFDocument(inputStream);
                }
                else if ("wps".equals(extend)) {
                    book03 = tryOpen03Document(inputStream);
                    if (book03 == null) {
                        // The first attempt has already read from the stream, so the file is
                        // opened again for the second attempt.
                        try (InputStream retryStream = new FileInputStream(new File(filePath))) {
                            book07 = tryOpen07Document(retryStream);
                        }
                    }
                }
                else {
                    logger.error("invalid file format(." + extend + ") to be converted");
                }
            }
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        // The input stream is already closed at this point, so conversion works only from the
        // loaded document object. The branches above set at most one of the two documents.
        WordConverter converter= null;
        if (book03 != null) {
            converter = new WordConverter03(book03);
        }
        else if (book07 != null) {
            converter = new WordConverter07(book07);
        }
        if (converter != null) {
            return converter.doConvert();
        }
        return null;
    }

    /**
     * Always returns a result object; it stays empty when the file could not be extracted.
     * RuleAnalyze writes its findings into the result passed to its constructor.
     */
    public static AnalyzeResult analyzeWordFile(String filePath, List<AttachDissectRules> rules){
        WordDoc doc=extractWordFile(filePath);
        AnalyzeResult result = new AnalyzeResult();
        if (doc != null) {
            RuleAnalyze analyze = new RuleAnalyze(result);
            analyze.analyze(doc,rules);
        }
        return result;
    }

    public static void save(String filePath,List<SysDocItem> contents) {
        // Writes the items' content to filePath through HtmlToWordOutput; setContent must be
        // called before save.
        HtmlToWordOutput output = new HtmlToWordOutput();
        output.setContent(contents);
        output.save(filePath);
    }

    public static WordDoc extractHtml(String html) {
        WordConverter converter= new HtmlConverter(html);
        return converter.doConvert();
    }

    /**
     * Swallows the parse error and returns null, so the caller can fall back to the other format.
     */
    static HWPFDocument tryOpen03Document(InputStream inputStream){
        try {
            return new HWPFDocument(inputStream);
        } catch (Exception e){
            logger.error("invalid wps format.");
        }
        return null;
    }

    static XWPFDocument tryOpen07Document(InputStream inputStream){
        try {
            return new XWPFDocument(inputStream);
        }
        catch (Exception e){
            logger.error("invalid wps format.");
        }
        return null;
    }
}
