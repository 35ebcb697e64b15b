/*
 * Contract for any object that reports one fully qualified name string.
 */
package cn.fenrovex.agp.platform.express.schema;

public interface MultiPartName {
    String getFullyQualifiedName();
}
