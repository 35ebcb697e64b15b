/*
 * Request holder pairing a definition id with a connection id, the two keys needed to pick out one
 * Connection within that definition's graph.
 */
package cn.fenrovex.agp.service.model.inference.service;

public class GetConnectionArg {
    private String definitionId;
    private String connectionId;

    public void setDefinitionId(String definitionId) {
        this.definitionId = definitionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getDefinitionId() {
        return this.definitionId;
    }

    public String getConnectionId() {
        return this.connectionId;
    }
}
