/*
 * Wraps a list of SaveSysPreferenceArgument so a batch travels as one object; the list is kept by
 * reference and may be null.
 */
package cn.fenrovex.agp.service.model.sys;

import java.util.List;

public class SaveSysPreferenceListArgument {
    private List<SaveSysPreferenceArgument> items;

    public List<SaveSysPreferenceArgument> getItems() {
        return items;
    }

    public void setItems(List<SaveSysPreferenceArgument> items) {
        this.items = items;
    }
}
