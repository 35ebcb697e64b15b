/*
 * Carries the settings for a template import: file, template id, an id for the SQL run after
 * import, first row, app id and a partial-import flag held as a String. It also resolves
 * parameters from two dictionaries through resolveParamerValue.
 */
package cn.fenrovex.agp.service.model.datatemplate;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

public class ImportTemplateArgument implements IParamerValueResolver {
    private String fileName;

    private String dataTmpId;
    private String afterImpSqlId;

    /**
     * An int, so it is 0 until set.
     */
    private int beginRow;
    private String appId;
    private MobileDictionary inputArgument;
    private MobileDictionary sharedArgument;
    private MobileDictionary inputPara;
    /**
     * A String here, unlike the boolean in ImportDataByTemplateArgument; callers must parse it
     * themselves.
     */
    private String partialImport;


    /**
     * Looks in inputArgument first, then in sharedArgument, so a key found in both gets the input
     * value. The value is passed on as it is, with no escaping. A present key with a null value
     * still returns true. A blank name, or a name found in neither dictionary, sets value to null
     * and returns false. Neither inputPara nor paramerNameRange is read.
     */
    @Override
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject value) {
        if (!StringUtils.isBlank(paramerName)) {
            if (this.inputArgument != null && this.inputArgument.containsKey(paramerName)) {
                value.argValue = this.inputArgument.get(paramerName);
                return true;
            }

            if (this.sharedArgument != null && this.sharedArgument.containsKey(paramerName)) {
                value.argValue = this.sharedArgument.get(paramerName);
                return true;
            }
        }

        value.argValue = null;
        return false;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDataTmpId() {
        return dataTmpId;
    }

    public String getAfterImpSqlId() {
        return afterImpSqlId;
    }

    public int getBeginRow() {
        return beginRow;
    }

    public String getAppId() {
        return appId;
    }

    public MobileDictionary getInputArgument() {
        return inputArgument;
    }

    public MobileDictionary getSharedArgument() {
        return sharedArgument;
    }

    public MobileDictionary getInputPara() {
        return inputPara;
    }

    public String getPartialImport() {
        return partialImport;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDataTmpId(String dataTmpId) {
        this.dataTmpId = dataTmpId;
    }

    public void setAfterImpSqlId(String afterImpSqlId) {
        this.afterImpSqlId = afterImpSqlId;
    }

    public void setBeginRow(int beginRow) {
        this.beginRow = beginRow;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setInputArgument(MobileDictionary inputArgument) {
        this.inputArgument = inputArgument;
    }

    public void setSharedArgument(MobileDictionary sharedArgument) {
        this.sharedArgument = sharedArgument;
    }

    public void setInputPara(MobileDictionary inputPara) {
        this.inputPara = inputPara;
    }

    public void setPartialImport(String partialImport) {
        this.partialImport = partialImport;
    }
}
