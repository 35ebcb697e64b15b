/*
 * Holds three link ids, stLink, edLink and ctLink, as plain strings. Each stays null until set,
 * and nothing ties the three together.
 */
package cn.fenrovex.agp.service.model.vector;

public class VectorLinkId {
    private String stLink;
    private String edLink;
    private String ctLink;

    public String getStLink() {
        return stLink;
    }
    public String getEdLink() {
        return edLink;
    }
    public String getCtLink() {
        return ctLink;
    }

    public void setStLink(String stLink) {
        this.stLink = stLink;
    }
    public void setEdLink(String edLink) {
        this.edLink = edLink;
    }
    public void setCtLink(String ctLink) {
        this.ctLink = ctLink;
    }
}
