package cn.fenrovex.agp.platform.core.data;

/**
 * Marks a parameter source that takes part in resolving prefixed parameters ("@@[prefix]name@@").
 */
public interface IParamerPrefixResolver {
}
