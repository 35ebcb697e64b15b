package cn.fenrovex.agp.platform.core.data;

import cn.fenrovex.agp.platform.utils.RefObject;

/**
 * An argument object that can resolve named parameters, such as "@@name@@" in a command.
 * A qualified name "A.B.name" arrives as name "name" with the range ["A", "B"].
 */
public interface IParamerValueResolver {

    /**
     * Resolves the parameter into value; false when this object does not know the name.
     */
    boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject<Object> value);

    /**
     * The value of an unqualified parameter, or null when it cannot be resolved.
     */
    default Object resolveParamerValue(String paramerName) {
        // A fresh holder per call, so nothing carries over from an earlier lookup.
        RefObject<Object> value = new RefObject<Object>();
        // A null range means an unqualified name; a value that resolves to null looks the same as
        // a miss.
        return resolveParamerValue(paramerName, null, value) ? value.getArgValue() : null;
    }

    /**
     * Looks the parameter up in a dictionary: the range steps into nested values first, then the
     * name is read (keys ignore case). False when the dictionary is null or a step is missing.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static boolean getValue(MobileDictionary dict, String paramerName, String[] paramerNameRange, RefObject value) {
        if (dict == null || paramerName == null) {
            return false;
        }
        // ignoreCase is always true here, matching the dictionary's case-insensitive keys.
        return PropertyValueHelper.getValue(dict, paramerName, paramerNameRange, true, value);
    }
}
