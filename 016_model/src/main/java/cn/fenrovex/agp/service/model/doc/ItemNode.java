/*
 * Models one entry in a recursive item tree: an identifier, a title, a linked resource node and a
 * list of child items of the same type.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.List;

public class ItemNode {
    private String identitfier;

    private ResourceNode resource;

    private String title;

    /**
     * Null until set, so code walking the tree should treat null and empty alike when it stops
     * recursing.
     */
    private List<ItemNode> item;

    public String getIdentitfier() {
        return identitfier;
    }

    public ResourceNode getResource() {
        return resource;
    }

    public String getTitle() {
        return title;
    }

    public List<ItemNode> getItem() {
        return item;
    }

    public void setIdentitfier(String identitfier) {
        this.identitfier = identitfier;
    }

    public void setResource(ResourceNode resource) {
        this.resource = resource;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItem(List<ItemNode> item) {
        this.item = item;
    }
}
