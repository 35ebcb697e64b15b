/*
 * Base template node for the Excel renderer: render narrows the shared context to the Excel
 * context and passes it to the renderOwenr hook, which subclasses override; here the hook and
 * endRender do nothing.
 */
package cn.fenrovex.agp.module.doc.office.render.excel.model;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.ITemplateControl;
import cn.fenrovex.agp.module.doc.office.render.excel.ExcelTemplateFileRenderContext;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;

public class ATemplateItem implements ITemplateControl {
    protected Logger logger = LoggerFactory.getLogger(this.getClass());
    @Override
    public void render(ATemplateFileRenderContext context) {
        // The cast throws ClassCastException if a non-Excel context is passed in.
        renderOwenr((ExcelTemplateFileRenderContext) context);
    }

    protected void renderOwenr(ExcelTemplateFileRenderContext context) {
    }

    @Override
    public void endRender(ATemplateFileRenderContext context) {
    }
}
