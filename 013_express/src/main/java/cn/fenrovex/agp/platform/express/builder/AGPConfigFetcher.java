/*
 * Returns the configured SQL body for an sql id; the select builder calls it for fetch mode 2.
 */
package cn.fenrovex.agp.platform.express.builder;

public interface AGPConfigFetcher {
    String getSqlBody(String sqlId);
}
