package cn.fenrovex.agp.platform.core.data;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File kinds by name.
 */
public class FileItem {

    /**
     * The set holds lower-case extensions only, which is why the name is lower-cased before
     * lookup.
     */
    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp4", "m4v", "mov", "avi", "wmv", "asf", "flv", "f4v", "mkv", "webm", "rm", "rmvb",
            "3gp", "mpg", "mpeg", "ts", "vob", "ogv"));

    /**
     * Whether a file name, path or bare extension ("mp4", ".mp4") names a video, ignoring case.
     */
    public static boolean isvideo(String fileName) {
        if (fileName == null) {
            return false;
        }
        // Trimmed and lower-cased with ROOT, so " Clip.MP4 " matches and the result does not
        // depend on the default locale.
        String ext = fileName.trim().toLowerCase(Locale.ROOT);
        int dot = ext.lastIndexOf('.');
        // Without a dot the whole text is the extension; "a.b.mp4" gives "mp4", while "movie."
        // gives "" and never matches.
        if (dot >= 0) {
            ext = ext.substring(dot + 1);
        }
        return VIDEO_EXTENSIONS.contains(ext);
    }
}
