package cn.fenrovex.agp.platform.core.util;

import cn.fenrovex.agp.platform.core.app.AppException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives.
 */
public class ZipUtil {

    /**
     * Packs a file, or a directory with everything below it, into zipFile.
     */
    public static void zip(String srcPath, String zipFile) {
        // Only existence is checked here; a missing source fails before any target file or folder
        // is created.
        File src = new File(srcPath);
        if (!src.exists())
            throw new AppException("文件不存在:" + srcPath);
        File target = new File(zipFile);
        // A bare file name has no parent, and the zip is then written to the working directory.
        if (target.getParentFile() != null)
            target.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            if (src.isDirectory()) {
                // A directory's children go in at the top level, so the directory's own name is
                // not a prefix of the entries. A null listing leaves an empty archive.
                File[] children = src.listFiles();
                if (children != null) {
                    for (File f : children)
                        add(out, f, f.getName(), target);
                }
            } else {
                add(out, src, src.getName(), target);
            }
        } catch (IOException e) {
            throw new AppException(e);
        }
    }

    private static void add(ZipOutputStream out, File file, String name, File target) throws IOException {
        // A target inside the source folder would be listed too; skipping it keeps the zip from
        // copying itself. Canonical paths make relative and linked paths compare equal.
        if (file.getCanonicalFile().equals(target.getCanonicalFile()))
            return;
        if (file.isDirectory()) {
            // The trailing slash marks a directory entry, so empty folders survive. Names always
            // use '/', whatever the platform separator.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File f : children)
                    add(out, f, name + "/" + f.getName(), target);
            }
            return;
        }
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(file.lastModified());
        out.putNextEntry(entry);
        Files.copy(file.toPath(), out);
        out.closeEntry();
    }
}
