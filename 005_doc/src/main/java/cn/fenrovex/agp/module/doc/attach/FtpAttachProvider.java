/*
 * Stores, serves and deletes attachments on an FTP server, reading the connection settings on each
 * call from the argument's property map via getProperty. addAttach collects numbered upload
 * packages in a local writable directory. Once all packages are there, it streams them in order
 * into one remote file under the parent app id and a yyyyMM folder, then downloads that file back
 * to build a thumbnail and record the file info. loadAttach and deleteAttach look up the stored
 * AttachInfo and rebuild the same remote directory from its catalog. Name and path checks run
 * before any local or remote path is built from the arguments.
 */
package cn.fenrovex.agp.module.doc.attach;

import cn.fenrovex.agp.module.doc.attach.dao.IFileInfoRepository;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.app.SysException;
import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.util.AppHelper;
import cn.fenrovex.agp.service.model.doc.AttachAddArgument;
import cn.fenrovex.agp.service.model.doc.AttachDeleteArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchImageArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchResult;
import cn.fenrovex.agp.service.model.doc.AttachInfo;
import cn.fenrovex.agp.service.model.doc.AttachUpdateArgument;
import cn.fenrovex.agp.service.model.doc.SysAttach;
import cn.fenrovex.agp.service.model.doc.SysResDoc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 基于ftp系统的附件服务实现类
 **/
@Component("ftp_attach")
@Scope("prototype")
public class FtpAttachProvider extends AttachProvider {

    /**
     * Injected repository handed to the base class through getFileInfoRepository; the prototype
     * scope gives each Spring lookup its own provider instance.
     */
    @Autowired
    IFileInfoRepository fileInfoRepository;

    @Override
    protected IFileInfoRepository getFileInfoRepository() {
        return fileInfoRepository;
    }

