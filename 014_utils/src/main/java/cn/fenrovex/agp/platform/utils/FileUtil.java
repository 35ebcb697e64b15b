package cn.fenrovex.agp.platform.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;

/**
 * 文件工具类
 */
public class FileUtil {

    public static boolean checkExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean checkDirExist(String path) {
        return path != null && new File(path).isDirectory();
    }

    /**
     * 扩展名（不含点），没有时为空串
     */
    public static String getExtension(String fileName) {
        if (fileName == null)
            return "";
        int dot = fileName.lastIndexOf('.');
        int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        if (dot < 0 || dot < sep)
            return "";
        return fileName.substring(dot + 1);
    }

    /**
     * 不含目录与扩展名的文件名
     */
    public static String getFileNameNoEx(String fileName) {
        if (fileName == null)
            return null;
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * 去掉扩展名的完整路径，如 a/b.pdf 得 a/b
     */
    public static String getPathNoEx(String path) {
        if (path == null)
            return null;
        int dot = path.lastIndexOf('.');
        int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return dot > sep + 1 ? path.substring(0, dot) : path;
    }

    public static long getSize(String path) {
        File file = new File(path);
        return file.exists() ? file.length() : 0L;
    }

    /**
     * 目录下的文件（不含子目录），目录不存在时为空数组
     */
    public static File[] getFiles(String path) {
        File[] files = path == null ? null : new File(path).listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    public static void createDirectory(String path) {
        new File(path).mkdirs();
    }

    public static void mkParentDirs(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
    }

    /**
     * 创建空文件（含上级目录），已存在时不变
     */
    public static void createFile(String path) {
        File file = new File(path);
        mkParentDirs(file);
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void deleteFile(String path) {
        if (path == null)
            return;
        File file = new File(path);
        if (file.isFile())
            file.delete();
    }

    /**
     * 删除目录及其内容；给的是文件时删除该文件
     */
    public static void deleteDir(String path) {
        if (path == null)
            return;
        deleteDir(new File(path));
    }

    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteDir(child);
        }
        file.delete();
    }

    public static void copyFile(String src, String dest) throws IOException {
        File target = new File(dest);
        mkParentDirs(target);
        Files.copy(new File(src).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void writeFile(String path, byte[] data) throws IOException {
        writeFile(new File(path), data);
    }

    public static void writeFile(File file, byte[] data) throws IOException {
        mkParentDirs(file);
        Files.write(file.toPath(), data == null ? new byte[0] : data);
    }

    /**
     * 以 UTF-8 写入文本
     */
    public static void writeFile(String path, String text) throws IOException {
        writeFile(path, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Opens the file for writing and hands the stream to writer; the stream is closed afterwards.
     */
    public static void writeFile(String path, Consumer<OutputStream> writer) throws IOException {
        File file = new File(path);
        mkParentDirs(file);
        try (OutputStream out = new FileOutputStream(file)) {
            writer.accept(out);
        }
    }

    /**
     * 以 UTF-8 读入文本；文件不存在时为 null
     */
    public static String readTextFile(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile())
            return null;
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static byte[] readFileToByteArray(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * 把 dir 下名为 0..count-1 的分块依次拼接到 target
     */
    public static void combineFile(String dir, int count, String target) throws IOException {
        File file = new File(target);
        mkParentDirs(file);
        try (OutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < count; i++)
                Files.copy(new File(dir, String.valueOf(i)).toPath(), out);
        }
    }

    public static void close(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored: closing is best effort
        }
    }

    private static String resourceName(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private static ClassLoader classLoader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : FileUtil.class.getClassLoader();
    }

    public static URL getResource(String path) {
        return classLoader().getResource(resourceName(path));
    }

    /**
     * 文件（存在时）或类路径资源的输入流，都不存在时为 null
     */
    public static InputStream readStreamFromResource(String path) {
        File file = new File(path);
        if (file.isFile()) {
            try {
                return new java.io.FileInputStream(file);
            } catch (IOException e) {
                return null;
            }
        }
        return classLoader().getResourceAsStream(resourceName(path));
    }

    /**
     * 以 UTF-8 读入类路径资源，资源不存在或读取失败时为 null
     */
    public static String readFromResource(String path) {
        try (InputStream in = readStreamFromResource(path)) {
            if (in == null)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
