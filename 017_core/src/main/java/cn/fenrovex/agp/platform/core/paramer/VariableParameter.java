package cn.fenrovex.agp.platform.core.paramer;

/**
 * A parsed variable "@@[prefix]A.B.name@@": its source text, its prefix (e.g. U for the current
 * user, G for configuration) with the prefix path, and the name with the path leading to it.
 */
public interface VariableParameter {

    /** the variable as written, "@@...@@" */
    String getSrc();

    String getPrefix();

    /**
     * The path after the prefix, e.g. ["A", "B"] for "U.A.B"; null when there is none.
     */
    String[] getPrefixRange();

    String getParameterName();

    /**
     * The path before the name; null for a bare name.
     */
    String[] getNameRange();
}
