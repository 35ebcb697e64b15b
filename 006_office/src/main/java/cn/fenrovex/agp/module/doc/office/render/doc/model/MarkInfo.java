/*
 * Parses a template mark into parts split on "__", giving the item type and id.
 */
package cn.fenrovex.agp.module.doc.office.render.doc.model;

import cn.fenrovex.agp.module.doc.office.render.IMarkInfo;
import cn.fenrovex.agp.service.model.file.DocItemType;

public class MarkInfo implements IMarkInfo {

    String mark;
    String[] params;

    public MarkInfo(String mark) {
        this.mark = mark;
        // For "a__image__logo" the parts are a, image and logo, so the type is image and the id is
        // logo.
        this.params = mark.split("__");
    }

    @Override
    public String getId() {
        if (params.length >= 3)
            return params[2];
        else
            return null;
    }

    @Override
    public DocItemType getItemType() {
        // A name that is not a DocItemType constant makes valueOf throw IllegalArgumentException;
        // fewer than two parts falls back to text.
        if (params.length >= 2)
            return DocItemType.valueOf(params[1]);
        return DocItemType.text;
    }

    @Override
    public String getSrc() {
        return mark;
    }
}
