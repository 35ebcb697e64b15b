/*
 * Holds a linked-server name and an optional instance name, parsing them from bracketed text and
 * writing them back in the same bracketed form. The one-string constructor splits the text with
 * SERVER_PATTERN, while the two-string constructor takes both parts directly.
 */
package cn.fenrovex.agp.platform.express.schema;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SQL Server linked-server part of a qualified name, written "[server]" or
 * "[server\instance]".
 */
public final class Server implements MultiPartName {
    /**
     * Group 1, the server name, is any run of characters except ] or a backslash. Group 2, which
     * is optional, follows a single backslash and runs to the closing bracket.
     */
    public static final Pattern SERVER_PATTERN = Pattern.compile("\\[([^\\]\\\\]+)(?:\\\\([^\\]]+))?\\]");

    private String serverName;
    private String instanceName;

    /**
     * Takes the bracketed text as written; text that is not bracketed is taken as the server name.
     */
    public Server(String serverAndInstanceName) {
        if (serverAndInstanceName != null) {
            Matcher matcher = SERVER_PATTERN.matcher(serverAndInstanceName);
            // The whole text must match. [srv\inst] gives srv and inst, [srv] gives srv with a
            // null instance, and plain srv is kept as the server name. Null input leaves both
            // names null.
            if (matcher.matches()) {
                serverName = matcher.group(1);
                instanceName = matcher.group(2);
            } else {
                serverName = serverAndInstanceName;
            }
        }
    }

    public Server(String serverName, String instanceName) {
        this.serverName = serverName;
        this.instanceName = instanceName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    @Override
    public String getFullyQualifiedName() {
        // With no server name there is no server part at all, so Database writes only its own
        // name. An empty instance name is treated like none.
        if (serverName == null || serverName.isEmpty()) {
            return "";
        }
        if (instanceName != null && !instanceName.isEmpty()) {
            return "[" + serverName + "\\" + instanceName + "]";
        }
        return "[" + serverName + "]";
    }

    @Override
    public String toString() {
        return getFullyQualifiedName();
    }
}
