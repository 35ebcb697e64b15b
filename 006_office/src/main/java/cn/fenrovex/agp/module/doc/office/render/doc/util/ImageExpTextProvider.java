/*
 * Resolves a toImage expression to a document id and fetches that attachment image for the current
 * app. It returns an ImageExpTextResult carrying the file name, the size from the expression and
 * the bytes. It returns "" when the value is null, the file name is not a known image format, or
 * any step throws.
 */
package cn.fenrovex.agp.module.doc.office.render.doc.util;

import cn.fenrovex.agp.module.doc.office.render.doc.model.ImageExpTextResult;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.service.core.AttachService;
import cn.fenrovex.agp.service.model.doc.AttachFetchImageArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchResult;

class ImageExpTextProvider extends ExpTextProvidor {

    public static Object getValue(String exp, Object obj, int width, int height) {
        Object value = getValueInner(exp, obj);
        if (value != null) {
            String docId = value.toString();
            //以图片格式返回, 并且下载图片
            AttachFetchImageArgument arg = new AttachFetchImageArgument();
            arg.setPointId(docId);
            arg.setAppid(AppContext.getCurrentAppId());
            AttachFetchResult attachFetchResult = null;
            try {
                attachFetchResult = AttachService.instance().fetchAttachImage(arg);
                // If the fetch gives nothing, the file name stays the document id and the data
                // stays null, so the format check runs on the id.
                String fileName = docId;
                byte[] data = null;
                if (attachFetchResult != null && attachFetchResult.getData() != null){
                    fileName = attachFetchResult.getFileName();
                    data = attachFetchResult.getData();
                }
                // A format code of zero or less means the file is not an image, so no result
                // object is built.
                if (DocUtil.getImageFormat(fileName) <= 0)
                    return "";
                ImageExpTextResult result = new ImageExpTextResult();
                result.setFileName(fileName);
                result.setWidth(width);
                result.setHeight(height);
                result.setData(data);
                return result;
            } catch (Exception ex) {
                // Every exception, the fetch's included, is logged and turned into "" so the
                // template text stays blank.
                Logger.error(DocUtil.class, ex);
                ex.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }
}
