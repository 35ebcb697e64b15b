package cn.fenrovex.agp.service.core.util;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.IAttachProvider;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Attachment helpers: provider lookup, storage root and file kinds.
 */
public class AttachHelper {
    private static final String ATTACH_SUFFIX = "_attach";

    private static final Set<String> VIDEO_TYPES = new HashSet<>(Arrays.asList(
            "mp4", "avi", "mov", "wmv", "flv", "mkv", "mpg", "mpeg", "m4v", "3gp", "webm", "rm", "rmvb", "asf", "ts"));

    private static final Set<String> IMAGE_TYPES = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "tif", "tiff", "ico", "svg"));

    /**
     * The default provider ("file_attach").
     */
    public static IAttachProvider getAttachProvider() {
        return IAttachProvider.getInstance();
    }

    /**
     * The provider named by attachType: a bean name such as "db_attach", or its short form "db";
     * the default provider when attachType is blank.
     */
    public static IAttachProvider getAttachProvide(String refId, String attachType) {
        // Blank also covers null; neither is an error.
        if (StringUtils.isBlank(attachType))
            return getAttachProvider();
        String name = attachType.trim();
        IAttachProvider provider = ContextManager.find(name, IAttachProvider.class);
        // Retry with the lower-cased short form plus the suffix, e.g. "DB" -> "db_attach". A name
        // that already ends in "_attach" is not retried.
        if (provider == null && !name.toLowerCase().endsWith(ATTACH_SUFFIX))
            provider = ContextManager.find(name.toLowerCase() + ATTACH_SUFFIX, IAttachProvider.class);
        // An unknown type fails instead of falling back to the default provider.
        if (provider == null)
            throw new IllegalArgumentException("no attachment provider for type " + attachType);
        return provider;
    }

    /**
     * Root folder (with a trailing separator) that holds the attachments of an app: the app's
     * writable "upload" folder. Without an app id the current app's parent (with branch) is used.
     * The location does not depend on refId or properties, so an attachment stored for a resource
     * is found again by calls that know only its point id.
     */
    public static String getUrl(String refId, String appId, Map<String, String> properties) {
        // Blank covers null; the fallback depends on the current app id held by AppContext.
        if (StringUtils.isBlank(appId))
            appId = AppHelper.getParentAppIdWithBrh(AppContext.getCurrentAppId());
        try {
            return PathFileHelper.getApplicationWritablePath(appId, true, "upload");
        } catch (IOException e) {
            // Wraps the checked IOException so callers need no throws clause.
            throw new AppException(e);
        }
    }

    public static boolean isVideo(String extType) {
        return VIDEO_TYPES.contains(normalizeExt(extType));
    }

    public static boolean isImage(String extType) {
        return IMAGE_TYPES.contains(normalizeExt(extType));
    }

    private static String normalizeExt(String extType) {
        if (extType == null)
            return "";
        String ext = extType.trim().toLowerCase();
        int dot = ext.lastIndexOf('.');
        // Keeps the text after the last dot, so "a.MP4", ".mp4" and " mp4 " all become "mp4". Null
        // and "" match no type.
        return dot >= 0 ? ext.substring(dot + 1) : ext;
    }
}
