package cn.fenrovex.agp.platform.core.app;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File paths of the application. The root is the working directory; writable files go under the
 * base directory set by "agp.writablePath" (default: the root), one folder per application id.
 * Directory paths returned here end with a separator; the boolean arguments ask to create them.
 */
public class PathFileHelper {

    private static String withSeparator(String path) {
        // Either separator counts, so a path ending in "/" on Windows gets no second separator.
        return path.endsWith(File.separator) || path.endsWith("/") ? path : path + File.separator;
    }

    private static String ensure(String path, boolean create) {
        if (create) {
            File f = new File(path);
            // A failed mkdirs is not reported here; ensureWritable throws instead.
            if (!f.exists())
                f.mkdirs();
        }
        return withSeparator(path);
    }

    /**
     * Like ensure, failing when the directory cannot be created.
     */
    private static String ensureWritable(String path, boolean create) throws IOException {
        if (create) {
            File f = new File(path);
            // isDirectory is checked again after mkdirs fails, since another thread may have
            // created the directory meanwhile.
            if (!f.isDirectory() && !f.mkdirs() && !f.isDirectory())
                throw new IOException("Cannot create directory " + path);
        }
        return withSeparator(path);
    }

    /**
     * Joins path parts with one separator between each.
     */
    public static String unionFilePath(String... paths) {
        StringBuilder sb = new StringBuilder();
        for (String p : paths) {
            // Null and empty parts are skipped, so they add no separator.
            if (StringUtils.isEmpty(p))
                continue;
            if (sb.length() == 0) {
                sb.append(p);
                continue;
            }
            char last = sb.charAt(sb.length() - 1);
            boolean endSep = last == '/' || last == '\\';
            boolean startSep = p.startsWith("/") || p.startsWith("\\");
            // E.g. "a/" and "/b" give "a/b"; "a" and "b" give "a", the platform separator, then
            // "b".
            if (endSep && startSep)
                sb.append(p.substring(1));
            else if (endSep || startSep)
                sb.append(p);
            else
                sb.append(File.separator).append(p);
        }
        return sb.toString();
    }

    public static String getApplicationRootPath(boolean create) {
        return ensure(new File(System.getProperty("user.dir")).getAbsolutePath(), create);
    }

    /**
     * The directory of one application under the root.
     */
    public static String getApplicationPath(String appId, boolean create) {
        return ensure(unionFilePath(getApplicationRootPath(false), appFolder(appId)), create);
    }

    private static String appFolder(String appId) {
        // Blank ids share the "default" folder.
        return StringUtils.isBlank(appId) ? "default" : appId;
    }

    private static String getWritableBase() {
        String base = ConfigManager.getProperty("agp.writablePath");
        if (StringUtils.isBlank(base))
            return getApplicationRootPath(false);
        return new File(base).getAbsolutePath();
    }

    /**
     * The writable directory of an application, with optional sub directories.
     */
    public static String getApplicationWritablePath(String appId, boolean create, String... dirs) throws IOException {
        String path = unionFilePath(getWritableBase(), appFolder(appId));
        if (dirs != null) {
            for (String d : dirs)
                path = unionFilePath(path, d);
        }
        return ensureWritable(path, create);
    }

    /**
     * Like getApplicationWritablePath, with a folder for today (yyyyMMdd) after the sub directories.
     */
    public static String getApplicationDayRelatedWritablePath(String appId, boolean create, String... dirs) throws IOException {
        // Sub directories are not created at this step; mkdirs on the day folder creates the whole
        // chain when asked.
        String path = getApplicationWritablePath(appId, false, dirs);
        // Uses the default time zone at call time, so calls either side of midnight land in
        // different folders.
        path = unionFilePath(path, new SimpleDateFormat("yyyyMMdd").format(new Date()));
        return ensureWritable(path, create);
    }

    public static String getTempPath() {
        // Always created, unlike the other paths, which are created only when asked.
        return ensure(unionFilePath(getWritableBase(), "temp"), true);
    }
}
