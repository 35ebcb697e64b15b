/*
 * Renders a CSV output from a template: render stores the output stream on the context, builds a
 * CvsDocument from the context's template file, fills it from the context's data sources, then
 * writes it to that stream. The context passed to render must be the CsvTemplateFileRenderContext
 * that createContext returns, because render casts it.
 */
package cn.fenrovex.agp.module.doc.office.render.csv;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRender;
import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.csv.model.CvsDocument;

import java.io.OutputStream;

import org.springframework.stereotype.Component;

@Component
public class CsvTemplateFileRender extends ATemplateFileRender {


    @Override
    public ATemplateFileRenderContext createContext() {
        return new CsvTemplateFileRenderContext();
    }

    @Override
    public void render(ATemplateFileRenderContext context, OutputStream writer) {
        context.setWriter(writer);
        CsvTemplateFileRenderContext ctx = (CsvTemplateFileRenderContext) context;
        // Order matters here: onRender and flush both read the document that onCreate stores on
        // the context.
        onCreate(ctx);
        onRender(ctx);
        flush(ctx);
    }

    private void flush(CsvTemplateFileRenderContext context) {
        context.getCvsDocument().save(context.getWriter());
    }

    private void onRender(CsvTemplateFileRenderContext context) {
        context.getCvsDocument().render(context);
        context.getCvsDocument().endRender(context);
    }

    private void onCreate(CsvTemplateFileRenderContext context) {
        context.setCvsDocument(new CvsDocument(context.getTemplateFile()));
    }
}
