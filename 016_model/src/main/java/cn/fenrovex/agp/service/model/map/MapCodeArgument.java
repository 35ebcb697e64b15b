/*
 * Request for looking up map resources by barcode: lists of resource IDs, barcode contents and
 * barcode attribute fields.
 */
package cn.fenrovex.agp.service.model.map;

import java.util.List;

public class MapCodeArgument {
    /**
     * The three lists are independent; nothing here checks that their lengths agree.
     */
    private List<String> resIds;  //资源id
    private List<String> codeContents ; //条码内容
    private List<String> codeFields;  //条码属性字段

    public List<String> getResIds() {
        return resIds;
    }

    public List<String> getCodeContents() {
        return codeContents;
    }

    public List<String> getCodeFields() {
        return codeFields;
    }

    public void setResIds(List<String> resIds) {
        this.resIds = resIds;
    }

    public void setCodeContents(List<String> codeContents) {
        this.codeContents = codeContents;
    }

    public void setCodeFields(List<String> codeFields) {
        this.codeFields = codeFields;
    }
}
