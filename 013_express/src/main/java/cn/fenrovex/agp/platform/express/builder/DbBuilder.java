/*
 * Abstract hook that turns a parameter name into its vendor-specific placeholder and
 * parameter-name forms.
 */
package cn.fenrovex.agp.platform.express.builder;

public abstract class DbBuilder {
    public abstract String buildParamHolder(String paramName);
    public abstract String buildParamName(String paramName);
}
