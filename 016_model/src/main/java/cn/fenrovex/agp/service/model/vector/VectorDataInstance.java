/*
 * Holds the child item ids an instance applies to, together with the resource id and data source
 * id of that instance.
 */
package cn.fenrovex.agp.service.model.vector;

public class VectorDataInstance {
    private String[] itemIds; // 要应用实例的子项Id
    private String itemResId;
    private String dsId;

    /**
     * Returns the stored array itself, so changes a caller makes to its elements are seen here.
     */
    public String[] getItemIds() {
        return itemIds;
    }

    public String getItemResId() {
        return itemResId;
    }

    public String getDsId() {
        return dsId;
    }

    public void setItemIds(String[] itemIds) {
        this.itemIds = itemIds;
    }

    public void setItemResId(String itemResId) {
        this.itemResId = itemResId;
    }

    public void setDsId(String dsId) {
        this.dsId = dsId;
    }
}
