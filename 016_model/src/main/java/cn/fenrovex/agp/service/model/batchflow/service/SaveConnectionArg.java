/*
 * Pairs a definition id with a Connection object.
 */
package cn.fenrovex.agp.service.model.batchflow.service;

import cn.fenrovex.agp.service.model.batchflow.graph.Connection;

public class SaveConnectionArg {
    private DefinitionId definitionId;
    /**
     * Held by reference: Connection has public mutable fields, so edits made to the passed object
     * after setConnection are visible through getConnection.
     */
    private Connection connection;

    public void setDefinitionId(DefinitionId definitionId) {
        this.definitionId = definitionId;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public DefinitionId getDefinitionId() {
        return definitionId;
    }

    public Connection getConnection() {
        return connection;
    }
}
