/*
 * Chooses between HTML and Word output.
 */
package cn.fenrovex.agp.service.model.question;

public enum RenderType {
    Html,
    Word
}
