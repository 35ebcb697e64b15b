/*
 * Stores, reads, replaces and deletes attachment files on a local disk or on an SMB share,
 * choosing the SMB branch whenever a path starts with "smb:", and keeps the matching file-info
 * records through the repository. Uploads arrive as numbered chunks in a temp folder named after
 * the point id. Once the number of chunk files equals the package count, addAttach joins chunks 0
 * to n-1 into a yyyyMM folder, builds an image thumbnail and inserts the records. For videos it
 * then hands transcoding to the executor. Reads, replacements and deletes rebuild the stored path
 * from the base URL, the record's six-character catalog folder and, for reads, a sub path.
 */
package cn.fenrovex.agp.module.doc.attach;

import cn.fenrovex.agp.module.doc.attach.dao.IFileInfoRepository;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.data.FileItem;
import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.VideoService;
import cn.fenrovex.agp.service.core.util.AppHelper;
import cn.fenrovex.agp.service.core.util.AttachHelper;
import cn.fenrovex.agp.service.model.doc.AttachAddArgument;
import cn.fenrovex.agp.service.model.doc.AttachDeleteArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchResult;
import cn.fenrovex.agp.service.model.doc.AttachInfo;
import cn.fenrovex.agp.service.model.doc.AttachUpdateArgument;
import cn.fenrovex.agp.service.model.doc.SysAttach;
import cn.fenrovex.agp.service.model.doc.SysResDoc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance, so the static lock below is what coordinates
 * uploads across instances.
 */
@Component("file_attach")
@Scope("prototype")
public class FileAttachProvider extends AttachProvider {
    /**
     * Static so every instance shares it. addAttach holds it while it writes a chunk, counts the
     * chunk files and merges them, so two concurrent chunk requests cannot both see a full set and
     * merge it twice.
     */
    private static final Lock lockObj = new ReentrantLock();
    @Autowired
    IFileInfoRepository       fileInfoRepository;

    /**
     * Hands the injected repository to the base class for its record lookups and updates.
     */
    @Override
    protected IFileInfoRepository getFileInfoRepository() {
        return this.fileInfoRepository;
    }

