/*
 * Declares index-page services: page service setup by app id, configured image lookup as a path or
 * as bytes with a default, and template file rendering. The three notification methods do nothing
 * unless overridden, and getAttachProvider defaults to IAttachProvider.getInstance().
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.file.FetchRenderFileArgument;
import cn.fenrovex.agp.service.model.file.FetchRenderFileResult;

import java.util.List;

public interface IIndexService {
  static IIndexService instance() {
    return ContextManager.findOne(IIndexService.class);
  }

  default void fireAppId(String acpMemberId, String appId, String brno) {
  }

  default void backservice(String appId, String serviceName, boolean cacheable) {
  }

  default void iotProductService(String name, String productId, boolean cacheable) {
  }

  String initPageService(String appId, boolean cacheable);
  String fetchCfgImagePath(String imageName, String defaultImage);
  byte[] fetchCfgImage(String imageName, String defaultFileName);
  List<FetchRenderFileResult> fetchTemplateFile(FetchRenderFileArgument renderFileArgument);
  default IAttachProvider getAttachProvider() {
    return IAttachProvider.getInstance();
  }

  /**
   * Callback that takes the same three arguments as fireAppId.
   */
  interface IAppIdListener {
    void fire(String acpMemberId, String appId, String brno);
  }
}
