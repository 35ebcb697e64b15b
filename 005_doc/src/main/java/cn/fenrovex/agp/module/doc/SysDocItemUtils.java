/*
 * Converts Word attachments into stored document items and back again. dissectFile copies each
 * attachment into the application's temp folder, reusing a copy that is already there. It analyses
 * the file with WordUtil using the caller's rules, saves the main row and the items through
 * AboutDocProvider, and returns the new doc ids joined by commas. buildDocFromDb works in the
 * other direction: for each doc id it reads the main-table row and its items, writes the items in
 * order to a .wps file in the temp folder, and returns download targets. Temp paths pass through
 * resolveInDir, which rejects names that resolve outside the temp folder. AboutDocProvider is
 * looked up from ContextManager on each call.
 */
package cn.fenrovex.agp.module.doc;

import cn.fenrovex.agp.module.doc.attach.AboutDocProvider;
import cn.fenrovex.agp.module.doc.dissectFileModel.DissectFileResult;
import cn.fenrovex.agp.module.doc.dissectFileModel.DissectInfo;
import cn.fenrovex.agp.module.doc.dissectFileModel.DownloadTarget;
import cn.fenrovex.agp.module.doc.office.util.word.WordUtil;
import cn.fenrovex.agp.module.doc.office.util.word.analysis.AnalyzeResult;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.IAttachProvider;
import cn.fenrovex.agp.service.core.util.AttachHelper;
import cn.fenrovex.agp.service.model.doc.AttachBuildFromDBArgument;
import cn.fenrovex.agp.service.model.doc.AttachDissectArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchResult;
import cn.fenrovex.agp.service.model.doc.SysDocItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SysDocItemUtils {
    /**
     * Returns a map whose single key, PAM_PATHS, holds one DownloadTarget for each id that has a
     * main-table row; ids without a row are skipped.
     */
    public static Map buildDocFromDb(AttachBuildFromDBArgument arg) {
        AboutDocProvider aboutDocProvider = ContextManager.find(AboutDocProvider.class);
        Map<String, Object> result = new HashMap<>();

        // The ids are split on commas without trimming, so "a, b" yields "a" and " b"; docIds must
        // not be null.
        String[] docIds = arg.getDocIds().split(",");
        List<DownloadTarget> paths = new ArrayList<>();
        for (int index = 0; index < docIds.length; index++) {
            String id = docIds[index];
            // DissectInfo tells the provider which table, key column and name column identify the
            // main row.
            DissectInfo info = new DissectInfo();
            info.setTableName(arg.getResId());
            info.setKeyField(arg.getKeyField());
            info.setNameField(arg.getNameField());
            info.setKeyValue(id);
            Map mainObj = aboutDocProvider.queryMainTbObj(info);
            List<SysDocItem> docItems = aboutDocProvider.queryItemsByDocId(id);
            for (int docIndex = 0; docIndex < docItems.size(); docIndex++) {
                SysDocItem item = docItems.get(docIndex);
                if (item.getItemFormat() != null)
                    item.setItemContent(item.getItemFormat());
            }
            if (mainObj != null) {
                // This overload queries the items again itself and writes the .wps file.
                String path = SysDocItemUtils.buildDocFromDb(mainObj, id);
                // The row must contain the name field, because calling toString on a missing value
                // throws.
                String name = mainObj.get(arg.getNameField()).toString();
                // An extension is added only when the name does not already contain it: with
                // fileType "001", "report" becomes "report.pdf". Only the download name changes,
                // since the file on disk always ends in .wps.
                if ("100".equals(arg.getFileType()) && name.indexOf(".doc") == -1) {
                    name = name + ".doc";
                } else if ("010".equals(arg.getFileType()) && name.indexOf(".wps") == -1) {
                    name = name + ".wps";
                } else if ("001".equals(arg.getFileType()) && name.indexOf(".pdf") == -1) {
                    name = name + ".pdf";
                }
                paths.add(new DownloadTarget(path, name));
            }
        }
        result.put("PAM_PATHS", paths);
        return result;
    }

    /**
     * Returns null when no main row was found.
     */
    public static String buildDocFromDb(Map<String, Object> mainObj, String id) {
        if (mainObj != null) {
            AboutDocProvider aboutDocProvider = ContextManager.find(AboutDocProvider.class);
            List<SysDocItem> docItems = aboutDocProvider.queryItemsByDocId(id);
            return buildDocFromDb(mainObj, id, docItems);
        }
        return null;
    }

    /**
     * Returns null when either argument is null; otherwise it returns the path written, which may
     * be empty.
     */
    public static String buildDocFromDb(Map<String, Object> mainObj, String id, List<SysDocItem> docItems) {
        if (mainObj != null && docItems != null) {
            for (SysDocItem docItem : docItems) {
                // When an item has format data, it replaces the item's content, so WordUtil writes
                // the formatted version.
                if (docItem.getItemFormat() != null)
                    docItem.setItemContent(docItem.getItemFormat());
            }
            // If an IOException occurs, it is printed and the path computed so far is returned,
            // which may still be the empty string.
            String path = "";
            try {
                String tempDir = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true, "temp");
                path = resolveInDir(tempDir, id + ".wps");
                // The caller's list is sorted in place by ascending seqOrder before saving, so
                // items appear in document order.
                docItems.sort(Comparator.comparingInt(SysDocItem::getSeqOrder));
                WordUtil.save(path, docItems);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return path;
        }
        return null;
    }

    /**
     * Returns null when pointIds is null. Otherwise PAM_DOCIDS holds the ids of the attachments
     * that were dissected successfully, for example "id1,id2", or an empty string when none
     * succeeded.
     */
    public static Map dissectFile(AttachDissectArgument argument) {
        if (argument.getPointIds() == null)
            return null;
        Map<String, String> result = new HashMap<>();
        List<String> list = new ArrayList<>();
        for (String pointId : argument.getPointIds()) {
            DissectFileResult currentResult = dissectFile(pointId, argument);
            if (currentResult != null) {
                list.add(currentResult.getID());
                // Saving happens inside the loop, so attachments processed before a later failure
                // stay saved.
                SaveDocData(argument, currentResult);
            }
        }
        result.put("PAM_DOCIDS", String.join(",", list));
        return result;
    }

    public static DissectFileResult dissectFile(String pointId, AttachDissectArgument argument) {
        String resId = argument.getResId();
        IAttachProvider provider = AttachHelper.getAttachProvider();
        File file = null;
        String fileName = "";
        try {
            String tempDir = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true, "temp");
            // The pointId is used as the temp file name. When that file already exists it is
            // reused without a fetch, and fileName then stays empty.
            String filePath = resolveInDir(tempDir, pointId);
            if (FileUtil.checkExist(filePath)) {
                file = new File(filePath);
            } else {
                AttachFetchArgument fetchArgument = new AttachFetchArgument();
                fetchArgument.setPointId(pointId);
                AttachFetchResult result = provider.loadAttach(fetchArgument);
                if (result != null && result.getData() != null) {
                    FileUtil.writeFile(filePath, result.getData());
                    file = new File(filePath);
                    // Removes every ".ext" occurrence from the file name: "plan.docx" with exttype
                    // "docx" becomes "plan".
                    fileName = result.getFileName().replace("." + result.getExttype(), "");
                }
            }
        } catch (IOException e) {
            // An IO failure is only printed; file stays null and the method returns null.
            e.printStackTrace();
        }

        if (file != null) {
            String filePath = file.getPath();
            String extension = FileUtil.getExtension(filePath);
            String rules = "[\n" +
                    "\t{\n" +
                    "\t\t\"text\": \"第一部分\",\n" +
                    "\t\t\"rules\": [\n" +
                    "\t\t\t\"^第[一二三四五六七八九十]{1,10}部分\",\n" +
                    "\t\t\t\"^([一二三四五六七八九十]{1,10}、)|^签\\\\s{0,}署\\\\s{0,}页|^(附件[一二三四五六七八九十]{1,10})\"\n" +
                    "\t\t]\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"text\": \"第二部分\",\n" +
                    "\t\t\"rules\": [\n" +
                    "\t\t\t\"^第[一二三四五六七八九十]{1,10}部分\",\n" +
                    "\t\t\t\"^(\\\\d{1,2}\\\\.)(\\\\d{1,2}\\\\.?){0,10}\"\n" +
                    "\t\t]\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"text\": \"第四部分\",\n" +
                    "\t\t\"rules\": [\n" +
                    "\t\t\t\"^第[一二三四五六七八九十]{1,10}部分\",\n" +
                    "\t\t\t\"^附件\\\\d{1,10}、\"\n" +
                    "\t\t]\n" +
                    "\t}\n" +
                    "]";
            // The analysis runs before the extension check, but only .wps, .doc and .docx files
            // (judged by their ending) produce a result.
            AnalyzeResult anaResult = WordUtil.analyzeWordFile(filePath, argument.getRules());
            if (extension.endsWith("wps") || extension.endsWith("doc") || extension.endsWith("docx")) {
                String docId = UUID.randomUUID().toString();
                // For SYS_FILEINFO resources the doc id is the temp file's name, the last path
                // component of the pointId; otherwise it is a random UUID.
                if ("SYS_FILEINFO".equalsIgnoreCase(resId))
                    docId = file.getName();
                return new DissectFileResult(fileName, anaResult, resId, docId);
            }
        }
        return null;
    }

    /**
     * The name is appended to dir directly, so dir should end with a separator. Both paths are
     * made canonical, and a name that resolves to the directory itself or outside it, such as
     * "../x", throws IOException; the joined path is returned in its non-canonical form.
     */
    private static String resolveInDir(String dir, String name) throws IOException {
        String filePath = dir + name;
        File base = new File(dir).getCanonicalFile();
        File target = new File(filePath).getCanonicalFile();
        if (target.equals(base) || !target.toPath().startsWith(base.toPath()))
            throw new IOException("Invalid file name: " + name);
        return filePath;
    }

    private static void SaveDocData(AttachDissectArgument argument, DissectFileResult result) {
        AboutDocProvider aboutDocProvider = ContextManager.find(AboutDocProvider.class);
        // The main-table row is saved only when resId is not blank; the items are saved only when
        // the result has any.
        if (StringUtils.isNotBlank(argument.getResId()))
            aboutDocProvider.SaveDissectMainTb(argument, result);
        if (result == null || result.getDocItems() == null)
            return;
        aboutDocProvider.SaveDissectResults(result);
    }
}
