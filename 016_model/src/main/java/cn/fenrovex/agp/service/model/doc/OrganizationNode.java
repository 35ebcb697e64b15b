/*
 * Represents one organization with an identifier, a title and its top-level item nodes, each of
 * which can nest further items.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.List;

public class OrganizationNode {
    private String identifier;

    private String title;

    private List<ItemNode> items;

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public List<ItemNode> getItems() {
        return items;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<ItemNode> items) {
        this.items = items;
    }
}
