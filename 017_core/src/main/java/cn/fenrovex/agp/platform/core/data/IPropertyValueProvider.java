package cn.fenrovex.agp.platform.core.data;

/**
 * Read access to named values, as rows read into a CaseMap give it.
 */
public interface IPropertyValueProvider {

    /**
     * PropertyValueHelper calls get only after containsKey is true, so a stored null counts as
     * found.
     */
    Object get(Object name);

    boolean containsKey(Object name);
}
