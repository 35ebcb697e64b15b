package cn.fenrovex.agp.module.doc.office.render.doc.util;

import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import org.apache.poi.xwpf.usermodel.Document;

/**
 * Helpers of the Word template render.
 */
public class DocUtil {

    /**
     * The temp file of an image mark, as FetchRenderFileArgument.setImagesByBase64 writes it:
     * fc&lt;processId&gt;_&lt;markId&gt;.png.
     */
    public static String getFileName(String processId, String markId) {
        // processId and markId are used exactly as given. For example, ("12", "a") gives
        // "fc12_a.png".
        return String.format("fc%s_%s.png", processId, markId);
    }

    /**
     * The Word picture type of a file name by its extension (Document.PICTURE_TYPE_*), 0 when it
     * names no image format Word takes.
     */
    public static int getImageFormat(String fileName) {
        // A name without a dot returns 0 before FileUtil is asked for an extension.
        if (StringUtils.isBlank(fileName) || !fileName.contains("."))
            return 0;
        String ext = FileUtil.getExtension(fileName);
        // The extension is matched without regard to case, so "LOGO.JPG" gives PICTURE_TYPE_JPEG
        // and "a.webp" gives 0.
        switch (ext == null ? "" : ext.toLowerCase()) {
            case "png":
                return Document.PICTURE_TYPE_PNG;
            case "jpg":
            case "jpeg":
                return Document.PICTURE_TYPE_JPEG;
            case "gif":
                return Document.PICTURE_TYPE_GIF;
            case "bmp":
                return Document.PICTURE_TYPE_BMP;
            case "tif":
            case "tiff":
                return Document.PICTURE_TYPE_TIFF;
            case "emf":
                return Document.PICTURE_TYPE_EMF;
            case "wmf":
                return Document.PICTURE_TYPE_WMF;
            default:
                return 0;
        }
    }
}
