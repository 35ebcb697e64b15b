/*
 * Stores attachments in the database through attachRepository, either as one header row holding
 * the whole body or as a header row plus ordered chunk rows when the upload arrives in several
 * packages. addAttach writes each incoming package to a per-attachment upload directory and counts
 * arrivals in fileSizeMap. When the count reaches the package total it merges the packages into
 * one file to build a thumbnail, inserts the header row and removes the temporary files, and each
 * package is also inserted as a chunk row. loadAttach and getAttachPath read back either the
 * header body or the chunks and put them back together, the latter into a temp file guarded by a
 * static lock.
 */
package cn.fenrovex.agp.module.doc.attach;

import cn.fenrovex.agp.module.doc.attach.dao.IFileInfoRepository;
import cn.fenrovex.agp.module.doc.attach.dao.ISysAttachRepository;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.app.SysException;
import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.core.db.transaction.DataSourceTransactionScope;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.model.doc.AttachAddArgument;
import cn.fenrovex.agp.service.model.doc.AttachDeleteArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchResult;
import cn.fenrovex.agp.service.model.doc.AttachInfo;
import cn.fenrovex.agp.service.model.doc.AttachUpdateArgument;
import cn.fenrovex.agp.service.model.doc.SysAttach;
import cn.fenrovex.agp.service.model.doc.SysAttachChunk;
import cn.fenrovex.agp.service.model.doc.SysResDoc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
* 数据库存储附件提供者
*/
@Component("db_attach")
@Scope("prototype")
public class DbAttachProvider extends AttachProvider {

    /**
     * Keyed by pointId, this holds the running tally of one multi-package upload until its last
     * package arrives, when the entry is removed. Because the bean has prototype scope, the map is
     * only shared by calls made on the same instance.
     */
    private Map<String, TempFileInfo> fileSizeMap = new ConcurrentHashMap<>();

    /**
     * Guards only the temp-file check and write in getAttachPath; addAttach relies on its
     * synchronized modifier instead, which locks per instance.
     */
    private static Lock lock = new ReentrantLock();

    /**
     * Tally for one multi-package upload: num counts received packages and fileSize sums their
     * declared sizes. For three packages of 1000, 1000 and 500 bytes, num ends at 3 and fileSize
     * at 2500, which becomes the stored file size.
     */
    class TempFileInfo {
        int fileSize;
        int num;

        public int getFileSize()
        {
            return fileSize;
        }

        public int getNum()
        {
            return num;
        }

        public void setFileSize(int fileSize)
        {
            this.fileSize = fileSize;
        }

        public void setNum(int num)
        {
            this.num = num;
        }

        public void plus()
        {
            this.num++;
        }

        public void addSize(int newFileSize)
        {
            this.fileSize += newFileSize;
        }
    }

    @Autowired
    IFileInfoRepository fileInfoRepository;

    @Autowired
    ISysAttachRepository attachRepository;

    @Override
    protected IFileInfoRepository getFileInfoRepository(){
        return fileInfoRepository;
    }

    /**
     * 根据附件ID获取附件信息
     */
    @Override
    public AttachInfo getAttachInfo(String pointId) {
        // Copies only the metadata and thumbnail of the header row, not its body, and returns null
        // when no row exists for the id.
        AttachInfo info;
        SysAttach attach = attachRepository.getAttachInfoById(pointId);
        if (attach != null) {
            info = new AttachInfo();
            info.setDocName(attach.getFileName());
            info.setDocId(attach.getPointId());
            info.setDocSize(attach.getFileSize());
            info.setExtName(attach.getExttype());
            info.setThumbnail(attach.getThumbnail());
            return info;
        }
        return null;
    }

    public List<SysResDoc> getSysResDocInfo(String resId, String resinsId) {
        return null;
    }

