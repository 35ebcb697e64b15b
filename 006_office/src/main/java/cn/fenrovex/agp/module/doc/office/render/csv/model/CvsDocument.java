/*
 * Wraps one CSV template handler per document. The constructor loads the template. render looks up
 * each mark's data by its id in the context's data source map and hands that data to the handler.
 * save writes the collected rows to a stream. endRender does nothing here.
 */
package cn.fenrovex.agp.module.doc.office.render.csv.model;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.IMarkInfo;
import cn.fenrovex.agp.module.doc.office.render.ITemplateControl;
import cn.fenrovex.agp.module.doc.office.render.csv.handler.CvsTemplateHandler;
import cn.fenrovex.agp.module.doc.office.render.csv.handler.ICvsTemplateHandler;

import java.io.OutputStream;
import java.util.List;

public class CvsDocument implements ITemplateControl {
    ICvsTemplateHandler handler = new CvsTemplateHandler();

    public CvsDocument(String tplFile) {
        handler.setTemplate(tplFile);
    }

    @Override
    public void render(ATemplateFileRenderContext context) {
        List<IMarkInfo> marks = handler.getMarks();
        for (IMarkInfo mark : marks) {
            Object obj = getData(mark, context);
            handler.renderMark(mark, obj);
        }
    }

    /**
     * A mark with a null id gets null data, and an id that is absent from the map also gives null.
     */
    private Object getData(IMarkInfo markInfo, ATemplateFileRenderContext context) {
        String dsid = markInfo.getId();
        if (dsid == null)
            return null;
        return context.getMapDataSources().get(dsid);
    }

    @Override
    public void endRender(ATemplateFileRenderContext context) {

    }

    public void save(OutputStream stream){
        handler.saveAs(stream);
    }
}
