package cn.fenrovex.agp.platform.express.schema;

/**
 * The database part of a qualified table name, optionally on a linked server; the name is null
 * when the table names none.
 */
public final class Database implements MultiPartName {
    private Server server;
    private String databaseName;

    public Database(String databaseName) {
        this.databaseName = databaseName;
    }

    public Database(Server server, String databaseName) {
        this.server = server;
        this.databaseName = databaseName;
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    /**
     * "[server].db", "db" or "".
     */
    @Override
    public String getFullyQualifiedName() {
        StringBuilder fqn = new StringBuilder();
        if (server != null) {
            fqn.append(server.getFullyQualifiedName());
        }
        // A dot follows only a non-empty server part, so with no server the name stands alone,
        // e.g. "db".
        if (fqn.length() > 0) {
            fqn.append('.');
        }
        // With neither server nor name the result is "", which Table reads as having no database.
        if (databaseName != null) {
            fqn.append(databaseName);
        }
        return fqn.toString();
    }

    @Override
    public String toString() {
        return getFullyQualifiedName();
    }
}
