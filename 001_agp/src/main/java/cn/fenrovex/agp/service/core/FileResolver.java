/*
 * Declares resolvers for files of a given extension, plus a static lookup that picks the
 * registered resolver whose extension matches.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.file.FileResolveArgument;

import java.util.List;

public interface FileResolver<T extends FileResolveArgument> {
    MobileBoolean resolveFile(T resolveArg) throws Exception;
    MobileBoolean resolveFile(Object resolveArg) throws Exception;
    String getResolveExtName();
    T createResolveArgument();

    static FileResolver getFileResolver(String extName) {
        // A blank extension, no registered resolvers, or no match all yield null. The comparison
        // ignores case, so "XLSX" matches "xlsx", and the first match in ContextManager's list
        // order is returned.
        if (!StringUtils.isBlank(extName)) {
            List<FileResolver> providers = ContextManager.findList(FileResolver.class);
            if (providers != null) {
                for (FileResolver provider : providers) {
                    if (extName.equalsIgnoreCase(provider.getResolveExtName())) {
                        return provider;
                    }
                }
            }
        }
        return null;
    }
}
