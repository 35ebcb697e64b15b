package cn.fenrovex.agp.service.model.datatemplate;

/**
 * Holds the single template id for a template export.
 */
public class ExportTemplateArgument {
    private String dataTmpId;

    public String getDataTmpId() {
        return dataTmpId;
    }

    public void setDataTmpId(String dataTmpId) {
        this.dataTmpId = dataTmpId;
    }
}
