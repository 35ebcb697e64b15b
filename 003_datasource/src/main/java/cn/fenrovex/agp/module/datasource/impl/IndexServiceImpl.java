package cn.fenrovex.agp.module.datasource.impl;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.IIndexService;
import cn.fenrovex.agp.service.model.file.FetchRenderFileArgument;
import cn.fenrovex.agp.service.model.file.FetchRenderFileResult;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * IIndexService: an app's configured images are the files of its "Image" folder
 * (PathFileHelper.getApplicationWritablePath(appId, false, "Image"), where QrHelper keeps its codes
 * too); the second argument of the image members is the app id (a blank one is the current app).
 */
@Service
public class IndexServiceImpl implements IIndexService {

    /**
     * Null for a blank name, for a name that resolves outside the app's Image folder, and for a
     * missing file or a directory.
     */
    private static File cfgImage(String imageName, String appId) {
        if (StringUtils.isBlank(imageName)) {
            return null;
        }
        try {
            // A blank appId is the current app, as the class comment says.
            File dir = new File(PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(appId), false, "Image"));
            File file = new File(dir, imageName);
            // Both paths are canonical, so a name such as "../other.png" is caught. The added
            // separator also keeps a sibling folder such as "Image2" from passing the prefix test.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return null;
            }
            return file.isFile() ? file : null;
        } catch (IOException e) {
            // getCanonicalPath can throw IOException; it is rethrown unchecked.
            throw new AppException(e);
        }
    }

    /**
     * The image's path under the writable base, e.g. "demo/Image/logo.png"; null when the app has no
     * such image.
     */
    @Override
    public String fetchCfgImagePath(String imageName, String appId) {
        File file = cfgImage(imageName, appId);
        // The app folder is two levels above the file, so ".../demo/Image/logo.png" gives
        // "demo/Image/logo.png".
        return file == null ? null : file.getParentFile().getParentFile().getName() + "/Image/" + file.getName();
    }

    /**
     * The bytes of the image; null when the app has no such image.
     */
    @Override
    public byte[] fetchCfgImage(String imageName, String appId) {
        File file = cfgImage(imageName, appId);
        try {
            return file == null ? null : FileUtil.readFileToByteArray(file.getPath());
        } catch (IOException e) {
            throw new AppException(e);
        }
    }

    /**
     * Nothing in the platform calls the page and template members and nothing tells what they do.
     */
    @Override
    public String initPageService(String appId, boolean cacheable) {
        throw new UnsupportedOperationException("initPageService");
    }

    @Override
    public List<FetchRenderFileResult> fetchTemplateFile(FetchRenderFileArgument renderFileArgument) {
        throw new UnsupportedOperationException("fetchTemplateFile");
    }
}
