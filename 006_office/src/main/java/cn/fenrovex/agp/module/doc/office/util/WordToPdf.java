/*
 * Converts a .doc or .docx into a PDF with Spire and returns the new path, or null when the input
 * is rejected or any step fails. Documents of up to three pages are saved directly. Larger ones
 * are cut into one .docx per section, each part is converted to PDF in a temp folder, and the PDFs
 * are joined in section order. Ten or fewer parts are merged with Spire, more with PdfHelper's
 * iText merge. Temp directories derived from the source path are created before loading and
 * deleted in finally.
 */
package cn.fenrovex.agp.module.doc.office.util;

import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.spire.doc.Document;
import com.spire.doc.FileFormat;
import com.spire.pdf.PdfDocument;
import com.spire.pdf.PdfDocumentBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: word转pdf
 **/
public class WordToPdf {

    public static void main(String[] args) {
        wordToPdf("C:\\Users\\Administrator\\Desktop\\PDFWord互转\\pdf转word方案\\word\\1.docx");
    }

    /**
     * 功能描述:word转pdf
     * @param srcPath
     * @return java.lang.String 目标pdf文件
     */
    public static String wordToPdf(String srcPath){
        if(StringUtils.isEmpty(srcPath) || !new File(srcPath).exists()){
            return null;
        }
        String baseDir = FileUtil.getPathNoEx(srcPath);
        String splitPath = baseDir + "_temp_split" + File.separator;
        String docPath = baseDir + "_temp_pdf" + File.separator;
        String fileName = FileUtil.getFileNameNoEx(srcPath);
        String desPath = baseDir + ".pdf";
        Document doc = null;
        try {
            //校验是否是word文件
            boolean isword = isWordFile(srcPath);
            if(!isword){
                return null;
            }
            boolean created = create(splitPath, docPath);
            if(!created){
                return null;
            }
            doc = new Document();
            doc.loadFromFile(srcPath);
            // The threshold counts pages, but the split below counts sections. A 5-page document
            // with 2 sections yields 2 parts, and a single-section one yields just 1.
            if (doc.getPageCount() <= 3){
                FileFormat format = FileFormat.Auto;
                doc.saveToFile(desPath, FileFormat.PDF);
                return desPath;
            }
            List<String> splitDocs = splitDoc(doc,splitPath,fileName);
            List<String> splitPdfs = new ArrayList<>();
            // Each part is reloaded from disk and closed after saving. Paths are added in split
            // order, so the merged PDF follows the original section order.
            for (int i = 0; i < splitDocs.size(); i++){
                File file = new File(splitDocs.get(i));
                Document newDoc = new Document();
                newDoc.loadFromFile(file.getAbsolutePath());
                String filePath = docPath +  FileUtil.getFileNameNoEx(file.getName()) + ".pdf";
                newDoc.saveToFile(filePath, FileFormat.PDF);
                splitPdfs.add(filePath);
                newDoc.close();
            }
            try {
                // For example, 4 parts are merged with Spire's mergeFiles, while 12 parts go
                // through merge3 and iText.
                if(splitPdfs.size() <= 10){
                    merge(desPath,splitPdfs);
                }else{
                    // PdfHelper.mergePDF reports failure by returning false, not by throwing;
                    // merge3 turns that into an exception, so this path returns null.
                    merge3(desPath,splitPdfs);
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return desPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            if(doc != null){
                doc.close();
            }
            // Both temp folders are removed on every exit, including the direct-save path, where
            // they stay empty.
            FileUtil.deleteDir(splitPath);
            FileUtil.deleteDir(docPath);
        }
    }

   private static boolean create(String splitPath,String docPath){
       FileUtil.createDirectory(splitPath);
       FileUtil.createDirectory(docPath);
       return true;
   }

    /**
     * 功能描述:校验是否为word格式
     * @param srcPath
     * @return boolean
     */
    private static boolean isWordFile(String srcPath){
        File file = new File(srcPath);
        String filename = file.getName();
        // Only the lowercase .doc and .docx endings are accepted.
        if (filename.endsWith(".doc") || filename.endsWith(".docx")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 功能描述: 将文档分割为单个文档
     * @param doc
     * @return java.util.List 分割后的文件路径
     */
    private static List<String>  splitDoc(Document doc,String path, String fileName){
        List<String> files = new ArrayList<>();
        // Each section is deep-cloned into a new document, so the source keeps its sections. Files
        // are named path + fileName + index; for example, fileName report with index 2 gives
        // report2.docx under path.
        for (int i = 0; i < doc.getSections().getCount(); i++)
        {
            Document newWord = new Document();
            newWord.getSections().add(doc.getSections().get(i).deepClone());
            String filePath = String.format("%s%s%d.docx", path, fileName, i);
            newWord.saveToFile(filePath);
            files.add(filePath);
            newWord.close();
        }
        return files;
    }

    /**
     * 功能描述: 合并pdf,使用spire pdf
     * @param desPath
     * @param pdfs
     * @return boolean
     */
    private static boolean merge(String desPath,List<String> pdfs){
        // The list is copied into an array for mergeFiles. The method always returns true, and
        // failures are thrown to wordToPdf.
        String[] fs = new String[pdfs.size()];
        pdfs.toArray(fs);
        PdfDocumentBase doc = PdfDocument.mergeFiles(fs);
        doc.save(desPath, com.spire.pdf.FileFormat.PDF);
        doc.close();
        return true;
    }

    /**
     * 功能描述: 合并pdf,使用spire pdf
     * @param desPath
     * @param pdfs
     */
    private static void merge2(String desPath,List<String> pdfs){
        PdfDocument doc = new PdfDocument();
        for (int i = 0 ; i < pdfs.size(); i++){
            PdfDocument docs = new PdfDocument(pdfs.get(i));
            doc.insertPage(docs,0);
            docs.close();
        }
        doc.saveToFile(desPath);
        doc.close();

    }

    /**
     * 功能描述: 合并pdf,使用itext
     * @param desPath
     * @param pdfs
     */
    private static void merge3(String desPath,List<String> pdfs){
        // Copies the list into the array form mergePDF expects. Only wordToPdf calls this, and
        // only with more than ten parts, so mergePDF's empty-input shortcut never applies here.
        String[] fs = new String[pdfs.size()];
        pdfs.toArray(fs);
        if(!PdfHelper.mergePDF(desPath,fs)){
            throw new IllegalStateException("pdf merge failed: " + desPath);
        }

    }


}
