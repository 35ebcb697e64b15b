/*
 * Context for CSV rendering that adds the CvsDocument, which CsvTemplateFileRender sets before
 * rendering and reads back to save.
 */
package cn.fenrovex.agp.module.doc.office.render.csv;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.csv.model.CvsDocument;

public class CsvTemplateFileRenderContext extends ATemplateFileRenderContext {
    CvsDocument cvsDocument;

    public CvsDocument getCvsDocument() {
        return cvsDocument;
    }

    public void setCvsDocument(CvsDocument cvsDocument) {
        this.cvsDocument = cvsDocument;
    }
}
