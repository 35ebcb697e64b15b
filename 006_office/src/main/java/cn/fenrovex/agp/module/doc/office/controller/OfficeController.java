/*
 * Exposes three HTTP endpoints for document conversion. officeTopdf finds an attachment's file
 * under the current app's writable directory, converts it to PDF through OfficeService and returns
 * the PDF bytes. htmlToWord converts posted HTML and CSS to Word bytes, overwrites the attachment
 * with them, then deletes that attachment's temp artifacts. pdfWordConvert passes its body to
 * OfficeServiceImpl. The first two look up their services on every call; pdfWordConvert uses the
 * injected field.
 */
package cn.fenrovex.agp.module.doc.office.controller;

import cn.fenrovex.agp.module.doc.office.model.PdfWordConvertArgument;
import cn.fenrovex.agp.module.doc.office.model.PdfWordConvertResult;
import cn.fenrovex.agp.module.doc.office.service.OfficeServiceImpl;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.IAttachProvider;
import cn.fenrovex.agp.service.core.OfficeService;
import cn.fenrovex.agp.service.model.AgpResponse;
import cn.fenrovex.agp.service.model.IgnoreAuthen;
import cn.fenrovex.agp.service.model.doc.AttachFetchArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchResult;
import cn.fenrovex.agp.service.model.doc.AttachUpdateArgument;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
* @Description: 文档转换controller
*/
@RestController
public class OfficeController {

    /**
     * Only pdfWordConvert reads this field; the other endpoints declare a local of the same name
     * filled by getOfficeService.
     */
    @Autowired
    OfficeService officeService;

    /**
     * office文件转pdf
     */
    @RequestMapping(value={"/api/officeTopdf"})
    @IgnoreAuthen
    public ResponseEntity officeTopdf(String pointId){
        // A blank pointId returns null rather than a response entity.
        if(StringUtils.isBlank(pointId)) return null;
        IAttachProvider provd = getAttachProvider();
        OfficeService officeService = getOfficeService();

        try {
            // The two parts are joined as plain strings with no separator added, so any separator
            // must come from one of the two values.
            String path = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true)+provd.getAttachPath(pointId).getData();
            HttpHeaders headers = new HttpHeaders();
            headers.add("Content-Type", "application/pdf;charset=UTF-8");
            // The whole converted file is read into memory before it is returned.
            return new ResponseEntity<byte[]>(
                    FileUtil.readFileToByteArray(officeService.officeToPdf(path)), headers, HttpStatus.OK);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException while reading the converted file also yields null.
            return null;
        }
    }

    /**
     * html转word
     */
    @RequestMapping(value={"/api/htmlToWord"})
    @ResponseBody
    public AgpResponse htmlToWord(@RequestBody HashMap<String,String> param){
        // pointId, html, css, ext
        String pointId = param.get("pointId");
        String html = param.get("html");
        String css = param.get("css");
        String ext = param.get("ext");

        OfficeService officeService = getOfficeService();
        // A null result skips the update and falls through to the failure response.
        byte[] wordByte =  officeService.htmToWord(html,css);
        if(wordByte!=null){
            IAttachProvider provider = getAttachProvider();
            //更新附件
            AttachFetchArgument fetchArgument = new AttachFetchArgument();
            fetchArgument.setPointId(pointId);
            fetchArgument.setFetchAll(true);
            // The existing attachment is loaded only so its file name can be reused; the name
            // stays the same while the content is replaced.
            AttachFetchResult attachFetchResult = provider.loadAttach(fetchArgument);
            AttachUpdateArgument updateArgument = new AttachUpdateArgument();
            updateArgument.setPointId(pointId);
            updateArgument.setData(wordByte);
            updateArgument.setFileName(attachFetchResult.getFileName());
            updateArgument.setFileSize(wordByte.length);
            updateArgument.setAppId(AppContext.getCurrentAppId());
            try {
                MobileBoolean res = provider.updateAttach(updateArgument);
                // Temp cleanup runs only after the update reports true; otherwise control reaches
                // the failure response.
                if(res.isData()){
                    String tempPath = PathFileHelper.getTempPath();
                    String oldHtml = tempPath + pointId + ".html";
                    // ext comes from the request, so it decides which Word file name is removed.
                    String oldWord = tempPath + pointId + "." + ext;
                    String oldImgDir = tempPath + pointId;

                    // isUnderDir can throw IOException, which the catch below turns into the
                    // failure response even though the attachment is already updated.
                    if(isUnderDir(tempPath, oldHtml) && FileUtil.checkExist(oldHtml))
                        FileUtil.deleteFile(oldHtml);

                    if(isUnderDir(tempPath, oldWord) && FileUtil.checkExist(oldWord))
                        FileUtil.deleteFile(oldWord);
                    if(isUnderDir(tempPath, oldImgDir) && FileUtil.checkDirExist(oldImgDir))
                        FileUtil.deleteDir(oldImgDir);

                    return AgpResponse.success("转换成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Code 2 covers three cases: null Word bytes, an update that returns false, and any
        // exception from the update or the cleanup.
        return AgpResponse.fail(2,"转换失败");
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the comparison, so a pointId
     * such as "../a" with a temp path of "/tmp/work/" becomes "/tmp/a.html" and is not deleted.
     * Path.startsWith compares whole name elements, so "/tmp/work2" does not count as under
     * "/tmp/work".
     */
    private static boolean isUnderDir(String baseDir, String filePath) throws IOException {
        Path base = new File(baseDir).getCanonicalFile().toPath();
        Path target = new File(filePath).getCanonicalFile().toPath();
        // The equality check keeps the base itself out: an empty pointId makes oldImgDir resolve
        // to the temp directory, which is then left in place.
        return !target.equals(base) && target.startsWith(base);
    }

    private static OfficeService getOfficeService(){
        return ContextManager.find(OfficeService.class);
    }

    private static IAttachProvider getAttachProvider(){
        return IAttachProvider.getInstance();
    }

    @RequestMapping(value={"/api/pdfWordConvert"})
    @IgnoreAuthen
    @ResponseBody
    public AgpResponse pdfWordConvert(@RequestBody PdfWordConvertArgument param) {
        // The cast requires the injected bean to be an OfficeServiceImpl; any other implementation
        // throws ClassCastException.
        OfficeServiceImpl officeServiceImpl = (OfficeServiceImpl)officeService;
        PdfWordConvertResult result = officeServiceImpl.pdfWordConvert(param);
        return AgpResponse.success(result);
    }

}
