/*
 * Declares report data selection and Excel export from the same ReportModelDbArgument, with
 * instance() resolving the implementation through ContextManager.find.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.doc.FileResult;
import cn.fenrovex.agp.service.model.report.ReportModelDbArgument;
import cn.fenrovex.agp.service.model.report.ReportModelDbResult;

public interface ReportService {
    static ReportService instance() {
        return ContextManager.find(ReportService.class);
    }
    ReportModelDbResult selectRptDataSource(ReportModelDbArgument arg);
    FileResult exportRptDataToExcel(ReportModelDbArgument arg);
}