    /**
     * 获取附件, 支持只加载附件元数据，动态加载
     */
    @Override
    public AttachFetchResult loadAttach(AttachFetchArgument arg) {
        // Metadata-only requests skip the body entirely and are shaped by the inherited
        // generateOnlyAttachInfoResult; a missing attachment yields null.
        if (arg.isOnlyInfo()) {
            AttachInfo attachInfo = getAttachInfo(arg.getPointId());
            if (attachInfo == null) {
                return null;
            }
            return this.generateOnlyAttachInfoResult(arg, attachInfo);
        }
        AttachFetchResult result = new AttachFetchResult();
        result.setPointId(arg.getPointId());
        result.setPackageNumber(arg.getPackageNumber());

        // Package number -1 or fetchAll reads the header row; for a single-package upload its body
        // is already the whole file.
        if (arg.getPackageNumber() == -1 || arg.isFetchAll()) {
            SysAttach attachInfo = attachRepository.getAttachInfoById(arg.getPointId());
            if (attachInfo == null) {
                return null;
            }

            result.setFileName(attachInfo.getFileName());
            result.setFileSize(attachInfo.getFileSize());
            result.setExttype(attachInfo.getExttype());
            result.setData(attachInfo.getFileBody());
            result.setPackageCount(attachInfo.getChunks());

            // For a chunked attachment the header body is replaced by a buffer of the stored size,
            // and the chunks are copied back to back in the order the repository returns them.
            // Chunks of 1000, 1000 and 500 bytes land at offsets 0, 1000 and 2000; a chunk that
            // converts to null is skipped without moving the offset.
            if (arg.isFetchAll() && result.getPackageCount() > 1) {
                result.setData(new byte[result.getFileSize()]);
                List<Object> list = attachRepository.getAttachChunkData(arg.getPointId());
                int length = 0;
                for(Object obj :list) {
                    byte[] b = DbHelper.bolbToBytes(obj);
                    if (b != null) {
                        CollectionUtil.arraycopy(b, 0, result.getData(), length, b.length);
                        length += b.length;
                    }
                }
            }
        } else {
            // Any other package number returns just that one chunk's bytes; file name, size and
            // type are left unset in this case.
            Object obj = attachRepository.getAttachChunkDataByOrder(arg.getPointId(), arg.getPackageNumber());
            result.setData(DbHelper.bolbToBytes(obj));
        }
        return result;
    }

    /**
     * 加载附件的缩略图信息
     */
    @Override
    public SysAttach loadAttachThumbnail(String pointId) {
        // Returns the whole header row, so for single-package uploads the body comes along with
        // the thumbnail.
        return  attachRepository.getAttachInfoById(pointId);
    }

