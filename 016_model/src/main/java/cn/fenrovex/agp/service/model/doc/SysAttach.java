/*
 * Describes a stored attachment and offers static helpers that classify a file extension. Each
 * helper strips one leading dot and then checks the bare extension against fixed lists: isImage
 * and isVideo ignore case, canGenerateThumbnail compares exactly, and getExtKey names the ExtMap
 * group that contains the extension. The instance part holds the file name, size, raw bytes,
 * thumbnail bytes, a type text and a chunk count.
 */
package cn.fenrovex.agp.service.model.doc;

import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SysAttach{

    private String pointId;
    private String fileName;
    private Integer fileSize;
    private byte[] fileBody;
    private byte[] thumbnail;
    private String exttype;
    private int chunks;

    /**
     * Blank input, including all-whitespace text, returns false before the dot check. '.PNG'
     * becomes 'PNG', which matches 'png' ignoring case and gives true; only one dot is removed, so
     * '..png' gives false.
     */
    public static boolean isImage(String ext) {
        if (StringUtils.isBlank(ext)) {
            return false;
        }
        else if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        String bareExt = ext;
        return CollectionUtil.any(SysAttach.ImageExtList, s -> s.equalsIgnoreCase(bareExt));
    }

    /**
     * Same steps as isImage, but against VideoExtList, which also lists flv, so isVideo("flv") is
     * true while getExtKey("flv") finds no group.
     */
    public static boolean isVideo(String ext) {
        if (StringUtils.isBlank(ext)) {
            return false;
        }
        else if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        String bareExt = ext;
        return CollectionUtil.any(SysAttach.VideoExtList, s -> s.equalsIgnoreCase(bareExt));
    }

    public static String[] CanGenerateThumbnailList = {"png","gif","jpg","jpeg","ico","bmp"};
    /**
     * Uses isEmpty rather than isBlank and compares case-sensitively, so '.png' gives true but
     * '.PNG' gives false. The substring expression keeps the text after the dot, just as
     * substring(1) would.
     */
    public static boolean canGenerateThumbnail(String ext){
        if (StringUtils.isEmpty(ext))
            return false;
        if (ext.startsWith("."))
        {
            ext = ext.substring(0, 0) + ext.substring(1);
        }
        String bareExt = ext;
        return CollectionUtil.any(SysAttach.CanGenerateThumbnailList, s1 -> StringUtils.equals(s1, bareExt));
    }

    public static String[] ImageExtList = new String[] { "png", "gif", "jpg", "jpeg", "ico", "bmp" };
    public static String[] VideoExtList = new String[] { "avi", "mpg", "mpeg", "mp4", "mkv", "rm", "ram", "rmvb", "flv" };
    /**
     * Built as an anonymous HashMap subclass. No extension sits under two keys, so the answer from
     * getExtKey does not depend on the map's iteration order.
     */
    public static Map<String, String[]> ExtMap = new HashMap<String, String[]>() {
                {
                    put("access", new String[] { "mdb", "mda", "mde" });
                    put("excel", new String[] { "xls", "xlsx", "xslm" });
                    put("word", new String[] { "doc", "docx" });
                    put("ppt", new String[] { "ppt", "pptx" });
                    put("exe", new String[] { "exe", "dll" });
                    put("html", new String[] { "htm", "html", "mht", "mhtml" });
                    put("music", new String[] { "wav", "aif", "au", "mp3" });
                    put("video", new String[] { "avi", "mpg", "mpeg", "mp4", "mkv", "rm", "ram", "rmvb" });
                    put("text", new String[] { "txt", "log" });
                    put("xml", new String[] { "xml" });
                    put("zip", new String[] { "zip", "rar", "7z" });
                }
        };

    /**
     * Returns the group whose list contains the extension, ignoring case, or null for empty or
     * unmatched input; '.DOCX' is stripped to 'DOCX' and matches 'docx' under 'word'.
     */
    public static String getExtKey(String ext) {
        if (StringUtils.isEmpty(ext)) {
            return null;
        } else if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        for (Map.Entry<String, String[]> en : ExtMap.entrySet()) {
            for (String ss : en.getValue())
                if (StringUtils.equalsIgnoreCase(ss, ext))
                    return en.getKey();
        }
        return null;
    }

    public String getPointId() {
        return pointId;
    }

    public String getFileName() {
        return fileName;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public byte[] getFileBody() {
        return fileBody;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public String getExttype() {
        return exttype;
    }

    public int getChunks() {
        return chunks;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileBody(byte[] fileBody) {
        this.fileBody = fileBody;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setExttype(String exttype) {
        this.exttype = exttype;
    }

    public void setChunks(int chunks) {
        this.chunks = chunks;
    }
}
