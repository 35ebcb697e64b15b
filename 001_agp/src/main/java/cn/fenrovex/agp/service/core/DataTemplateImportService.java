/*
 * Declares the single operation that imports template-described data into the database and returns
 * an import result.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.service.model.datatemplate.ImportDataByTemplateArgument;
import cn.fenrovex.agp.service.model.datatemplate.ImportTemplateResult;

public interface DataTemplateImportService {
    ImportTemplateResult importDataToDb(ImportDataByTemplateArgument importArg); }
