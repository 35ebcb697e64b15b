/*
 * Points at a resource by identifier and href; it is the object that ItemNode holds in its
 * resource field.
 */
package cn.fenrovex.agp.service.model.doc;

public class ResourceNode {
   private String identifier;
   private String href;

    public String getIdentifier() {
        return identifier;
    }

    public String getHref() {
        return href;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
