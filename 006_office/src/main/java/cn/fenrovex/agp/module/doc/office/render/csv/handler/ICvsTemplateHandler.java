/*
 * Contract for a CSV template handler: load a template, list its marks, render each mark's data,
 * then save the collected rows.
 */
package cn.fenrovex.agp.module.doc.office.render.csv.handler;

import cn.fenrovex.agp.module.doc.office.render.IMarkInfo;

import java.io.OutputStream;
import java.util.List;

public interface ICvsTemplateHandler {
    void setTemplate(String tplFile);

    List<IMarkInfo> getMarks();

    void renderMark(IMarkInfo mark, Object content);

    void saveAs(OutputStream stream);
}
