/*
 * Turns Word-family attachments into stored document items, and rebuilds files from stored items.
 * dissectFile takes each point id's file from the app's temp directory, or fetches and caches it
 * through the attach provider. It then analyses the file with WordUtil into a DissectFileResult
 * and saves that through AboutDocProvider. buildDocFromDb goes the other way: it loads a main
 * record and its items, writes them in seqOrder to a .wps temp file and returns download targets.
 * Every temp path passes through resolveInTempDir.
 */
package cn.fenrovex.agp.module.doc.utils;

import cn.fenrovex.agp.module.doc.attach.AboutDocProvider;
import cn.fenrovex.agp.module.doc.dissectFileModel.DissectFileResult;
import cn.fenrovex.agp.module.doc.dissectFileModel.DissectInfo;
import cn.fenrovex.agp.module.doc.dissectFileModel.DownloadTarget;
import cn.fenrovex.agp.module.doc.office.util.word.WordUtil;
import cn.fenrovex.agp.module.doc.office.util.word.analysis.AnalyzeResult;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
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

public class DocAnalyzeUtils {
    final static Logger logger = LoggerFactory.getLogger(DocAnalyzeUtils.class);

    private DocAnalyzeUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Builds one file for each comma-separated doc id and returns the files under PAM_PATHS as
     * DownloadTarget entries, using the resource id as the table name. Ids without a main record
     * are skipped, so the list can be shorter than the id list.
     */
    public static Map<String, Object> buildDocFromDb(AttachBuildFromDBArgument arg) {
        AboutDocProvider aboutDocProvider = ContextManager.find(AboutDocProvider.class);
        Map<String, Object> result = new HashMap<>();

        String[] docIds = arg.getDocIds().split(",");

        List<DownloadTarget> paths = new ArrayList<DownloadTarget>();


        for (int index = 0; index < docIds.length; index++) {
            String id = docIds[index];
            DissectInfo info = new DissectInfo();
            info.setTableName(arg.getResId());
            info.setKeyField(arg.getKeyField());
            info.setNameField(arg.getNameField());
            info.setKeyValue(id);
            Map<String, Object> mainObj = aboutDocProvider.queryMainTbObj(info);
            List<SysDocItem> docItems = aboutDocProvider.queryItemsByDocId(id);
            for (int docIndex = 0; docIndex < docItems.size(); docIndex++) {
                SysDocItem item = docItems.get(docIndex);
                if (item.getItemFormat() != null) {
                    item.setItemContent(item.getItemFormat());
                }

            }
            if (mainObj != null) {
                // The file is always written as the id plus .wps, and only the download name below
                // reflects the requested type.
                String path = buildDocFromDb(mainObj, id);
                String name = mainObj.get(arg.getNameField()).toString();
                // The type code adds an extension only when the name lacks it. For example, "plan"
                // with "010" becomes "plan.wps", while "plan.doc" with "100" stays as it is. Any
                // other code leaves the name unchanged.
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
     * Reloads the items for the id and delegates to the three-argument overload; it returns null
     * when there is no main record.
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
     * Returns null when mainObj or docItems is null. Each item's stored format text replaces its
     * content, and the caller's list is sorted in place by seqOrder so the file follows reading
     * order.
     */
    public static String buildDocFromDb(Map<String, Object> mainObj, String id, List<SysDocItem> docItems) {
        if (mainObj != null) {
            if (docItems != null) {
                for (SysDocItem docItem : docItems) {
                    if (docItem.getItemFormat() != null) {
                        docItem.setItemContent(docItem.getItemFormat());
                    }
                }
                String path = "";
                try {
                    String tempDir = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true, "temp");
                    path = resolveInTempDir(tempDir, id + ".wps");
                    docItems.sort(Comparator.comparingInt(SysDocItem::getSeqOrder));
                    WordUtil.save(path, docItems);
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
                return path;
            }
        }

        return null;
    }

    /**
     * Returns null when no point ids are given. Otherwise PAM_DOCIDS holds the ids of the
     * successfully dissected files joined by commas, for example "a,b", or an empty string if none
     * succeed. Each result is saved before the next file is read.
     */
    public static Map<String, String> dissectFile(AttachDissectArgument argument) {
        if (argument.getPointIds() == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        List<String> list = new ArrayList<String>();
        for (String pointId : argument.getPointIds()) {
            DissectFileResult currentResult = DocAnalyzeUtils.dissectFile(pointId, argument);
            if (currentResult != null) {
                list.add(currentResult.getID());
                saveDocData(argument, currentResult);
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
            //文件缓存路径
            String tempDir = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true, "temp");
            String filePath = resolveInTempDir(tempDir, pointId);
            // A cached copy is reused without refetching, and in that case fileName stays empty.
            if (FileUtil.checkExist(filePath)) {
                file = new File(filePath);
            } else {
                AttachFetchArgument fetchArgument = new AttachFetchArgument();
                fetchArgument.setPointId(pointId);
                AttachFetchResult result = provider.loadAttach(fetchArgument);
                if (result != null && result.getData() != null) {
                    FileUtil.writeFile(filePath, result.getData());
                    file = new File(filePath);
                    // Removes the extension from the stored name, so "plan.docx" with exttype
                    // "docx" gives "plan".
                    fileName = result.getFileName().replace("." + result.getExttype(), "");
                }
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }

        if (file != null) {
            String filePath = file.getPath();
            // The extension comes from the cached path, which is built from the point id, not from
            // the fetched file name.
            String extension = FileUtil.getExtension(filePath);
            // Analysis runs before the extension check, so a file of another type is analysed too
            // but still gives null.
            AnalyzeResult anaResult = WordUtil.analyzeWordFile(filePath, argument.getRules());
            if (extension.endsWith("wps") || extension.endsWith("doc") || extension.endsWith("docx"))  {
                String docId = UUID.randomUUID().toString();
                if("SYS_FILEINFO".equalsIgnoreCase(resId)){
                    //如果是SYS_FILEINFO对象的文件拆解，docid取缓存文件名
                    docId = file.getName();
                }
                return new DissectFileResult(fileName, anaResult, resId, docId);
            }
        }

        return null;
    }

    /**
     * Appends name to tempDir without adding a separator, so tempDir must end with one. It throws
     * IOException unless the canonical result lies strictly inside the canonical temp dir, which
     * means an empty name or "../x" is rejected.
     */
    private static String resolveInTempDir(String tempDir, String name) throws IOException {
        String filePath = tempDir + name;
        File base = new File(tempDir).getCanonicalFile();
        File target = new File(filePath).getCanonicalFile();
        if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
            throw new IOException("Invalid file name: " + name);
        }
        return filePath;
    }

    /**
     * The main record is saved only when a resource id is given. The items are saved whenever the
     * result has a list, and Init always creates one.
     */
    private static void saveDocData(AttachDissectArgument argument, DissectFileResult result) {
        AboutDocProvider aboutDocProvider = ContextManager.find(AboutDocProvider.class);
        if (StringUtils.isNotBlank(argument.getResId())) {
            aboutDocProvider.SaveDissectMainTb(argument, result);
        }

        if (result != null && result.getDocItems() != null) {
            aboutDocProvider.SaveDissectResults(result);
        }
    }

}
