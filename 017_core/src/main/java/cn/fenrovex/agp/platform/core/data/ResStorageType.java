package cn.fenrovex.agp.platform.core.data;

/**
 * Where the rows of a resource are kept. No caller names a constant yet; resource dictionaries
 * only carry the value.
 */
public enum ResStorageType {
}
