/*
 * Pairs a definition id with a connection id string; both stay null until their setters run, and
 * the getters return exactly the references stored.
 */
package cn.fenrovex.agp.service.model.batchflow.service;

public class GetConnectionArg {
    private DefinitionId definitionId;
    private String connectionId;

    public void setDefinitionId(DefinitionId definitionId) {
        this.definitionId = definitionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public DefinitionId getDefinitionId() {
        return definitionId;
    }

    public String getConnectionId() {
        return connectionId;
    }
}
