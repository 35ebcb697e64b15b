/*
 * Declares simple template import, with instance() finding the implementation through
 * ContextManager.find.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.datatemplate.ImportTemplateArgument;
import cn.fenrovex.agp.service.model.datatemplate.ImportTemplateResult;

public interface DataTemplateService {
    static DataTemplateService instance() {
        return ContextManager.find(DataTemplateService.class);
    }
    ImportTemplateResult simpleImport(ImportTemplateArgument importArg);
}