    /**
     * Each call writes one package and returns the point id, but only the call that brings the
     * local file count up to getPackageCount uploads, builds the thumbnail and inserts the
     * records.
     */
    @Override
    public MobileString addAttach(AttachAddArgument arg) throws Exception {
        try {
            // The point id becomes both a local directory name and the remote file name, so it
            // must be a single segment; the app ids feed local and remote paths and may not climb
            // upward.
            checkPathName(arg.getPointId());
            checkRelativePath(arg.getAppId());
            checkRelativePath(arg.getPappid());
            //先将分包写入本地临时目录，全部到齐后再上传ftp
            String path = PathFileHelper.getApplicationWritablePath(arg.getAppId(), true, "upload", arg.getPointId());
            // Each package is stored as a file named by its package number, e.g. path + "0" and
            // path + "1", which the upload later reads back by index.
            String tempFile = path + arg.getPackageNumber();
            FileUtil.writeFile(tempFile, arg.getData());
            String ftpFileName = arg.getPointId();
            // Completion is detected by counting the files in the directory: with packageCount 3,
            // packages may arrive as 2, 0, 1, and the call that writes the third file triggers the
            // upload.
            if (FileUtil.getFiles(path).length == arg.getPackageCount()) {
                // The remote directory is the parent app id followed by the current year and month
                // as six digits, so each month's uploads land in their own folder.
                String desPath = arg.getPappid() + '/' + DateUtil.formatDate(new Date(), "yyyyMM");
                FtpHelper.uploadFile(getFtpHost(arg.getProperties())
                        , getFtpPort(arg.getProperties())
                        , getUserName(arg.getProperties())
                        , getPassword(arg.getProperties())
                        , desPath
                        , ftpFileName
                        , out -> {
                    // Writes packages 0 to count-1 in order into the single FTP output stream, so
                    // the remote file is the pieces joined end to end; checked exceptions are
                    // wrapped because the callback cannot throw them.
                    try {
                        for (int i = 0; i < arg.getPackageCount(); i++) {
                            Files.copy(Paths.get(path + i), out);
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                // The local pieces are removed only after the upload call has returned.
                FileUtil.deleteDir(path);
                //再次从ftp下载文件用于生成缩略图
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The uploaded file is read back in full into memory, so the thumbnail is built
                // from the remote copy rather than from the local pieces.
                FtpHelper.downloadFile(getFtpHost(arg.getProperties())
                        , getFtpPort(arg.getProperties())
                        , getUserName(arg.getProperties())
                        , getPassword(arg.getProperties())
                        , desPath
                        , ftpFileName
                        , in -> {
                    // Reads in 20 KB chunks until read returns 0 or -1.
                    final int bufferSize = 20 * 1024;
                    byte[] buffer = new byte[bufferSize];
                    try {
                        int readCount = in.read(buffer, 0, bufferSize);
                        while (readCount > 0) {
                            baos.write(buffer, 0, readCount);
                            readCount = in.read(buffer, 0, bufferSize);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                // The extension comes from the client's original file name, formatted by wrapExt
                // with false.
                byte[] thumb = generateThumbnail(baos.toByteArray()
                        , wrapExt(FileUtil.getExtension(arg.getFileName()), false));
                //插入扩展数据库表
                insertFileInfo(arg, thumb);
                // A resource document record is added only when the argument asks for one.
                if (arg.isInsertDoc()) {
                    insertResDoc(arg);
                }
            }
            return new MobileString(arg.getPointId());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The FTP provider does not offer this operation and throws the unsupported-provider
     * exception, as do addTempFile and getAttachPath.
     */
    public MobileBoolean updateAttach(AttachUpdateArgument arg) {
        throw SysException.unsupportedProvd();
    }

    public MobileString addTempFile(AttachAddArgument arg) {
        throw SysException.unsupportedProvd();
    }

    public MobileString getAttachPath(String pointId) {
        throw SysException.unsupportedProvd();
    }

    public List<SysResDoc> getSysResDocInfo(String resId, String resinsId) {
        return null;
    }

    /**
     * Returns null when no file info exists for the point id; otherwise downloads the whole remote
     * file into a single result.
     */
    @Override
    public AttachFetchResult loadAttach(AttachFetchArgument arg) {
        checkPathName(arg.getPointId());
        checkRelativePath(arg.getPappid());
        AttachInfo attachInfo = getAttachInfo(arg.getPointId());
        if (attachInfo == null) {
            return null;
        }
        String pathName = arg.getPappid();
        // A trimmed six-character catalog, the width of the yyyyMM folder that addAttach uploads
        // into, is appended as a subdirectory; any other value means the file is looked up
        // directly under the parent app id.
        if (!StringUtils.isEmpty(attachInfo.getCatlog())
                && attachInfo.getCatlog().trim().length() == 6) {
            pathName += '/' + attachInfo.getCatlog().trim();
        }
        String ftpFileName = arg.getPointId();
        //ftp服务器上找不到无扩展名的文件时，改用带扩展名的文件名
        if (!FtpHelper.checkFileExit(getFtpHost(arg.getProperties())
                , getFtpPort(arg.getProperties())
                , getUserName(arg.getProperties())
                , getPassword(arg.getProperties())
                , pathName
                , ftpFileName)) {
            ftpFileName += wrapExt(attachInfo.getExtName(), true);
        }
        AttachFetchResult result = new AttachFetchResult();
        result.setPointId(arg.getPointId());
        result.setFileName(attachInfo.getDocName());
        // The whole file comes back in one package, whatever number of packages it was uploaded
        // in.
        result.setPackageCount(1);
        result.setExttype(wrapExt(attachInfo.getExtName(), false));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FtpHelper.downloadFile(getFtpHost(arg.getProperties())
                , getFtpPort(arg.getProperties())
                , getUserName(arg.getProperties())
                , getPassword(arg.getProperties())
                , pathName
                , ftpFileName
                , in -> {
            final int bufferSize = 20 * 1024;
            byte[] buffer = new byte[bufferSize];
            try {
                int readCount = in.read(buffer, 0, bufferSize);
                while (readCount > 0) {
                    out.write(buffer, 0, readCount);
                    readCount = in.read(buffer, 0, bufferSize);
                }
            } catch (Exception e) {
                // Read failures here propagate out of loadAttach as a RuntimeException.
                throw new RuntimeException(e);
            }
        });
        result.setData(out.toByteArray());
        return result;
    }

    /**
     * Turns the image request into a fetch argument, resolving the parent app id with its branch
     * from the app id, and reuses loadAttach.
     */
    @Override
    public AttachFetchResult loadAttachImage(AttachFetchImageArgument argument) {
        AttachFetchArgument arg = new AttachFetchArgument();
        arg.setPointId(argument.getPointId());
        // Package number -1 is passed along; loadAttach itself does not read it.
        arg.setPackageNumber(-1);
        arg.setRefId(argument.getRefId());
        arg.setRefAId(argument.getRefAId());
        arg.setPappid(AppHelper.getParentAppIdWithBrh(argument.getAppid()));
        arg.setAttachType(argument.getAttachType());
        arg.setProperties(argument.getProperties());
        AttachFetchResult result = loadAttach(arg);
        //将非图片的数据置空
        if (result != null && !SysAttach.canGenerateThumbnail(result.getExttype().toLowerCase())) {
            // The extension type is lowercased before the check, so "JPG" and "jpg" are treated
            // alike.
            result.setData(null);
        }
        return result;
    }

    /**
     * Returns null when no file info exists; otherwise it resolves the remote path the same way
     * loadAttach does, deletes the file, then removes the related records and returns true.
     */
    public MobileBoolean deleteAttach(AttachDeleteArgument arg) throws Exception {
        checkPathName(arg.getPointid());
        checkRelativePath(arg.getPappid());
        AttachInfo attachInfo = getAttachInfo(arg.getPointid());
        if (attachInfo == null) {
            return null;
        }
        String pathName = arg.getPappid();
        if (!StringUtils.isEmpty(attachInfo.getCatlog())
                && attachInfo.getCatlog().trim().length() == 6) {
            pathName += '/' + attachInfo.getCatlog().trim();
        }
        String ftpFileName = arg.getPointid();
        //ftp服务器上找不到无扩展名的文件时，改用带扩展名的文件名
        if (!FtpHelper.checkFileExit(getFtpHost(arg.getProperties())
                , getFtpPort(arg.getProperties())
                , getUserName(arg.getProperties())
                , getPassword(arg.getProperties())
                , pathName
                , ftpFileName)) {
            ftpFileName += wrapExt(attachInfo.getExtName(), true);
        }
        FtpHelper.deleteFile(getFtpHost(arg.getProperties())
                , getFtpPort(arg.getProperties())
                , getUserName(arg.getProperties())
                , getPassword(arg.getProperties())
                , pathName
                , ftpFileName);
        // The other attachment records and the file info are removed after the ftp delete, so if
        // the ftp delete throws they remain.
        deleteOtherInfo(arg.getPointid());
        deleteInfo(new String[]{arg.getPointid()});
        return new MobileBoolean(true);
    }

    /**
     * ftp服务器地址
     */
    private String getFtpHost(Map<String, String> properties) {
        // Host, port, user name and password are each read per call from the argument's properties
        // under an ftp.attach key, so different calls can target different servers.
        return getProperty(properties, "ftp.attach.host");
    }

    /**
     * 服务器端口号
     */
    private int getFtpPort(Map<String, String> properties) {
        // The port is kept as text in the properties and converted with Convert.toInt.
        String port = getProperty(properties, "ftp.attach.port");
        return Convert.toInt(port);
    }

    /**
     * 登录账号
     */
    private String getUserName(Map<String, String> properties) {
        return getProperty(properties, "ftp.attach.username");
    }

    /**
     * 登录密码
     */
    private String getPassword(Map<String, String> properties) {
        return getProperty(properties, "ftp.attach.password");
    }

    /**
     * 文件名只能是单级名称
     */
    private static void checkPathName(String name) {
        // A null name passes; names containing / or \ and the exact names "." and ".." are
        // rejected, e.g. "a/b" fails while "..a" passes.
        if (name != null && (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
                || ".".equals(name) || "..".equals(name))) {
            throw new IllegalArgumentException("Invalid file name: " + name);
        }
    }

    /**
     * 目录只能是不含上级引用的相对路径
     */
    private static void checkRelativePath(String path) {
        if (path == null) {
            return;
        }
        // A leading slash or backslash marks an absolute path, which is rejected.
        if (path.startsWith("/") || path.startsWith("\\")) {
            throw new IllegalArgumentException("Invalid path: " + path);
        }
        // Splitting on both separators makes "app/../x" and "app\..\x" both fail, while "app/sub"
        // and a segment such as "..a" are allowed.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                throw new IllegalArgumentException("Invalid path: " + path);
            }
        }
    }
}
