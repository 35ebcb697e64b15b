/*
 * Declares attachment handling: temporary copies and files, attachment metadata and documents by
 * resource, loading of attachments and images, add, update and delete, batch download, paths and
 * image remarks. getInstance() resolves the implementation from ContextManager by both the name
 * "file_attach" and the type, so only a bean registered under that name is returned.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.doc.AttachAddArgument;
import cn.fenrovex.agp.service.model.doc.AttachDeleteArgument;
import cn.fenrovex.agp.service.model.doc.AttachDownloadArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchImageArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchResult;
import cn.fenrovex.agp.service.model.doc.AttachInfo;
import cn.fenrovex.agp.service.model.doc.AttachUpdateArgument;
import cn.fenrovex.agp.service.model.doc.FileResult;
import cn.fenrovex.agp.service.model.doc.PreviewFileResult;
import cn.fenrovex.agp.service.model.doc.SaveSysImageRemarksArgument;
import cn.fenrovex.agp.service.model.doc.SysAttach;
import cn.fenrovex.agp.service.model.doc.SysImageRemarks;
import cn.fenrovex.agp.service.model.doc.SysResDoc;

import java.io.IOException;
import java.util.List;

public interface IAttachProvider {
    static IAttachProvider getInstance() {
        return ContextManager.find("file_attach", IAttachProvider.class);
    }

    PreviewFileResult createTempAttach(AttachInfo attachInfo, String newFileName);

    boolean createTempFile(AttachInfo attachInfo, String newFileName);

    /**
     * Delegates with a null new file name, leaving the naming choice to the two-argument
     * implementation.
     */
    default boolean createTempFile(AttachInfo attachInfo) {
        return createTempFile(attachInfo, null);
    }

    SysAttach loadAttachThumbnail(String resId);

    AttachInfo getAttachInfo(String attachId);

    /**
     * This overload takes an array of resource ids and returns a list, while the single-argument
     * version takes one attachment id.
     */
    List<AttachInfo> getAttachInfo(String[] resIds);

    List<SysResDoc> getSysResDocInfo(String resId, String docId);

    MobileString getAttachName(String attachId);

    AttachFetchResult loadAttach(AttachFetchArgument attachFetchArgument);

    AttachFetchResult loadAttachImage(AttachFetchImageArgument attachFetchArgument);

    /**
     * Add, update and delete declare throws Exception, so callers must handle checked failures.
     * getAttachPath declares only IOException.
     */
    MobileString addAttach(AttachAddArgument addArgument) throws Exception;

    MobileBoolean updateAttach(AttachUpdateArgument updateArgument) throws Exception;

    MobileBoolean deleteAttach(AttachDeleteArgument deleteArgument) throws Exception;

    FileResult batchDownloadAttach(AttachDownloadArgument downloadArgument);

    MobileString getAttachPath(String attachId) throws IOException;

    MobileString addTempFile(AttachAddArgument addArgument);

    String getIDByFileName(String fileName);

    List<SysImageRemarks> loadImageRemarks(String BatchId);

    int saveImageRemarks(SaveSysImageRemarksArgument saveArg);
}
