/*
 * Pairs a vector template with a flag that says whether it is the root template.
 */
package cn.fenrovex.agp.service.model.vector;

public class VectorTemplateData {
    /**
     * 是否为根的模板
     */
    private boolean isRootTemplate;
    /**
     * 图形相关模板
     */
    private SysUIVectorTemplate template;

    /**
     * The one-argument form marks the template as not being the root.
     */
    public VectorTemplateData(SysUIVectorTemplate template) {
        this(template, false);
    }

    public VectorTemplateData(SysUIVectorTemplate template, boolean isRoot) {
        setTemplate(template);
        setRootTemplate(isRoot);
    }

    public boolean isRootTemplate() {
        return isRootTemplate;
    }

    public SysUIVectorTemplate getTemplate() {
        return template;
    }

    /**
     * The setter name drops the is prefix so that it pairs with the isRootTemplate getter in bean
     * style.
     */
    public void setRootTemplate(boolean rootTemplate) {
        isRootTemplate = rootTemplate;
    }

    public void setTemplate(SysUIVectorTemplate template) {
        this.template = template;
    }
}
