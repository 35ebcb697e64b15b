/*
 * Empty base type that SelectBuilderWithAGPConfig extends.
 */
package cn.fenrovex.agp.platform.express.builder;

public class SelectBuilder {

}
