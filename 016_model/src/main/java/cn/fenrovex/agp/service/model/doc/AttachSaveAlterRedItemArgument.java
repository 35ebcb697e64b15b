/*
 * Wraps a list of AttachSaveAlterRedItem records, kept by reference and possibly null.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.List;

public class AttachSaveAlterRedItemArgument {
	private List<AttachSaveAlterRedItem> data;

    public List<AttachSaveAlterRedItem> getData() {
        return data;
    }

    public void setData(List<AttachSaveAlterRedItem> data) {
        this.data = data;
    }
}
