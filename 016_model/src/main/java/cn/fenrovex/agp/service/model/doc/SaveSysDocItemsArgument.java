/*
 * Wraps the list of doc items to save so it can be passed as one request argument.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.List;

public class SaveSysDocItemsArgument {
    private List<SysDocItem> items;

    public List<SysDocItem> getItems() {
        return items;
    }

    public void setItems(List<SysDocItem> items) {
        this.items = items;
    }
}
