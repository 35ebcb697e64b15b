/*
 * Request holder pairing a definition id with a whole Connection to store; the connection is held
 * by reference, so changes the caller makes to it later show through the getter.
 */
package cn.fenrovex.agp.service.model.inference.service;

import cn.fenrovex.agp.service.model.inference.graph.Connection;

public class SaveConnectionArg {
    private String definitionId;
    private Connection connection;

    public void setDefinitionId(String definitionId) {
        this.definitionId = definitionId;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public String getDefinitionId() {
        return this.definitionId;
    }

    public Connection getConnection() {
        return this.connection;
    }
}
