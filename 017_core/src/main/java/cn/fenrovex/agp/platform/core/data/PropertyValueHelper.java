/*
 * Resolves a property name against a Map (exact key first, then a case-insensitive key scan), an
 * IPropertyValueProvider, or a bean through a cached Accessor built by reflection. Inside, every
 * lookup yields either the value or the private NOT_FOUND marker, so a present property holding
 * null is told apart from a missing one; the public getters turn that into a boolean plus
 * RefObject, or into plain null. step walks the name range with the same read before the final
 * name is read or written. Map writes store the value as is, while bean writes pass it through
 * convert to the setter or field type.
 */
package cn.fenrovex.agp.platform.core.data;

import cn.fenrovex.agp.platform.utils.RefObject;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads and writes named values of maps and beans (getter/setter first, then field). Lookups
 * return whether the name was found, the value going into a RefObject.
 * A name range ["A", "B"] steps into obj.A.B before the name is read or written.
 */
public class PropertyValueHelper {

    /**
     * A private object compared by identity, so no real property value can ever equal it.
     */
    private static final Object NOT_FOUND = new Object();

    /** class name + '#' + lower-cased property -> accessor; NONE when the class has no such property */
    private static final Map<String, Accessor> accessors = new ConcurrentHashMap<>();
    /**
     * Cached for names a class lacks, so repeated misses skip the reflection scan; callers compare
     * against it by identity.
     */
    private static final Accessor NONE = new Accessor(null, null, null, null);

