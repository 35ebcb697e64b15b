/*
 * Context for Word rendering that holds the WordDocument, which DocTemplateFileRender creates in
 * onCreate and later renders and saves.
 */
package cn.fenrovex.agp.module.doc.office.render.doc;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.doc.model.WordDocument;

public class DocTemplateFileRenderContext extends ATemplateFileRenderContext {
    WordDocument wordDocument;

    public WordDocument getWordDocument() {
        return wordDocument;
    }

    public void setWordDocument(WordDocument wordDocument) {
        this.wordDocument = wordDocument;
    }
}
