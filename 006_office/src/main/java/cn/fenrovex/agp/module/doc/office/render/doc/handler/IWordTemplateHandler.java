/*
 * Interface for a Word template engine: load a template, list its marks, fill each mark with data,
 * render with an argument, then write the result.
 */
package cn.fenrovex.agp.module.doc.office.render.doc.handler;

import cn.fenrovex.agp.module.doc.office.render.IMarkInfo;

import java.io.OutputStream;
import java.util.List;

public interface IWordTemplateHandler {

    public void setTemplate(String path);

    void render(Object obj);

    public List<IMarkInfo> getMarks();

    void renderMark(IMarkInfo markInfo, Object data);

    void saveAs(OutputStream stream);
}
