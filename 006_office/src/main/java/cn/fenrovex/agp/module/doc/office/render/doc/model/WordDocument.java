/*
 * Fills a Word template through a WordTemplateHandler. The constructor loads the template file.
 * render first asks the handler for every mark, builds data for each one and passes it to
 * renderMark, and only then calls the handler's render with the context argument. save then writes
 * the filled document, so it belongs after render.
 */
package cn.fenrovex.agp.module.doc.office.render.doc.model;

import cn.fenrovex.agp.module.doc.office.render.ATemplateFileRenderContext;
import cn.fenrovex.agp.module.doc.office.render.IMarkInfo;
import cn.fenrovex.agp.module.doc.office.render.ITemplateControl;
import cn.fenrovex.agp.module.doc.office.render.doc.handler.IWordTemplateHandler;
import cn.fenrovex.agp.module.doc.office.render.doc.handler.WordTemplateHandler;
import cn.fenrovex.agp.module.doc.office.render.doc.util.DocUtil;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.service.model.file.DocItemType;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class WordDocument implements ITemplateControl {

    IWordTemplateHandler handler = new WordTemplateHandler();

    String tplFile;

    public WordDocument(String tplFile) {
        this.tplFile = tplFile;
        handler.setTemplate(tplFile);
    }

    /**
     * Builds what renderMark gets for one mark. Image marks get a file path, and other marks get
     * the argument paired with their data source.
     */
    private Object getData(IMarkInfo markInfo, ATemplateFileRenderContext context) {
        DocItemType itype = markInfo.getItemType();
        if (itype == DocItemType.image) {
            String processId = getProcessId(context);
            String path = "";
            try {
                path = PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(), true, "temp");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The file name comes from the context's process id and the mark id, inside the app's
            // writable temp folder.
            return PathFileHelper.unionFilePath(path, DocUtil.getFileName(processId, markInfo.getId()));
        } else {
            String dsid = markInfo.getId();
            // A non-image mark with no id part gets null, and no data-source lookup is done.
            if (dsid == null)
                return null;
            Object dsData = context.getMapDataSources().get(dsid);
            // The pair is in this order: index 0 is the render argument, index 1 is the data
            // source found under the mark id.
            return new Object[]{context.getArg(), dsData};
        }
    }

    private String getProcessId(ATemplateFileRenderContext context) {
        return context.getProcessId();
    }


    @Override
    public void render(ATemplateFileRenderContext context) {
        List<IMarkInfo> marks = this.handler.getMarks();
        for (IMarkInfo mark : marks) {
            Object obj = getData(mark, context);
            handler.renderMark(mark, obj);
        }
        Object inputArg = context.getArg();
        // This runs after all marks are filled, so the whole-document pass sees the filled
        // content.
        handler.render(inputArg);
    }

    @Override
    public void endRender(ATemplateFileRenderContext context) {

    }

    public void save(OutputStream stream) {
        handler.saveAs(stream);
    }


}
