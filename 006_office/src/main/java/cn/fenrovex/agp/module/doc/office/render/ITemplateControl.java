package cn.fenrovex.agp.module.doc.office.render;

/**
 * 将自定义模板控件添加到渲染器来控制模板渲染逻辑
 */

public interface ITemplateControl {

    /**
     * 渲染处理
     *
     * @param context 模板渲染上下文数据
     */
    void render(final ATemplateFileRenderContext context);

    /**
     * 在文档执行完成后调用，请释放资源等处理
     */
    void endRender(final ATemplateFileRenderContext context);

}
