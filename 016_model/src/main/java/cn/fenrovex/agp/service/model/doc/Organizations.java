/*
 * Collects the organization nodes together with the identifier of the default one. Nothing here
 * checks that this identifier matches a node in the list, so a lookup by it may find none.
 */
package cn.fenrovex.agp.service.model.doc;

import java.util.List;

public class Organizations {
    private String defaultOrganizeIdentifier;

    private List<OrganizationNode> organizationNodes;

    public String getDefaultOrganizeIdentifier() {
        return defaultOrganizeIdentifier;
    }

    public List<OrganizationNode> getOrganizationNodes() {
        return organizationNodes;
    }

    public void setDefaultOrganizeIdentifier(String defaultOrganizeIdentifier) {
        this.defaultOrganizeIdentifier = defaultOrganizeIdentifier;
    }

    public void setOrganizationNodes(List<OrganizationNode> organizationNodes) {
        this.organizationNodes = organizationNodes;
    }
}
