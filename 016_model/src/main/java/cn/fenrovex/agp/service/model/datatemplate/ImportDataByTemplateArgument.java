/*
 * Carries the settings for an import through a data template: template id, file name, first row
 * and a partial-import switch. It also answers parameter lookups from its inputPara dictionary
 * through resolveParamerValue.
 */
package cn.fenrovex.agp.service.model.datatemplate;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

public class ImportDataByTemplateArgument implements IParamerValueResolver {
    private String dataTmpId;
    private String fileName;
    private int beginRow;
    private MobileDictionary inputPara;


    private boolean partialImport;

    /**
     * A null inputPara gives null for every name, the same result as a missing key.
     */
    public Object getParaValue(String paraName) {
        if (inputPara == null) {
            return null;
        }
        return this.inputPara.get(paraName);

    }

    /**
     * Null or blank values become "". Otherwise each single quote is doubled, as in SQL string
     * literals; for example, O'Neil becomes O''Neil.
     */
    public String getSafeParaValue(String paraName) {
        Object v = getParaValue(paraName);
        return v == null ? "" : (StringUtils.isBlank(v.toString()) ? "" : (v.toString().replace("'", "''")));
    }

    /**
     * paramerNameRange is not read. A key that is present always counts as resolved, even when its
     * value is null, which comes back as "". On a miss, value is left unchanged.
     */
    @Override
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject<Object> value) {

        if (inputPara != null && inputPara.containsKey(paramerName)) {
            value.setArgValue(this.getSafeParaValue(paramerName));
            return true;
        }
        return false;
    }

    public String getDataTmpId() {
        return dataTmpId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getBeginRow() {
        return beginRow;
    }

    public MobileDictionary getInputPara() {
        return inputPara;
    }

    public boolean isPartialImport() {
        return partialImport;
    }

    public void setDataTmpId(String dataTmpId) {
        this.dataTmpId = dataTmpId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setBeginRow(int beginRow) {
        this.beginRow = beginRow;
    }

    public void setInputPara(MobileDictionary inputPara) {
        this.inputPara = inputPara;
    }

    public void setPartialImport(boolean partialImport) {
        this.partialImport = partialImport;
    }

}