    /**
     * Synchronized on the instance so the check-then-put on fileSizeMap and the arrival counting
     * are not interleaved between calls on this instance.
     */
    @Override
    public synchronized MobileString addAttach(AttachAddArgument arg) throws Exception {
        // pointId becomes a directory and file name below, so dot segments and names with
        // separators are rejected before any path is built; null passes this check.
        if (!isSinglePathName(arg.getPointId())) {
            throw new IllegalArgumentException("Invalid pointId: " + arg.getPointId());
        }
        // All repository inserts share this transaction scope, and commit is reached only when
        // every step before it succeeds.
        try(DataSourceTransactionScope scope = new DataSourceTransactionScope()) {
            String path, fileName;
            byte[] bytes = null;
            boolean isEnd = false;
            // Any leading dots of the extension are trimmed, so both ".pdf" and "pdf" are stored
            // as "pdf".
            String extType = FileUtil.getExtension(arg.getFileName());
            if (!StringUtils.isEmpty(extType))
            {
                extType = StringUtils.trimStart(extType, '.');
            }


            // 分包上传：各分包先写入临时目录，全部到达后合并并生成缩略图
            if (arg.getPackageCount() > 1) {
                if (fileSizeMap.get(arg.getPointId()) == null) {
                    fileSizeMap.put(arg.getPointId(), new TempFileInfo());
                }
                TempFileInfo info = fileSizeMap.get(arg.getPointId());
                info.plus();
                info.addSize(arg.getFileSize());

                path = null;
                try {
                    path = PathFileHelper.getApplicationWritablePath(arg.getAppId(), true, "upload", arg.getPointId());
                } catch (IOException e) {
                    throw new AppException(e);
                }

                // Each package file is named by appending its package number to the upload path.
                // CREATE_NEW makes a repeated package number fail with an IOException, wrapped in
                // AppException, instead of overwriting.
                fileName = path + arg.getPackageNumber();
                try {
                    Files.write(Paths.get(fileName), arg.getData(), StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
                } catch (IOException e) {
                    throw new AppException(e);
                }

                // Completion is decided by how many packages have arrived, not by which numbers:
                // with a count of 3, whichever call is third triggers the merge.
                if (info.getNum() == arg.getPackageCount()) {
                    fileName = path + arg.getPointId();
                    if (!FileUtil.checkExist(fileName)) {
                        FileUtil.createFile(fileName);
                    }
                    // The merged file serves only to generate the thumbnail and is deleted
                    // afterwards; the stored content is the chunk rows, and the header's size is
                    // the summed tally.
                    FileUtil.combineFile(path, arg.getPackageCount(), fileName);
                    if (FileUtil.checkExist(fileName)) {
                        bytes = generateThumbnail(fileName, extType);
                        FileUtil.deleteFile(fileName);
                    }
                    FileUtil.deleteDir(path);
                    fileSizeMap.remove(arg.getPointId());
                    SysAttach attach = new SysAttach();
                    attach.setPointId(arg.getPointId());
                    attach.setFileName(arg.getFileName());
                    attach.setFileSize(info.getFileSize());
                    attach.setExttype(extType);
                    attach.setChunks(arg.getPackageCount());
                    attach.setThumbnail(bytes);
                    attachRepository.insertAttachInfo(attach);
                    isEnd = true;
                }

                // A chunk row is inserted for every package, including the last one, which is
                // inserted after its header row.
                SysAttachChunk chunk = new SysAttachChunk();
                chunk.setChunkId(GeneralUtil.UUID());
                chunk.setPointId(arg.getPointId());
                chunk.setFileBody(arg.getData());
                chunk.setChunkOrder(arg.getPackageNumber());
                attachRepository.insertAttachChunk(chunk);
            } else {
                // A single package is stored whole in the header row's body, with chunks set to
                // the argument's package count.
                path = null;
                fileName = null;
                try {
                    path = PathFileHelper.getApplicationWritablePath(arg.getAppId(), true, "upload", arg.getPointId());
                    fileName = path + arg.getPointId();
                    Files.write(Paths.get(fileName), arg.getData(), StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The thumbnail is built from the temp copy, after which the upload directory is
                // removed.
                bytes = generateThumbnail(fileName, extType);
                FileUtil.deleteDir(path);

                SysAttach attach = new SysAttach();
                attach.setPointId(arg.getPointId());
                attach.setFileName(arg.getFileName());
                attach.setFileSize(arg.getFileSize());
                attach.setFileBody(arg.getData());
                attach.setExttype(extType);
                attach.setThumbnail(bytes);
                attach.setChunks(arg.getPackageCount());
                attachRepository.insertAttachInfo(attach);
                isEnd = true;
            }

            // Once the upload is complete, file info is inserted unless the source is "ctl" or a
            // resource document is requested; the two insert paths never both run.
            if (!"ctl".equals(arg.getSource()) && isEnd && !arg.isInsertDoc()) {
                insertFileInfo(arg, bytes);
            }

            //当附件添加完毕时，若设置为插入附件资源信息表，则需执行插入操作
            if (arg.isInsertDoc() && isEnd) {
                this.insertResDoc(arg);
            }

            scope.commit();
        }

        // The pointId is returned for intermediate packages as well as for the completing one.
        return new MobileString(arg.getPointId());
    }

    /**
     * 通过文件名获取文件ID
     */
    @Override
    public String getIDByFileName(String fileName) {
        return attachRepository.getIDByFileName(fileName);
    }

    /**
     * Replaces only the body and size of the header row; no chunk rows are touched and the
     * thumbnail is not regenerated here.
     */
    public MobileBoolean updateAttach(AttachUpdateArgument arg) throws Exception {
        SysAttach attach = new SysAttach();
        attach.setPointId(arg.getPointId());
        attach.setFileBody(arg.getData());
        attach.setFileSize(arg.getFileSize());
        attachRepository.updateAttachInfo(attach);
        return new MobileBoolean(true);
    }

    public MobileBoolean deleteAttach(AttachDeleteArgument arg) throws Exception {
        // pointid is a comma-separated list; for each id the chunk rows are deleted before the
        // header row, then the helpers get the raw string and the split array respectively.
        String[] ids = arg.getPointid().split(",");
        for (String id : ids) {
            attachRepository.deleteAttachChunk(id);
            attachRepository.deleteAttach(id);
        }

        deleteOtherInfo(arg.getPointid());
        deleteInfo(ids);
        return new MobileBoolean(true);
    }

    public MobileString getAttachPath(String pointId) {
        // Materialises the attachment as a temp file under the application's writable path and
        // returns its relative path, or null for an invalid name, a missing row or a failed write.
        if (!isSinglePathName(pointId)) {
            return null;
        }
        AttachFetchResult result = null;
        SysAttach attach = attachRepository.getAttachInfoById(pointId);
        if (attach != null) {
            result = new AttachFetchResult();
            result.setFileSize(attach.getFileSize());
            result.setExttype(attach.getExttype());
            result.setData(attach.getFileBody());
            result.setPackageCount(attach.getChunks());
        }
        if (result == null) {
            return null;
        } else {
            // For pointId "a1" with type "png" this gives "temp" + separator + "a1.png".
            String tempFile = "temp" + File.separator + pointId + '.' + result.getExttype();
            String filePath = null;
            try {
                filePath = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true) + tempFile;
            } catch (IOException e) {
                log.warn(e);
            }
            File file = new File(filePath);
            // A temp file already present with the stored length is reused without being
            // rewritten. Otherwise it is rewritten from the start, because the stream is opened
            // with append set to false.
            lock.lock();
            // Reuse is judged by byte length against the stored size alone, not by content.
            if (file.exists() && file.length() == result.getFileSize()) {
                lock.unlock();
                return new MobileString(tempFile);
            } else {
                try (FileOutputStream fileOutputStream = new FileOutputStream(file, false)) {
                    // The lock is taken before the check and is released in finally. One
                    // static lock is shared by all instances of this prototype bean, serialising
                    // the writes.
                    if (result.getPackageCount() > 1) {
                        result.setData(new byte[result.getFileSize()]);
                        // Chunks are streamed straight to the file in the order the repository
                        // returns them.
                        List<Object> list = attachRepository.getAttachChunkData(pointId);
                        for (Object obj : list) {
                            // Chunk data is converted through DbHelper.bolbToBytes, as in
                            // loadAttach.
                            byte[] bts = DbHelper.bolbToBytes(obj);
                            if (bts != null) {
                                fileOutputStream.write(bts, 0, bts.length);
                            }
                        }
                    } else {
                        // A single-package attachment writes the header row's body as is.
                        fileOutputStream.write(result.getData(), 0, result.getData().length);
                    }
                    fileOutputStream.flush();
                } catch (Exception e) {
                    // A failed write removes the partial file and returns null.
                    log.error(e);
                    file.delete();
                    return null;
                } finally {
                    lock.unlock();
                }
                return new MobileString(tempFile);
            }
        }
    }


    public MobileString addTempFile(AttachAddArgument arg) {
        // Temp files are not supported by this provider; every call throws.
        throw SysException.unsupportedProvd();
    }

    /**
     * Returns false for "." and "..", and for any name containing '/', '\\' or a NUL character, so
     * "a/b" fails and "abc" passes; null returns true.
     */
    private static boolean isSinglePathName(String name) {
        if (name == null) {
            return true;
        }
        if (".".equals(name) || "..".equals(name)) {
            return false;
        }
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }
}
