/*
 * Carries a report control's paging request plus two parameter dictionaries, and also answers
 * named-parameter lookups as an IParamerValueResolver. User input is searched before shared
 * values.
 */
package cn.fenrovex.agp.service.model.report;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

public class ReportModelDbArgument implements IParamerValueResolver {

    private String rptCtrlId;//报表模型控件主键
    private int pageSize;
    private int pageIndex;//当前页码
    private MobileDictionary inputArgument;//用户输入的参数Map
    private MobileDictionary shareArgument;//共享参数Map

    /**
     * Looks the name up in inputArgument first, then shareArgument, and writes the first hit into
     * paramValue.argValue. For example, with input {a:1} and share {a:2, b:3}, "a" yields 1 and
     * "b" yields 3, while "c" or a blank name returns false. paramContext is not read.
     */
    @Override
    public boolean resolveParamerValue(String paramName, String[] paramContext, RefObject paramValue) {
        if (!StringUtils.isBlank(paramName)) {
            if (inputArgument != null && inputArgument.containsKey(paramName)) {
                paramValue.argValue = inputArgument.get(paramName);
                return true;
            }
            if (shareArgument != null && shareArgument.containsKey(paramName)) {
                paramValue.argValue = shareArgument.get(paramName);
                return true;
            }
        }
        // This reassigns only the local parameter, so on a miss the caller's RefObject keeps
        // whatever argValue it already had.
        paramValue = null;
        return false;
    }

    public String getRptCtrlId() {
        return rptCtrlId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public MobileDictionary getInputArgument() {
        return inputArgument;
    }

    public MobileDictionary getShareArgument() {
        return shareArgument;
    }

    public void setRptCtrlId(String rptCtrlId) {
        this.rptCtrlId = rptCtrlId;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setInputArgument(MobileDictionary inputArgument) {
        this.inputArgument = inputArgument;
    }

    public void setShareArgument(MobileDictionary shareArgument) {
        this.shareArgument = shareArgument;
    }
}