    /**
     * Replaces the content of an existing attachment: the current file is moved to a "_bak" name,
     * the new bytes are written to the original name, and on any exception the backup is renamed
     * back and false is returned.
     */
    public MobileBoolean updateAttach(AttachUpdateArgument arg) {
        // The point id becomes the file name, so ids containing a separator, or equal to "..", are
        // rejected before any path is built.
        checkFileNamePart(arg.getPointId());
        AttachInfo attachInfo = getAttachInfo(arg.getPointId());
        String fileName = null;
        String bakFileName = null;

        // The catalog is used as a folder only when it trims to exactly six characters, which
        // matches the yyyyMM folders addAttach creates; e.g. "202405" gives base + "202405/" + id,
        // while null or "2024" gives base + id.
        if (StringUtils.isEmpty(attachInfo.getCatlog()) || attachInfo.getCatlog().trim().length() != 6) {
            fileName = AttachHelper.getUrl(null, arg.getPappid(),arg.getProperties()) + arg.getPointId();
            bakFileName = AttachHelper.getUrl(null, arg.getPappid(), arg.getProperties()) + arg.getPointId() + "_bak";
        } else {
            fileName = AttachHelper.getUrl(null, arg.getPappid(), arg.getProperties()) + attachInfo.getCatlog() + "/" + arg.getPointId();
            bakFileName = AttachHelper.getUrl(null, arg.getPappid(), arg.getProperties()) + attachInfo.getCatlog() + "/" + arg.getPointId() + "_bak";
        }

        // reNameTo first deletes any older backup and then moves the current file aside, so the
        // append-mode stream below starts on a new, empty file.
        reNameTo(fileName, bakFileName);
        OutputStream outs = null;
        try {
            if (fileName.startsWith("smb:")) {
                SmbFile file = new SmbFile(fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                outs = new SmbFileOutputStream(file, true);
            } else {
                outs = new FileOutputStream(fileName, true);
            }
            outs.write(arg.getData());
            // The thumbnail and the record update run only if the file exists after the write;
            // otherwise true is still returned.
            if (checkExist(fileName)) {
                byte[] thumb = generateThumbnail(fileName,
                        wrapExt(FileUtil.getExtension(arg.getFileName()), false));
                updateFileInfo(attachInfo, arg, thumb);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileUtil.close(outs);
            reNameTo(bakFileName, fileName);
            return new MobileBoolean(false);
        } finally {
            try {
                if (outs != null) {
                    outs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new MobileBoolean(true);
    }

    /**
     * 新建文件
     */
    public boolean createNewFile(String filePath) {
        if (filePath.startsWith("smb:")) {
            try {
                SmbFile file = new SmbFile(filePath);
                file.createNewFile();
                return true;
            } catch (Exception e) {
                log.error("新建文件:" + filePath + "失败。");
            }
        }
        FileUtil.createFile(filePath);
        return true;
    }

    @Override
    @SuppressWarnings("resource")
    public MobileString addAttach(AttachAddArgument arg) throws Exception {

        // The point id is the stored file name and the temp folder name, so it is checked before
        // either is used.
        checkFileNamePart(arg.getPointId());
        if (StringUtils.isNotBlank(arg.getFilePath())) {
            // The client sends the path URL-encoded; getFileSubPath decodes the value again when
            // building the target.
            arg.setFilePath(URLDecoder.decode(arg.getFilePath(), "UTF-8"));
        }
        // 文件按照年月存放
        String uri = AttachHelper.getUrl(arg.getRefId(), arg.getPappid(),arg.getProperties()) + DateUtil
                .formatDate(new Date(), "yyyyMM")
                + "/";
        // Target folder is base + yyyyMM + "/" + sub path; e.g. sub path "reports" in May 2024
        // gives ".../202405/reports/".
        String storeFileName = uri + getFileSubPath(arg.getFilePath());

        // The folder is created before the point id is appended, so the id stays the file name and
        // is never made a folder.
        createDir(storeFileName); // 这里执行了createDir(storeFileName)
        storeFileName += arg.getPointId();

        // 临时文件路径
        String path = PathFileHelper.getApplicationWritablePath(arg.getAppId(), true, "upload", arg.getPointId());
        try {

            // Taken inside the try so the finally below always releases it, on both the
            // partial-upload and the failure paths.
            lockObj.lock();

            String tempFile = path + arg.getPackageNumber();
            // A chunk file that already exists is kept, so a resent chunk does not overwrite it.
            // The data comes from the request bytes or, when given, from a temp file copy.
            if (!FileUtil.checkExist(tempFile)) {
                if (StringUtils.isBlank(arg.getTempFilePath())) {
                    FileUtil.writeFile(tempFile, arg.getData());
                } else {
                    FileUtil.copyFile(arg.getTempFilePath(), tempFile);
                }
            }

            // Merging starts only when the file count in the chunk folder equals the package
            // count; e.g. with a count of 3 and chunks 0 and 1 present, the call just returns the
            // id, and the call that writes chunk 2 does the merge.
            if (FileUtil.getFiles(path).length == arg.getPackageCount()) {
                try {
                    if (storeFileName.startsWith("smb:")) {
                        SmbFile file = new SmbFile(storeFileName);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        OutputStream outs = null;
                        try {
                            // Opened in append mode and fed chunks in index order, so the chunks
                            // must be named 0 to count-1.
                            outs = new SmbFileOutputStream(file, true);
                            for (int i = 0; i < arg.getPackageCount(); i++) {
                                java.nio.file.Files.copy(Paths.get(path + i), outs);
                            }
                        } catch (Exception e) {
                            log.warn(e);
                            throw e;
                        } finally {
                            outs.close();
                        }
                    } else {
                        FileOutputStream fos = null;
                        try {
                            // 以追加的方式打开文件
                            fos = new FileOutputStream(storeFileName, true);
                            for (int i = 0; i < arg.getPackageCount(); i++) {
                                java.nio.file.Files.copy(Paths.get(path + i), fos);
                            }
                        } catch (Exception ex) {
                            log.warn(ex);
                            throw ex;
                        } finally {
                            if (fos != null) {
                                fos.close();
                            }
                        }
                    }
                    if (checkExist(storeFileName)) {
                        byte[] thumb;
                        thumb = generateThumbnail(storeFileName,
                                wrapExt(FileUtil.getExtension(arg.getFileName()), false));
                        // The doc row is written only when the file-info insert reports success
                        // and the request asks for it.
                        boolean fileInfoInserted = insertFileInfo(arg, thumb);
                        if (fileInfoInserted && arg.isInsertDoc()) {
                            log.info("开始插入doc表:" + arg.getFileName());
                            insertResDoc(arg);
                        } else
                            log.info("无插入doc表:" + arg.getFileName() + " " + fileInfoInserted + " " + arg.isInsertDoc());
                        //视频处理异步
                        if (FileItem.isvideo(arg.getFileName())) {
                            // The request's AppContext is captured here and set on the worker
                            // thread, so transVideo resolves the same app there. The chunk folder
                            // is kept because transVideo rebuilds the video from it and deletes it
                            // afterwards.
                            AppContext appContext = AppContext.Current();
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    AppContext.setCurrent(appContext);
                                    try {
                                        transVideo(arg);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Non-video uploads are complete, so the chunks are removed at once.
                            FileUtil.deleteDir(path);
                        }
                    } else {
                        // If the merged file cannot be found, the chunks are discarded and no
                        // record is written.
                        FileUtil.deleteDir(path);
                    }
                } catch (Exception e) {
                    // Removes the partly merged file and the chunks, then rethrows; the outer
                    // catch repeats the same cleanup.
                    if (FileUtil.checkExist(storeFileName)) {
                        FileUtil.deleteFile(storeFileName);
                    }
                    FileUtil.deleteDir(path);
                    log.error(e.getMessage(), e);
                    throw e;
                }
            }

            // Returned both when more chunks are awaited and when the merge finished.
            return new MobileString(arg.getPointId());
        } catch (Exception e) {
            // Also catches failures while writing a single chunk, so one bad chunk deletes the
            // whole upload's chunks and any stored file.
            if (FileUtil.checkExist(storeFileName)) {
                FileUtil.deleteFile(storeFileName);
            }
            FileUtil.deleteDir(path);
            log.error(e.getMessage(), e);
            throw e;
        } finally {
            lockObj.unlock();
        }
    }

    /**
     * Rebuilds the uploaded video into a local "temp" file beside the chunks and sets status 1
     * (transcoding per the note below). It then passes the file to VideoService.transMedia and
     * copies every file in the returned folder to base + "media/" + id + "/". Status becomes 2
     * after the copy and -1 after an IOException during it.
     */
    private void transVideo(AttachAddArgument arg) throws IOException {
        String path = PathFileHelper.getApplicationWritablePath(arg.getAppId(), true, "upload", arg.getPointId());
        String tempPath = path + "temp";
        // A "temp" file left by an earlier run is reused rather than rebuilt.
        if (!FileUtil.checkExist(tempPath)) {
            FileUtil.createFile(tempPath);
            FileOutputStream fos = null;
            try {
                // 以追加的方式打开文件
                fos = new FileOutputStream(tempPath, true);
                for (int i = 0; i < arg.getPackageCount(); i++) {
                    java.nio.file.Files.copy(Paths.get(path + i), fos);
                }
            } catch (Exception ex) {
                log.warn(ex);
                throw ex;
            } finally {
                fos.close();
            }
        }

        //更新视频状态转码中
        AttachInfo attachInfo = new AttachInfo();
        attachInfo.setDocId(arg.getPointId());
        attachInfo.setFileStatus(1);
        fileInfoRepository.updateAttachStatus(attachInfo);
        // Looked up from the context on each call, on the executor thread.
        VideoService videoService = ContextManager.find(VideoService.class);
        String resultPath = videoService.transMedia(arg.getPointId(), tempPath);
        // A blank result skips the copy. Status then stays 1, and the chunk folder is left,
        // because its deletion sits in this branch's finally.
        if (StringUtils.isNotBlank(resultPath)) {
            FileOutputStream fosAll = null;
            OutputStream outs = null;
            try {
                File sourceFile = new File(resultPath);
                File[] files = sourceFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    // The media folder is rebuilt for each file; createDir does nothing once it
                    // exists.
                    String mediaPath = AttachHelper.getUrl(arg.getRefId(), arg.getPappid(),arg.getProperties()) + "media/"
                            + arg.getPointId() + "/";
                    createDir(mediaPath);
                    mediaPath += files[i].getName();
                    if (mediaPath.startsWith("smb:")) {
                        SmbFile file = new SmbFile(mediaPath);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        // The previous file's stream is closed before the next one opens, so at
                        // most one per protocol is open; the last one is closed in finally.
                        if (outs != null) {
                            outs.close();
                        }
                        outs = new SmbFileOutputStream(file, true);
                        java.nio.file.Files.copy(Paths.get(files[i].getPath()), outs);
                    } else {
                        if (fosAll != null) {
                            fosAll.close();
                        }
                        fosAll = new FileOutputStream(mediaPath, true);
                        java.nio.file.Files.copy(Paths.get(files[i].getPath()), fosAll);
                    }

                }
                attachInfo.setFileStatus(2);
                fileInfoRepository.updateAttachStatus(attachInfo);
            } catch (IOException e) {
                // Only an IOException during the copy marks the attachment failed (-1); the chunk
                // folder is still deleted in finally.
                attachInfo.setFileStatus(-1);
                fileInfoRepository.updateAttachStatus(attachInfo);
                e.printStackTrace();
            } finally {
                FileUtil.deleteDir(path);
                if (fosAll != null) {
                    fosAll.close();
                }
                if (outs != null) {
                    outs.close();
                }
            }
        }
    }

    /**
     * Writes one chunk without the shared lock, overwriting any earlier copy. When the chunk count
     * is complete, it joins them into the app's temp folder as id.ext and deletes the chunks. It
     * returns "id.ext" even while chunks are still missing.
     */
    public MobileString addTempFile(AttachAddArgument arg) {
        checkFileNamePart(arg.getPointId());
        // The extension also becomes part of the merged file name, so it gets the same separator
        // check as the id.
        checkFileNamePart(FileUtil.getExtension(arg.getFileName()));
        try {
            String path = PathFileHelper.getApplicationWritablePath(arg.getAppId(), true, "upload", arg.getPointId());
            String tempFile = path + arg.getPackageNumber();
            FileUtil.writeFile(tempFile, arg.getData());
            String destPath = PathFileHelper.getApplicationWritablePath(arg.getAppId(), true, "temp");
            String mergedFileName = destPath + arg.getPointId() + "." + FileUtil.getExtension(arg.getFileName());
            if (FileUtil.getFiles(path).length == arg.getPackageCount()) {
                // The callback closes the stream itself after copying chunks in index order; a
                // copy failure is logged and rethrown as AppException.
                FileUtil.writeFile(mergedFileName, out -> {
                    try {
                        for (int i = 0; i < arg.getPackageCount(); i++) {
                            java.nio.file.Files.copy(Paths.get(path + i), out);
                        }
                    } catch (IOException e) {
                        log.error(e.getMessage(), e);
                        throw new AppException(e);
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                log.error(e.getMessage(), e);
                            }
                        }
                    }
                });
                FileUtil.deleteDir(path);
            }
            return new MobileString(arg.getPointId() + "." + FileUtil.getExtension(arg.getFileName()));
        } catch (IOException e) {
            throw new AppException(e);
        }
    }

    /**
     * Queries resource documents by resource id and resource instance id, using a SysResDoc as the
     * filter.
     */
    public List<SysResDoc> getSysResDocInfo(String resId,String resinsId){
        SysResDoc sysResDoc = new SysResDoc();
        sysResDoc.setResId(resId);
        sysResDoc.setResInsId(resinsId);
        return this.fileInfoRepository.getSysResDocById(sysResDoc);
    }

    /**
     * Finds the record for the point id and returns null if there is none. It then resolves the
     * stored file and reads all of it into memory, reporting it as a single package.
     */
    @Override
    public AttachFetchResult loadAttach(AttachFetchArgument arg) {
        String appid;
        if (arg.getPappid() == null) {
            // Without an explicit parent app id, the current app's parent with branch is used to
            // pick the base URL.
            appid = AppHelper.getParentAppIdWithBrh(AppContext.getCurrentAppId());
        } else {
            appid = arg.getPappid();
        }
        String uri = AttachHelper.getUrl(arg.getRefId(), appid, arg.getProperties());
        checkFileNamePart(arg.getPointId());
        AttachInfo attachInfo = getAttachInfo(arg.getPointId());
        if (attachInfo == null) {
            return null;
        }
        if (StringUtils.isEmpty(attachInfo.getCatlog()) || attachInfo.getCatlog().trim().length() != 6) {

        } else {
            uri = uri + attachInfo.getCatlog().trim() + "/";
        }
        // First candidate: base, then the catalog folder, then the record's own sub path, then the
        // id.
        String storeFileName = uri + getFileSubPath(attachInfo.getFullPath()) + arg.getPointId();

        AttachFetchResult result = new AttachFetchResult();
        result.setPointId(arg.getPointId());
        result.setFileName(attachInfo.getDocName());
        result.setPackageCount(1);
        result.setExttype(wrapExt(attachInfo.getExtName(), false));
        // Fallback order: the request's file path (if it differs from the record's), then the same
        // name with the record's extension; if all are missing, an AppException carries the last
        // path tried.
        if (!checkExist(storeFileName)) {
            if (StringUtils.isNotBlank(arg.getFilePath())
                    && !arg.getFilePath().equals(attachInfo.getFullPath())) {
                storeFileName = uri + getFileSubPath(arg.getFilePath()) + arg.getPointId();
            }

            if (!checkExist(storeFileName)) {
                storeFileName += wrapExt(attachInfo.getExtName(), true);// 尝试带后缀名的文件
                if (!checkExist(storeFileName)) {
                    throw new AppException(("附件库无此文件。" + storeFileName));
                }
            }
        }
        // The whole file is buffered, and the reported size is the count of bytes actually read.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            readFile(storeFileName, out);
            result.setData(out.toByteArray());
            result.setFileSize(out.size());
            result.setFullPath(attachInfo.getFullPath());
        } finally {
            FileUtil.close(out);
        }

        return result;
    }

    /**
     * Copies a file into the stream in 20 KB blocks until read returns 0 or -1. A missing SMB file
     * returns with nothing written. A missing local file fails in FileInputStream and surfaces as
     * AppException.
     */
    private void readFile(String fileName, OutputStream out) {
        InputStream is = null;
        try {
            // 支持smb协议
            if (fileName.startsWith("smb:")) {
                SmbFile file = new SmbFile(fileName);
                if (!file.exists()) {
                    return;
                }
                is = file.getInputStream();
            } else {
                is = new FileInputStream(fileName);
            }

            int bufferSize = 20 * 1024;
            byte[] buffer = new byte[bufferSize];
            try {
                int readCount = is.read(buffer, 0, bufferSize);
                while (readCount > 0) {
                    out.write(buffer, 0, readCount);
                    readCount = is.read(buffer, 0, bufferSize);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        } catch (Exception e) {
            throw new AppException(e);
        } finally {
            FileUtil.close(is);
        }
    }

    /**
     * Deletes a file if it is present and logs the name. Every failure is wrapped in AppException,
     * so callers stop at the first file that cannot be removed.
     */
    private void deleteFile(String fileName) {
        try {
            if (fileName.startsWith("smb:")) {
                SmbFile file = new SmbFile(fileName);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                FileUtil.deleteFile(fileName);
            }
            log.info("已删除附件: " + fileName);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    /**
     * Takes a comma-separated id list. A blank list, or ids with no records, return true without
     * touching anything.
     */
    public MobileBoolean deleteAttach(AttachDeleteArgument arg) {
        if (StringUtils.isBlank(arg.getPointid())) {
            return MobileBoolean.TRUE;
        }
        String[] pointIds = arg.getPointid().split(",");
        // Only ids that have records lead to file deletions.
        List<AttachInfo> attachInfos = getAttachInfo(pointIds);

        if (attachInfos == null || attachInfos.size() < 1) {
            return MobileBoolean.TRUE;
        }
        String baseUrl = AttachHelper.getUrl(arg.getRefId(), arg.getPappid(),arg.getProperties());
        // For each record, the file with its extension is preferred and the bare id is the
        // fallback. A delete failure throws before deleteInfo runs, which leaves all records in
        // place.
        for (AttachInfo attachInfo : attachInfos) {
            String pointId = attachInfo.getDocId();
            String uri = baseUrl;
            if (StringUtils.isEmpty(attachInfo.getCatlog())
                    || attachInfo.getCatlog().trim().length() != 6) {

            } else {
                uri = uri + attachInfo.getCatlog().trim() + "/";
            }
            // 优先删除带后缀文件
            String storeFileName = uri + pointId + wrapExt(attachInfo.getExtName(), true);
            if (!checkExist(storeFileName)) {
                storeFileName = uri + pointId;
            }
            deleteFile(storeFileName);
        }
        // Receives every requested id, after all file deletions have succeeded.
        deleteInfo(pointIds);

        return new MobileBoolean(true);
    }

    /**
     * Copies an attachment into the current app's writable "temp" folder and returns the relative
     * path "temp/id.ext", which callers resolve against that folder.
     */
    public MobileString getAttachPath(String pointId) {
        AttachFetchArgument arg = new AttachFetchArgument();
        arg.setPointId(pointId);
        arg.setFetchAll(true);
        // loadAttach reads the full file into memory even when the cached copy is reused below.
        AttachFetchResult result = loadAttach(arg);
        // 使用缓存，如果本地文件存在切文件长度一致，就直接返回。
        String tempFile = "temp" + File.separator + pointId + "." + result.getExttype();
        String filePath = null;
        try {
            filePath = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true) + tempFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = new File(filePath);
        if (file.exists()) {
            // Only the length is compared, so a cached file of equal size is returned without
            // checking its content.
            if (file.length() == result.getFileSize()) {
                return new MobileString(tempFile);
            }
        }
        try {
            String tempPath = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true) + "temp";
            if (!FileUtil.checkDirExist(tempPath)) {
                FileUtil.createDirectory(tempPath);
            }
            FileUtil.writeFile(file, result.getData());
        } catch (IOException e) {
            throw new AppException(e);
        }
        return new MobileString(tempFile);
    }

    /**
     * Returns null for non-image extensions. Otherwise it reads the whole file into memory and
     * scales it to ThumbnailWidth by ThumbnailHeight, wrapping any read or scaling error in
     * AppException.
     */
    @Override
    public byte[] generateThumbnail(String fileName, String extType) {
        if (!SysAttach.isImage(extType)) {
            return null;
        }

        byte[] fileBytes = null;
        if (fileName.startsWith("smb:")) {
            InputStream is = null;
            try {
                SmbFile file = new SmbFile(fileName);
                if (file.exists()) {
                    long fileLength = file.length();
                    // The SMB length is cast to int, so the buffer is sized for files below 2 GB.
                    fileBytes = new byte[(int) fileLength];
                    is = file.getInputStream();
                    // readNBytes keeps reading until the buffer is full or the stream ends, unlike
                    // a single read call.
                    is.readNBytes(fileBytes, 0, fileBytes.length);// 读到字节数组中
                }
            } catch (Exception e) {
                throw new AppException(e);
            } finally {
                FileUtil.close(is);
            }
        } else {
            try {
                fileBytes = java.nio.file.Files.readAllBytes(Paths.get(fileName));
            } catch (IOException e) {
                throw new AppException(e);
            }
        }
        try {
            return generateImageThumbnail(fileBytes, ThumbnailWidth, ThumbnailHeight);
        } catch (IOException e) {
            throw new AppException(e);
        }
    }

    /**
     * Moves a file to a new name and returns that name. The destination is deleted first so an old
     * file there cannot block the move. An SMB source is moved only if it exists, and the boolean
     * result of the local renameTo is not checked.
     */
    protected String reNameTo(String srcFileName, String descFileName) {
        deleteFile(descFileName);
        if (srcFileName.startsWith("smb:")) {
            try {
                SmbFile file = new SmbFile(srcFileName);
                if (file.exists()) {
                    file.renameTo(new SmbFile(descFileName));
                }
            } catch (Exception e) {
                throw new AppException(e);
            }
        } else {
            try {
                File file = new File(srcFileName);
                file.renameTo(new File(descFileName));
            } catch (Exception e) {
                throw new AppException(e);
            }

        }

        return descFileName;
    }

    /**
     * Creates the folder and any missing parents when it is absent, and returns true. An SMB
     * failure becomes AppException.
     */
    private boolean createDir(String filePath) {
        if (filePath.startsWith("smb:")) {
            try {
                SmbFile file = new SmbFile(filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (Exception e) {
                throw new AppException(e);
            }
        } else {
            if (!FileUtil.checkExist(filePath)) {
                // Create a directory.
                FileUtil.createDirectory(filePath);
            }
        }
        return true;
    }

    /**
     * An SMB error is logged and reported as false, so callers treat an unreachable share the same
     * as a missing file.
     */
    private boolean checkExist(String fileName) {
        // 如果有smb协议
        if (fileName.startsWith("smb:")) {
            try {
                SmbFile file = new SmbFile(fileName);
                return file.exists();
            } catch (Exception e) {
                log.error("检查文件是否存在出错", e);
                return false;
            }
        }
        // 否则按本地文件处理
        return FileUtil.checkExist(fileName);
    }

    /**
     * Turns a stored or requested path into a relative folder ending in "/", or "" when blank. Any
     * ".." segment split on either slash is rejected. E.g. "%2Freports%2F2024" decodes to
     * "/reports/2024", loses the leading slash and becomes "reports/2024/".
     */
    protected String getFileSubPath(String path) {
        if (StringUtils.isNotBlank(path)) {
            String subPath = null;
            try {
                subPath = URLDecoder.decode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                subPath = path;
            }
            for (String segment : subPath.split("[/\\\\]")) {
                if ("..".equals(segment)) {
                    throw new AppException("非法的附件路径:" + path);
                }
            }
            if (subPath.startsWith("/")) {
                subPath = subPath.substring(1);
            }
            if (!subPath.endsWith("/")) {
                subPath += "/";
            }
            return subPath;
        }
        return "";
    }

    /**
     * Null passes, and so does "a..b"; only names containing "/" or "\", or exactly "..", are
     * rejected.
     */
    private static void checkFileNamePart(String name) {
        if (name != null && (name.contains("/") || name.contains("\\") || "..".equals(name))) {
            throw new AppException("非法的附件名称:" + name);
        }
    }
}
