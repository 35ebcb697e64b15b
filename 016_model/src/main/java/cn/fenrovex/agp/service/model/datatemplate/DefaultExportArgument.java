/*
 * Carries the settings for a default export: a parameter dictionary, a resource id, a workbook
 * title, a version string and a list of extra filter strings. Only resId is private; the other
 * fields have package access, so code in this package can also set them without the setters.
 */
package cn.fenrovex.agp.service.model.datatemplate;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import java.util.List;

public class DefaultExportArgument {

MobileDictionary argument;
 private String resId;
  String workbookTitle;
    String version;
    List<String> extFilter;

    public MobileDictionary getArgument(){
        return this.argument;
    }
    public String getResId() {
        return resId;
    }
    public String getWorkbookTitle()
    {
        return workbookTitle;
    }
    public String getVersion(){
        return version;
    }
    public List<String> getExtFilter()
    {
        return extFilter;
    }

    public void setArgument(MobileDictionary argument) {
        this.argument = argument;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setWorkbookTitle(String workbookTitle) {
        this.workbookTitle = workbookTitle;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setExtFilter(List<String> extFilter) {
        this.extFilter = extFilter;
    }
}
