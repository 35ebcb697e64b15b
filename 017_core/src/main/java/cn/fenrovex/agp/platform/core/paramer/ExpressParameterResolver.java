package cn.fenrovex.agp.platform.core.paramer;

/**
 * Resolves a variable "@@[prefix.prefixRange]nameRanges.name.nameFunc@@" of an expression.
 * Implementations return their own "illegal" marker for names they do not know, so that other
 * resolvers can be asked.
 */
public interface ExpressParameterResolver {

    /**
     * A range is null when the prefix or the name has no path before it.
     */
    Object resolve(String prefix, String[] prefixRange, String name, String[] nameRanges, String nameFunc);
}
