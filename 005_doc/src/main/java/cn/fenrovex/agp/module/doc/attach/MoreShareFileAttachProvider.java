/*
 * Stores, reads, replaces and deletes attachment files on several SMB shares reached as guest,
 * while the base provider keeps the file-info records. Every public entry point first calls init,
 * which fills class-wide static settings (server count, server-name-to-host map, preferred server)
 * once and keeps them for all later instances. Uploads arrive as numbered chunks saved in a local
 * upload folder. When all chunks are present they are joined onto one remote file under
 * host/parentAppId/yyyyMM/, and the record stores the server name in place of the host in its
 * physical address. Reads, updates and deletes split that address at the first slash and swap the
 * name back to its mapped host.
 */
package cn.fenrovex.agp.module.doc.attach;

import cn.fenrovex.agp.module.doc.attach.dao.IFileInfoRepository;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.service.core.util.AttachHelper;
import cn.fenrovex.agp.service.model.doc.AttachAddArgument;
import cn.fenrovex.agp.service.model.doc.AttachDeleteArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchResult;
import cn.fenrovex.agp.service.model.doc.AttachInfo;
import cn.fenrovex.agp.service.model.doc.AttachUpdateArgument;
import cn.fenrovex.agp.service.model.doc.SysResDoc;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * smb 访问远程共享文件服务
 * 配置属性：shareFileServer_count（服务器数量）、priority_server_name（优先使用的服务器名称）、
 * shareFileServer1 ~ shareFileServerN（各服务器地址）
 */
@Component("share_file_attach")
@Scope("prototype")
public class MoreShareFileAttachProvider extends AttachProvider {

    /**
     * Static, so this one lock serialises chunk saving and merging in addAttach across every
     * prototype instance of the provider.
     */
    private static final Lock lockObj = new ReentrantLock();

    /**
     * 当前远程共享文件服务器总量
     */
    private static Integer shareFileCount;
    /**
     * 配置的服务器名称与ip地址的映射关系
     */
    private static Map<String, String> nameToIpMap;
    /**
     * 优先使用的文件服务器名称
     */
    private static String priorityServerName;
    /**
     * 当前使用的文件服务器名称
     */
    private String currentServerName;
    /**
     * Set by getUrl as serverName/appId/; addAttach appends the month folder and stores the result
     * as the record's physical address.
     */
    private String currentFileServerUrl;
    /**
     * 剩余空间可用大小
     */
    private static long spareSpace = 1024 * 1024 * 1024;

    @Autowired
    IFileInfoRepository fileInfoRepository;

    /**
     * Hands the injected repository to the base class, which uses it for the record lookups and
     * updates called below.
     */
    @Override
    protected IFileInfoRepository getFileInfoRepository() {
        return this.fileInfoRepository;
    }

    /**
     * 初始化（从配置意文件中得到数据，配置文件可能是动态修改的）
     *
     * @param properties
     */
    private void init(Map<String, String> properties) {
        // Each static field is filled only while it is still null, so values come from the first
        // properties map seen; later calls with different properties leave them unchanged.
        if (shareFileCount == null) {
            shareFileCount = Convert.toInt(getProperty(properties, "shareFileServer_count"));
        }

        if (nameToIpMap == null) {
            nameToIpMap = new HashMap<String, String>();
            // With shareFileServer_count 3 the map gets the keys shareFileServer1,
            // shareFileServer2 and shareFileServer3, each mapped to its configured host.
            for (int i = 1; i <= shareFileCount; i++) {
                nameToIpMap.put("shareFileServer" + i, getProperty(properties, "shareFileServer" + i));
            }
        }

        if (priorityServerName == null) {
            priorityServerName = getProperty(properties, "priority_server_name");
        }

    }

    protected String getUrl() {
        // Returns the smb root of a server with enough free space plus the parent app id, or null
        // when none qualifies.
        String srcUrl = getRealServerUrl(priorityServerName);
        if (srcUrl == null) {
            log.error("无可用文件服务！或磁盘已满！");
        } else {
            String appId = SysAppCfg.getParentAppId(AppContext.getCurrentAppId());
            String url = srcUrl + appId + "/";
            // Stores the server name rather than the host, so saved addresses are resolved through
            // nameToIpMap each time they are read.
            currentFileServerUrl = currentServerName + "/"   + appId + "/";
            return url;
        }
        return null;
    }

