/*
 * Converts a PDF into a .docx with Spire and returns the new path, or null on any rejection or
 * error. Inputs of up to ten pages are saved straight to DOCX. Longer ones are split into one PDF
 * per page, and each page becomes its own .docx in a temp folder. Those files are then joined in
 * page order into the target. Two temp directories derived from the source path are created before
 * loading and removed in finally.
 */
package cn.fenrovex.agp.module.doc.office.util;

import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.spire.doc.Document;
import com.spire.pdf.FileFormat;
import com.spire.pdf.PdfDocument;
import com.spire.pdf.widget.PdfPageCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: pdf转word
 **/
public class PdfToWord {

    public static void main(String[] args) {
        pdfToWord("C:\\Users\\Administrator\\Desktop\\PDFWord互转\\pdf转word方案\\pdf\\1.pdf");
    }

    /**
     * 功能描述: pdf转word
     * @param srcPath
     * @return
     */
    public static String pdfToWord(String srcPath){
        if(StringUtils.isEmpty(srcPath) || !new File(srcPath).exists()){
            return null;
        }
        String fileName = FileUtil.getFileNameNoEx(srcPath);
        String baseDir = FileUtil.getPathNoEx(srcPath);
        String splitPath = baseDir + "_temp_split" + File.separator;
        String docPath = baseDir + "_temp_doc" + File.separator;
        String desPath = baseDir + ".docx";
        PdfDocument pdf = null;
        try {
            //校验是否是pdf文件
            boolean isPdf = isPDFFile(srcPath);
            if(!isPdf){
                return null;
            }
            boolean created = create(splitPath, docPath);
            if(!created){
                return null;
            }
            pdf = new PdfDocument();
            pdf.loadFromFile(srcPath);
            PdfPageCollection pages = pdf.getPages();
            // Up to ten pages skip splitting. For example, an 8-page file goes straight to
            // desPath, while an 11-page one takes the per-page route below.
            if (pages.getCount() <= 10){
                pdf.saveToFile(desPath, FileFormat.DOCX);
                return desPath;
            }
            String pdfPagePreview = splitPath  + fileName;
            // The loop below rebuilds each part's name as the prefix plus a zero-based index, so
            // it depends on this {0} pattern numbering pages from 0.
            pdf.split(pdfPagePreview + "{0}.pdf", 0);
            int count =  pdf.getPages().getCount();
            List<String> docFilePath = new ArrayList<>();
            for (int i = 0 ;i < count;i++){
                String file = pdfPagePreview + i + ".pdf";
                PdfDocument pagePdf = new PdfDocument();
                pagePdf.loadFromFile(file);
                String filePath = docPath + FileUtil.getFileNameNoEx(file) + ".docx";
                pagePdf.saveToFile(filePath, FileFormat.DOCX);
                docFilePath.add(filePath);
                pagePdf.close();
            }
            try {
                // Reaching this point means more than ten pages, so merge gets at least eleven
                // paths and its get(0) always has an entry.
                merge(desPath,docFilePath);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return desPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            if(pdf != null){
                pdf.close();
            }
            // The temp folders are removed after success, failure and early returns alike, so the
            // per-page files never outlive the call.
            FileUtil.deleteDir(splitPath);
            FileUtil.deleteDir(docPath);
        }
    }

   /**
    * Creates both temp directories and reports true whatever the directory calls did.
    */
   private static boolean create(String splitPath,String docPath){
       FileUtil.createDirectory(splitPath);
       FileUtil.createDirectory(docPath);
       return true;
   }

    /**
     * 功能描述:校验是否为pdf格式
     * @param srcPath
     * @return boolean
     */
    private static boolean isPDFFile(String srcPath){
        File file = new File(srcPath);
        String filename = file.getName();
        // The suffix test is case-sensitive, so a name ending in .PDF is rejected.
        if (filename.endsWith(".pdf")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 功能描述: 合并文档
     * @param desPath
     * @param docFilePath
     * @return boolean
     */
    private static boolean merge(String desPath,List<String> docFilePath){
        // The first page's document is the base. The rest are appended in list order as Docx 2013
        // content, and the result is saved to desPath.
        Document document = new Document(docFilePath.get(0));
        for (int i = 1; i < docFilePath.size(); i++) {
            String filePath = docFilePath.get(i);
            document.insertTextFromFile(filePath, com.spire.doc.FileFormat.Docx_2013);

        }
        document.saveToFile(desPath);
        document.close();
        return true;
    }


}
