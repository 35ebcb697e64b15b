/*
 * Bundles three string keys that every argument class here except GetRulesArg holds as its
 * definitionId; all start null and the setters accept any value, null included.
 */
package cn.fenrovex.agp.service.model.batchflow.service;

public class DefinitionId {
    private String resId;

    private String pkId;

    private String dataField;

    public String getResId() {
        return resId;
    }

    public String getPkId() {
        return pkId;
    }

    public String getDataField() {
        return dataField;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    public void setDataField(String dataField) {
        this.dataField = dataField;
    }
}
