/*
 * call gives each public method a full session: it connects, checks the server's greeting, logs
 * in, sets the transfer mode, runs the action, and then logs out and disconnects whatever
 * happened. Each action first walks into the target folder with changeDir, then streams or queries
 * one file. IOExceptions are wrapped in AppException; an AppException thrown inside an action
 * passes through unchanged.
 */
package cn.fenrovex.agp.module.doc.attach;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP access of the ftp attachment store (Apache Commons Net): one connection per call, binary and
 * passive; dirPath is relative to the user's home and is created on upload. Failures throw
 * AppException.
 */
public class FtpHelper {

    /**
     * Lets an action throw IOException, which the java.util.function types do not allow, so call
     * can wrap it in one place.
     */
    @FunctionalInterface
    private interface FtpCall<T> {
        T run(FTPClient client) throws IOException;
    }

    private static <T> T call(String host, int port, String userName, String password, FtpCall<T> action) {
        FTPClient client = new FTPClient();
        try {
            client.setControlEncoding("UTF-8");
            client.connect(host, port);
            // A reply other than 2xx after connecting means the server refused the session. The
            // finally block still disconnects.
            if (!FTPReply.isPositiveCompletion(client.getReplyCode()))
                throw new AppException("ftp服务器拒绝连接：" + host + ":" + port);
            if (!client.login(userName, password))
                throw new AppException("ftp登录失败：" + userName + "@" + host);
            client.setFileType(FTP.BINARY_FILE_TYPE);
            client.enterLocalPassiveMode();
            return action.run(client);
        } catch (IOException e) {
            throw new AppException(e);
        } finally {
            // This block runs after success and after failure alike, including a failed login, so
            // no connection is left open.
            try {
                if (client.isConnected()) {
                    client.logout();
                    client.disconnect();
                }
            } catch (IOException e) {
                // the connection is gone either way
            }
        }
    }

    /**
     * Walks one segment at a time from the current home folder, so a/b changes into a, then into
     * b. Empty segments are skipped, which makes /a/b and a//b act like a/b. With create, a
     * missing segment is made and then entered; false means some segment could not be entered.
     */
    private static boolean changeDir(FTPClient client, String dirPath, boolean create) throws IOException {
        if (StringUtils.isBlank(dirPath))
            return true;
        for (String dir : dirPath.split("/")) {
            if (dir.isEmpty())
                continue;
            if (!client.changeWorkingDirectory(dir)) {
                if (!create || !client.makeDirectory(dir) || !client.changeWorkingDirectory(dir))
                    return false;
            }
        }
        return true;
    }

    /**
     * Writes dirPath/fileName with what the writer puts into the stream, replacing an existing file.
     */
    public static void uploadFile(String host, int port, String userName, String password, String dirPath,
                                  String fileName, Consumer<OutputStream> writer) {
        call(host, port, userName, password, client -> {
            if (!changeDir(client, dirPath, true))
                throw new AppException("ftp目录无法创建：" + dirPath);
            // The stream must be closed before completePendingCommand reads the server's final
            // transfer reply. The try block closes it first; reversing the order would stall or
            // fail the transfer.
            try (OutputStream out = client.storeFileStream(fileName)) {
                if (out == null)
                    throw new AppException("ftp上传失败：" + client.getReplyString());
                writer.accept(out);
            }
            if (!client.completePendingCommand())
                throw new AppException("ftp上传失败：" + client.getReplyString());
            return null;
        });
    }

    /**
     * Hands the content of dirPath/fileName to the reader.
     */
    public static void downloadFile(String host, int port, String userName, String password, String dirPath,
                                    String fileName, Consumer<InputStream> reader) {
        call(host, port, userName, password, client -> {
            if (!changeDir(client, dirPath, false))
                throw new AppException("ftp目录不存在：" + dirPath);
            // A null stream means the server refused the retrieval, which is reported here as a
            // missing file.
            try (InputStream in = client.retrieveFileStream(fileName)) {
                if (in == null)
                    throw new AppException("ftp文件不存在：" + dirPath + "/" + fileName);
                reader.accept(in);
            }
            if (!client.completePendingCommand())
                throw new AppException("ftp下载失败：" + client.getReplyString());
            return null;
        });
    }

    /**
     * Whether dirPath/fileName exists on the server.
     */
    public static boolean checkFileExit(String host, int port, String userName, String password, String dirPath,
                                        String fileName) {
        return call(host, port, userName, password, client -> {
            if (!changeDir(client, dirPath, false))
                return false;
            // listNames gives null when the listing fails and an empty array when nothing matches;
            // both count as absent.
            String[] names = client.listNames(fileName);
            return names != null && names.length > 0;
        });
    }

    public static boolean deleteFile(String host, int port, String userName, String password, String dirPath,
                                     String fileName) {
        // The && skips the delete when the folder is missing, so false covers both that case and a
        // refused delete.
        return call(host, port, userName, password, client -> changeDir(client, dirPath, false) && client.deleteFile(fileName));
    }
}
