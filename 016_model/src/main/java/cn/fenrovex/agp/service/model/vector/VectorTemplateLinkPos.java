/*
 * Lists the three positions a VectorTemplateLink can attach at: Start, End and Center.
 */
package cn.fenrovex.agp.service.model.vector;

public enum VectorTemplateLinkPos {
    Start,
    End,
    Center;
}
