/*
 * Ties a template object to the position it links at: Start, End or Center. Both values are fixed
 * by the constructor, since there are no setters.
 */
package cn.fenrovex.agp.service.model.vector;

/**
 * 矢量与模板Obj关联
 */
public class VectorTemplateLink {
    private VectorTemplateLinkPos linkPos;
    private SysUIVectorTemplateObj templateObj;

    public VectorTemplateLink(VectorTemplateLinkPos pos, SysUIVectorTemplateObj obj) {
        linkPos = pos;
        templateObj = obj;
    }

    public VectorTemplateLinkPos getLinkPos() {
        return linkPos;
    }

    public SysUIVectorTemplateObj getTemplateObj() {
        return templateObj;
    }
}
