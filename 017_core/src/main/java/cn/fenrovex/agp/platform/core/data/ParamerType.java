package cn.fenrovex.agp.platform.core.data;

/**
 * Direction of a policy parameter.
 */
public enum ParamerType {
    /**
     * Reordering the constants changes ordinal() and compareTo for every one of them.
     */
    InputParamer,
    OutputParamer,
    ShareParamer
}
