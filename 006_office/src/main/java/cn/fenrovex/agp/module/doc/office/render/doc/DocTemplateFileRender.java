/*
 * Renders a Word document from a template: render stores the output stream on the context, builds
 * a WordDocument from the context's template file, runs its render and endRender, then saves it to
 * that stream. The context must be the DocTemplateFileRenderContext made by createContext, because
 * render casts to it.
 */
package cn.fenrovex.agp.module.doc.office.render.doc;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRender;
import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.doc.model.WordDocument;

import java.io.OutputStream;

import org.springframework.stereotype.Component;

@Component
public class DocTemplateFileRender extends ATemplateFileRender {


    @Override
    public ATemplateFileRenderContext createContext() {
        return new DocTemplateFileRenderContext();
    }

    @Override
    public void render(ATemplateFileRenderContext context, OutputStream writer) {
        context.setWriter(writer);
        DocTemplateFileRenderContext ctx = (DocTemplateFileRenderContext) context;
        // onCreate must run first, since onRender and flush both use the document it stores on the
        // context.
        onCreate(ctx);
        onRender(ctx);
        flush(ctx);
    }

    private void flush(DocTemplateFileRenderContext context) {
        context.getWordDocument().save(context.getWriter());
    }

    private void onRender(DocTemplateFileRenderContext context) {
        context.getWordDocument().render(context);
        context.getWordDocument().endRender(context);
    }

    private void onCreate(DocTemplateFileRenderContext context) {
        context.setWordDocument(new WordDocument(context.getTemplateFile()));
    }
}