    /**
     * 根据文件服务器名称，获取服务的url（验证服务器是否可以访问）,如果当前服务可用，
     * 则将当前服务器名称记录到currentServerName属性，如果当前不可用，
     * 则从配置的文件服务器中取一个可用的，将其设为优先使用的服务器，
     * 同时将可用的文件服务器名称记录到currentServerName属性
     *
     * @param shareFileServerName
     * @return
     */
    public String getRealServerUrl(String shareFileServerName) {

        // A server qualifies only if its reported free space exceeds spareSpace, 1024*1024*1024 =
        // 1073741824 bytes; any error, such as an unreachable host, is printed and counts as not
        // qualifying.
        String url = "smb://guest:@" + nameToIpMap.get(shareFileServerName) + "/";
        try {
            SmbFile file = new SmbFile(url);
            if (file!= null && file.getDiskFreeSpace() > spareSpace) {
                currentServerName = shareFileServerName;
                return url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //默认服务不可用自动查找可用服务
        for (int i = 1; i <= shareFileCount; i++) {
            try {
                url = "smb://guest:@" + nameToIpMap.get("shareFileServer" + i) + "/";
                SmbFile file = new SmbFile(url);
                if (file != null && file.getDiskFreeSpace() > spareSpace) {
                    priorityServerName = "shareFileServer" + i;
                    currentServerName = "shareFileServer" + i;
                    return url;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Replaces an attachment's content: the current file is moved to pointId_bak, the new data is
     * written to a fresh file and the record is updated with a new thumbnail. Returns null when no
     * record exists.
     */
    public MobileBoolean updateAttach(AttachUpdateArgument arg) {
        this.init(arg.getProperties());
        String fileName = null;
        String bakFileName = null;
        AttachInfo attachInfo = getAttachInfo(arg.getPointId());
        if (attachInfo == null)
            return null;
        String phyPath = attachInfo.getPhyAddress();
        // The address has the form serverName/appId/yyyyMM/; the text before the first slash is
        // swapped for its host, so shareFileServer2/a1/yyyyMM/ becomes host2/a1/yyyyMM/ when
        // shareFileServer2 maps to host2.
        String serverName = phyPath.substring(0,phyPath.indexOf("/"));
        String uri = phyPath.replace(serverName, nameToIpMap.get(serverName));
        fileName = "smb://guest:@" + uri + arg.getPointId();
        bakFileName = "smb://guest:@" + uri + arg.getPointId() + "_bak";
        OutputStream outs = null;
        try {

            // The rename must come first, because the stream below opens in append mode and would
            // otherwise add the new bytes after the old content.
            reNameTo(fileName, bakFileName);

        } catch (Exception e) {
            throw new AppException(e);
        }
        try {
            SmbFile file = new SmbFile(fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            outs = new SmbFileOutputStream(file, true);
            outs.write(arg.getData());
            // The record is updated only when the written file is then found on the share.
            if (checkExist(fileName)) {
                byte[] thumb = generateThumbnail(fileName, wrapExt(FileUtil.getExtension(arg.getFileName()),false));
                updateFileInfo(attachInfo, arg, thumb);
            }

        } catch (Exception e) {
            // On failure the backup is renamed back over the partial file (reNameTo deletes the
            // target first) and false is returned; after success the _bak copy stays on the share.
            e.printStackTrace();
            FileUtil.close(outs);
            try {
                reNameTo(bakFileName, fileName);
            } catch (IOException ex) {
                throw new AppException(ex);
            }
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
     * Returns false and logs when creation fails; it does not check for an existing file first.
     */
    public boolean createNewFile(String filePath){
        try {
            SmbFile file = new SmbFile(filePath);
            file.createNewFile();
            return true;
        }catch (Exception e){
            log.error("新建文件:"+filePath+"失败。");

        }
        return false;
    }

    /**
     * 上传文件时直接上传到远程服务器最后合并
     */
    @Override
    public MobileString addAttach(AttachAddArgument arg) throws Exception {
        this.init(arg.getProperties());
        // Both values are joined into local and remote paths, so each must be a single path
        // element.
        checkPathName(arg.getPointId());
        checkPathName(String.valueOf(arg.getPackageNumber()));
        // 创建日期文件夹
        String dateDir = DateUtil.formatDate(new Date(), "yyyyMM") + "/";
        // The month folder is created on the chosen server before any chunk is saved.
        String uri = this.getUrl() + dateDir; // 保存文件在远程服务器的url
        arg.setPhyadoress(currentFileServerUrl + dateDir);
        this.createDir(uri);
        String fileName = null;
        fileName = uri + arg.getPointId(); // 保存文件真实名；
        String path = PathFileHelper.getApplicationWritablePath(arg.getAppId(), true, new String[]{"upload", arg.getPointId()});
        {
            try {
                lockObj.lock();
                // Each chunk is stored under its packageNumber, so chunks may arrive in any order.
                // Merging starts only when the folder holds packageCount files; with packageCount
                // 3, the call that saves the last of chunks 0, 1 and 2 triggers it.
                String tempFile = path + arg.getPackageNumber();
                FileUtil.writeFile(tempFile, arg.getData());
                if (FileUtil.getFiles(path).length == arg.getPackageCount()) {
                    try {
                        SmbFile file = new SmbFile(fileName);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        OutputStream outs = null;
                        try {
                            outs = new SmbFileOutputStream(file, true);
                            // Chunks are appended in ascending order 0..packageCount-1, so
                            // numbering must start at zero and be contiguous.
                            for (int i = 0; i < arg.getPackageCount(); i++) {

                                Files.copy(Paths.get(path + i), outs);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        } finally {
                            outs.close();
                        }
                        // The record, and the resource document when isInsertDoc is set, are
                        // written only after the merged file is seen on the share; the local chunk
                        // folder is removed whether this succeeds or not.
                        if (checkExist(fileName)) {
                            byte[] thumb = generateThumbnail(fileName, wrapExt(FileUtil.getExtension(arg.getFileName()),false));
                            insertFileInfo(arg, thumb);
                            if(arg.isInsertDoc())
                            {
                                insertResDoc(arg);
                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        FileUtil.deleteDir(path);
                    }
                }

                return new MobileString(arg.getPointId());
            } catch (Exception e) {
                // Any failure tries to remove fileName, drops the local chunks and rethrows, so
                // every chunk has to be sent again.
                if (FileUtil.checkExist(fileName)) {
                    FileUtil.deleteFile(fileName);
                }
                FileUtil.deleteDir(path);
                throw e;
            } finally {
                lockObj.unlock();
            }
        }
    }
    /**
     * Uses the same chunk scheme as addAttach, but joins the chunks into a local file in the app's
     * temp folder, with no lock and no database record. The merged name is returned after every
     * chunk, even before merging, and null is returned after a printed IOException.
     */
    public MobileString addTempFile(AttachAddArgument arg)
    {
        this.init(arg.getProperties());
        try {
            checkPathName(arg.getPointId());
            checkPathName(String.valueOf(arg.getPackageNumber()));
            // The combined temp name is checked too, since it becomes a file name in the temp
            // folder.
            checkPathName(arg.getPointId() + FileUtil.getExtension(arg.getFileName()));
            String  path = PathFileHelper.getApplicationWritablePath(arg.getAppId(), true, new String[]{"upload", arg.getPointId()});
            String tempFile = path + arg.getPackageNumber();
            FileUtil.writeFile(tempFile, arg.getData());
            String destPath = PathFileHelper.getApplicationWritablePath(arg.getAppId(), true, new String[]{"temp"});
            String mergedFileName = destPath + arg.getPointId() + FileUtil.getExtension(arg.getFileName());
            if (FileUtil.getFiles(path).length == arg.getPackageCount()) {
                FileUtil.writeFile(mergedFileName, out->{
                    try {
                        for (int i = 0; i < arg.getPackageCount(); i++) {
                            Files.copy(Paths.get(path + i), out);
                        }
                    } catch (IOException e) {
                        log.error(e.getMessage(),e);
                        throw new AppException(e);
                    }
                    finally {
                        if(out!=null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                log.error(e.getMessage(),e);
                            }
                        }
                    }
                });
                FileUtil.deleteDir(path);
            }
            return new MobileString(arg.getPointId() + FileUtil.getExtension(arg.getFileName()));
        }catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 校验文件名只作为目录下的单个名称使用
     *
     * @param name
     */
    private static void checkPathName(String name) {
        // Null passes; slash, backslash, "." and ".." are rejected so the name stays a single
        // entry inside its folder.
        if (name == null) {
            return;
        }
        if (name.contains("/") || name.contains("\\") || name.equals(".") || name.equals("..")) {
            throw new IllegalArgumentException("非法的文件名称：" + name);
        }
    }

    public List<SysResDoc> getSysResDocInfo(String resId, String resinsId) {
        return null;
    }

    /**
     * 实现存放在远程服务器上的文件，读取到本地操作和读取文件数据
     */
    @Override
    public AttachFetchResult loadAttach(AttachFetchArgument arg) {
        // Reads the whole remote file into memory and returns it as one package. Returns null when
        // no record exists.
        this.init(arg.getProperties());
        AttachInfo attachInfo = getAttachInfo(arg.getPointId());
        if (attachInfo == null)
            return null;
        String phyPath = attachInfo.getPhyAddress();
        String docName = attachInfo.getDocName();
        String extName = attachInfo.getExtName();
        String serverName = phyPath.substring(0,phyPath.indexOf("/"));
        String uri = "smb://guest:@" + phyPath.replace(serverName, nameToIpMap.get(serverName));
        String fileName = uri + arg.getPointId();
        //获取文件信息
        AttachFetchResult result = new AttachFetchResult();
        result.setPointId(arg.getPointId());
        result.setFileName(docName);
        result.setPackageCount(1);
        result.setExttype(wrapExt(extName,false));
        // The file is looked up first as the bare pointId, then as pointId plus wrapExt(extName,
        // true); if both are missing a RuntimeException is thrown.
        if (!checkExist(fileName)) {
            fileName+=wrapExt(extName,true);
            if (!checkExist(fileName)){
                throw new RuntimeException("没有在附件库中找到此文件。");
            }

        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        this.readFile(fileName, out);
        result.setData(out.toByteArray());
        return result;
    }

    /**
     * 读取远程文件到输出流
     *
     * @param fileName
     *            远程文件地址
     * @param out
     *            要写入的输出流
     */
    private void readFile(String fileName, OutputStream out) {
        // Copies in blocks of 5*4096 = 20480 bytes until read returns zero or less, then closes
        // the input stream in finally. A missing file returns silently and leaves out empty, and
        // any error is wrapped in AppException.
        try {
            InputStream is = null;
            SmbFile file = new SmbFile(fileName);
            if (!file.exists()) {
                return;
            }
            is = file.getInputStream();
            // 读取文件
            int bufferSize = 5 * 4096;
            byte[] buffer = new byte[bufferSize];
            try {

                for (int readCount = is.read(buffer, 0, bufferSize); readCount > 0; readCount = is.read(buffer, 0,
                        bufferSize)) {
                    out.write(buffer, 0, readCount);
                }

            } catch (Exception e1) {
                e1.printStackTrace();
                throw e1;
            } finally {
                is.close();
            }
        } catch (Exception e2) {
            log.error("读取文件失败" );
            throw new AppException(e2);
        }
    }

    /**
     * Errors are logged and rethrown to the caller.
     */
    private void deleteFile(String fileName) throws MalformedURLException, SmbException {
        try {
            SmbFile file = new SmbFile(fileName);
            file.delete();
        } catch (Exception e) {
            log.error("删除文件失败");
            throw e;
        }
    }

    /**
     * Returns false only when no record exists. If neither file name exists on the share it
     * returns true without touching the records; otherwise it deletes the file first, then related
     * data through deleteOtherInfo, then the record itself.
     */
    public MobileBoolean deleteAttach(AttachDeleteArgument arg)throws Exception  {
        this.init(arg.getProperties());
        AttachInfo attachInfo = this.getAttachInfo(arg.getPointid());
        if (attachInfo == null) {
            return new MobileBoolean(false);
        }
        String phyPath = attachInfo.getPhyAddress();
        String   extName = attachInfo.getExtName();
        String serverName = phyPath.substring(0,phyPath.indexOf("/"));
        String uri = "smb://guest:@" + phyPath.replace(serverName, nameToIpMap.get(serverName));
        String fileName = uri + arg.getPointid();

        if (!checkExist(fileName)) {
            fileName +=wrapExt(extName,true);
            if(!checkExist(fileName))
            {
                return new MobileBoolean(true);
            }
        }
        this.deleteFile(fileName);
        deleteOtherInfo(arg.getPointid());
        this.deleteInfo(new String[]{arg.getPointid()});
        return new MobileBoolean(true);
    }

    /**
     * Loads the attachment and caches it under the app's writable path as temp/pointId.exttype,
     * returning that relative path.
     */
    public MobileString getAttachPath(String pointId) {
        AttachFetchArgument arg = new AttachFetchArgument();
        arg.setPointId(pointId);
        arg.setFetchAll(true);
        AttachFetchResult result = this.loadAttach(arg);
        String tempFile = "temp" + File.separator + pointId + "."+result.getExttype();
        String filePath = null;
        try {
            filePath = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true) + tempFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = new File(filePath);
        // An existing cached file is reused only when its length equals result.getFileSize();
        // otherwise it is rewritten from the loaded bytes.
        if (file.exists() && file.length() == result.getFileSize()) {
            return new MobileString(tempFile);
        } else {
            try {
                FileUtil.writeFile(file, result.getData());
            } catch (IOException e) {
                e.printStackTrace();
                throw new AppException(e);
            }
            return new MobileString(tempFile);
        }
    }

    @Override
    public byte[] generateThumbnail(String fileName, String extType) {
        // Video types return null before any bytes are read.
        if (AttachHelper.isVideo(extType)) {
            return null;
        }

        byte[] fileBytes = null;
        try {
            SmbFile file = new SmbFile(fileName);
            InputStream inputStream = file.getInputStream();

            if (file.exists()) {
                long fileLength = file.length();
                // The length is cast to int, so the buffer assumes files below 2 GiB. readNBytes
                // fills the whole buffer, where one read() may fill only part of it.
                fileBytes = new byte[(int) fileLength];


                try {
                    inputStream.readNBytes(fileBytes, 0, fileBytes.length);
                } finally {
                    inputStream.close();
                }
            }
        } catch (Exception e) {
            // A read error is only logged, leaving fileBytes null for the step below.
            log.error("读取远程文件出错。", e);
        }

        try {
            //只为图片生成缩略图
            if (!AttachHelper.isImage(extType)) {
                return null;
            } else {
                return generateImageThumbnail(fileBytes, ThumbnailWidth, ThumbnailHeight);
            }
        } catch (IOException e) {
            log.error("生成缩略图出错。", e);
        }

        return null;
    }

    /**
     * 删除目标文件后，将远程源文件重命名为目标文件
     *
     * @param srcFileName
     * @param descFileName
     * @return
     */
    protected String reNameTo(String srcFileName, String descFileName) throws MalformedURLException, SmbException {
        // The target is deleted first so the rename starts from a free name; errors while deleting
        // it propagate to the caller.
        if (checkExist(descFileName)) {
            deleteFile(descFileName);
        }
        try {
            SmbFile file = new SmbFile(srcFileName);
            // Returns descFileName even when the source is absent and nothing was renamed, and
            // returns null only when the rename throws, after logging it.
            if (file.exists()) {
                file.renameTo(new SmbFile(descFileName));
            }
            return descFileName;

        } catch (Exception e) {

            log.error("读取远程文件出错。",e);
        }
        return null;
    }

    /**
     * 远程新建文件件
     *
     * @param filePath
     * @return
     */
    private boolean createDir(String filePath) {
        // mkdirs also creates missing parent folders. Failures are only logged and the result is
        // always true, so callers cannot tell that creation failed.
        try {
            SmbFile file = new SmbFile(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }

        } catch (Exception e) {

            log.error("创建文件夹" + filePath + "失败",e);

        }
        return true;
    }

    /**
     * 验证远程服务器上文件是否存在
     *
     * @param fileName
     */
    private boolean checkExist(String fileName) {
        // Any error, such as a malformed URL or an unreachable server, is logged and reported as
        // false, so callers treat the file as missing.
        SmbFile file = null;
        try {

            file = new SmbFile(fileName);

            return file.exists();

        } catch (Exception e) {
            log.error("检查文件是否存在出错", e);
        }
        return false;
    }
}