    /**
     * The named value (name ignores case), or null when it is missing.
     */
    public static Object getValue(Object obj, String name) {
        Object v = read(obj, name, true);
        return v == NOT_FOUND ? null : v;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean getValue(Object obj, String name, RefObject value) {
        return getValue(obj, name, null, true, value);
    }

    @SuppressWarnings("rawtypes")
    public static boolean getValue(Object obj, String name, boolean ignoreCase, RefObject value) {
        return getValue(obj, name, null, ignoreCase, value);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean getValue(Object obj, String name, String[] nameRange, boolean ignoreCase, RefObject value) {
        // A null anywhere along the range ends as not found: step returns NOT_FOUND for a null
        // before a further step, and read gives NOT_FOUND for a null target.
        Object target = step(obj, nameRange, ignoreCase);
        Object v = target == NOT_FOUND ? NOT_FOUND : read(target, name, ignoreCase);
        if (v == NOT_FOUND) {
            if (value != null) {
                value.argValue = null;
            }
            return false;
        }
        if (value != null) {
            value.argValue = v;
        }
        return true;
    }

    /**
     * Reads one property of obj itself (no name range).
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static boolean getPropertyObject(Object obj, String name, boolean ignoreCase, RefObject value) {
        // Unlike getValue, a miss leaves value untouched, and value must not be null.
        Object v = read(obj, name, ignoreCase);
        if (v == NOT_FOUND) {
            return false;
        }
        value.argValue = v;
        return true;
    }

    public static void setValue(Object obj, String name, Object value) {
        setValue(obj, name, null, true, value);
    }

    /**
     * Writes the value, converted to the property type. A missing step in the range or an
     * unknown bean property leaves everything unchanged.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void setValue(Object obj, String name, String[] nameRange, boolean ignoreCase, Object value) {
        Object target = step(obj, nameRange, ignoreCase);
        if (target == NOT_FOUND || target == null || name == null) {
            return;
        }
        if (target instanceof Map) {
            Map map = (Map) target;
            // With ignoreCase an existing key of other case is overwritten rather than a second
            // key added: for a map holding "Name", setting "NAME" replaces the "Name" entry.
            Object key = ignoreCase ? findKey(map, name) : null;
            map.put(key == null ? name : key, value);
            return;
        }
        // An unknown bean property is ignored, and so is one with only a getter or a final field,
        // because Accessor.set then does nothing.
        Accessor acc = accessor(target.getClass(), name, ignoreCase);
        if (acc == NONE) {
            return;
        }
        try {
            acc.set(target, value);
        } catch (Exception e) {
            // Setter or conversion failures surface here as IllegalArgumentException, whereas read
            // turns getter failures into NOT_FOUND.
            throw new IllegalArgumentException("cannot set " + name + " of " + target.getClass().getName(), e);
        }
    }

    private static Object step(Object obj, String[] nameRange, boolean ignoreCase) {
        Object current = obj;
        if (nameRange != null) {
            for (String n : nameRange) {
                if (n == null || current == null) {
                    return NOT_FOUND;
                }
                current = read(current, n, ignoreCase);
                if (current == NOT_FOUND) {
                    return NOT_FOUND;
                }
            }
        }
        return current;
    }

    @SuppressWarnings("rawtypes")
    private static Object read(Object obj, String name, boolean ignoreCase) {
        if (obj == null || name == null) {
            return NOT_FOUND;
        }
        if (obj instanceof Map) {
            Map map = (Map) obj;
            // The exact key is tried first so it wins over the scan in findKey, which is linear in
            // the map size.
            if (map.containsKey(name)) {
                return map.get(name);
            }
            Object key = ignoreCase ? findKey(map, name) : null;
            return key == null ? NOT_FOUND : map.get(key);
        }
        // The name is passed as given; ignoreCase is not applied, so case matching is left to the
        // provider.
        if (obj instanceof IPropertyValueProvider) {
            IPropertyValueProvider p = (IPropertyValueProvider) obj;
            return p.containsKey(name) ? p.get(name) : NOT_FOUND;
        }
        Accessor acc = accessor(obj.getClass(), name, ignoreCase);
        if (acc == NONE) {
            return NOT_FOUND;
        }
        try {
            return acc.get(obj);
        } catch (Exception e) {
            // Exceptions thrown by a getter or field read count as a missing property.
            return NOT_FOUND;
        }
    }

    @SuppressWarnings("rawtypes")
    private static Object findKey(Map map, String name) {
        // Only String keys are considered, and the first match in the map's iteration order is
        // returned.
        for (Object k : map.keySet()) {
            if (k instanceof String && ((String) k).equalsIgnoreCase(name)) {
                return k;
            }
        }
        return null;
    }

    private static Accessor accessor(Class<?> clazz, String name, boolean ignoreCase) {
        // The two modes get distinct keys: for class Order and name "UserName", ignoring case
        // gives "Order#username" and exact matching gives "Order#=UserName".
        String key = clazz.getName() + '#' + (ignoreCase ? name.toLowerCase(Locale.ROOT) : "=" + name);
        Accessor acc = accessors.get(key);
        // Two threads may both build the accessor; each build is equivalent, so either cached
        // result serves.
        if (acc == null) {
            acc = buildAccessor(clazz, name, ignoreCase);
            accessors.put(key, acc);
        }
        return acc;
    }

    private static boolean sameName(String a, String b, boolean ignoreCase) {
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    private static Accessor buildAccessor(Class<?> clazz, String name, boolean ignoreCase) {
        // For "userName" this gives "UserName", searched as getUserName, isUserName and
        // setUserName.
        String cap = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Method getter = null;
        Method setter = null;
        // getMethods lists public methods, inherited ones included; the first getter and the first
        // one-argument setter met are kept. "is" getters count only for boolean or Boolean
        // returns, and getClass is excluded so the name "class" does not resolve to it.
        for (Method m : clazz.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.isBridge()) {
                continue;
            }
            String mn = m.getName();
            if (getter == null && m.getParameterCount() == 0 && m.getReturnType() != void.class
                    && (sameName(mn, "get" + cap, ignoreCase) || (sameName(mn, "is" + cap, ignoreCase)
                    && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)))
                    && !"getClass".equals(mn)) {
                getter = m;
            } else if (setter == null && m.getParameterCount() == 1 && sameName(mn, "set" + cap, ignoreCase)) {
                setter = m;
            }
        }
        Field field = null;
        // Declared fields of any visibility are searched from the class up to, but not including,
        // Object, so a subclass field wins over a superclass field of the same name.
        for (Class<?> c = clazz; c != null && c != Object.class && field == null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && sameName(f.getName(), name, ignoreCase)) {
                    field = f;
                    break;
                }
            }
        }
        if (getter == null && setter == null && field == null) {
            return NONE;
        }
        // If setAccessible throws, the field is dropped but the getter or setter still serve; with
        // none left, get returns NOT_FOUND and set does nothing.
        if (field != null) {
            try {
                field.setAccessible(true);
            } catch (RuntimeException e) {
                field = null;
            }
        }
        return new Accessor(getter, setter, field, name);
    }

    /**
     * Converts a value to a property type; null for a primitive gives that primitive's default.
     */
    static Object convert(Object value, Type type) {
        Class<?> raw = TypeUtils.getClass(type);
        if (value == null) {
            return raw != null && raw.isPrimitive() ? TypeUtils.cast(0, raw, ParserConfig.getGlobalInstance()) : null;
        }
        // A value passes unchanged only for a plain class type; a parameterized type such as a
        // List of strings always goes through TypeUtils.cast, even for a List value.
        if (raw != null && raw.isInstance(value) && raw == type) {
            return value;
        }
        // Booleans go through Convert.toBoolean instead of fastjson casting.
        if (raw == boolean.class || raw == Boolean.class) {
            return cn.fenrovex.agp.platform.utils.Convert.toBoolean(value);
        }
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    private static final class Accessor {
        final Method getter;
        final Method setter;
        final Field field;
        final String name;

        Accessor(Method getter, Method setter, Field field, String name) {
            this.getter = getter;
            this.setter = setter;
            this.field = field;
            this.name = name;
        }

        /**
         * The getter takes priority over the field; a property with only a setter reads as
         * missing.
         */
        Object get(Object target) throws Exception {
            if (getter != null) {
                return getter.invoke(target);
            }
            if (field != null) {
                return field.get(target);
            }
            return NOT_FOUND;
        }

        /**
         * The setter takes priority; otherwise a non-final field is written, and with neither the
         * call is a no-op. The value is converted to the generic parameter or field type.
         */
        void set(Object target, Object value) throws Exception {
            if (setter != null) {
                setter.invoke(target, convert(value, setter.getGenericParameterTypes()[0]));
            } else if (field != null && !Modifier.isFinal(field.getModifiers())) {
                field.set(target, convert(value, field.getGenericType()));
            }
        }
    }
}
