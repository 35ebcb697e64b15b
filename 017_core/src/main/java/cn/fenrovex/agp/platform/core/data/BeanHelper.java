package cn.fenrovex.agp.platform.core.data;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps entities to maps and back, and reads their table and key names. Persistence annotations
 * are matched by simple name (Table, Column, Id, Transient), so any annotation library will do.
 * Map keys are column names: the Column annotation's name, else the field name.
 */
public class BeanHelper {

    /**
     * One shared handler, so every static helper uses the same field cache.
     */
    private static final BeanHandler instance = new BeanHandler();

    public static BeanHandler simpleInstance() {
        return instance;
    }

    public static Map<String, Object> entityToMap(Object obj) {
        return instance.entityToMap(obj, null);
    }

    public static Map<String, Object> entityToMap(Object obj, Map<String, Object> map) {
        return instance.entityToMap(obj, map);
    }

    public static <T> T mapToEntity(Map map, Class<T> clazz) {
        return instance.mapToEntity(map, clazz);
    }

    public static Object mapToEntity(Map map, Object obj) {
        return instance.mapToEntity(map, obj);
    }

    public static String getTableName(Class<?> clazz) {
        return instance.getTableName(clazz);
    }

    public static String getKeyName(Class<?> clazz) {
        return instance.getKeyName(clazz);
    }

    public static Object getId(Object entity) {
        return instance.getId(entity);
    }

    /**
     * The reflection work behind BeanHelper; field lists are cached per class.
     */
    public static class BeanHandler {

        /**
         * Keyed by Class and never cleared; an entry lasts as long as the process.
         */
        private final Map<Class<?>, List<Field>> fieldCache = new ConcurrentHashMap<>();

        /**
         * The annotation on the field whose simple type name is annotationName; null when absent.
         */
        public static Annotation getAnnotation(Field field, String annotationName) {
            // Matching by simple name lets javax and jakarta persistence annotations both count.
            // The first annotation with that name wins.
            for (Annotation a : field.getAnnotations()) {
                if (a.annotationType().getSimpleName().equals(annotationName)) {
                    return a;
                }
            }
            return null;
        }

        /**
         * The value of an attribute of a field annotation matched by simple name; null when the
         * annotation is absent or the attribute is empty text.
         */
        public static Object getAnnotationValue(Field field, String annotationName, String attrName) {
            return attributeValue(getAnnotation(field, annotationName), attrName);
        }

        private static Object attributeValue(Annotation a, String attrName) {
            if (a == null) {
                return null;
            }
            try {
                // An annotation without the attribute yields null instead of an exception. Empty
                // text counts as unset, so Column(name="") falls back to the field name.
                Method m = a.annotationType().getMethod(attrName);
                Object v = m.invoke(a);
                if (v instanceof String && ((String) v).isEmpty()) {
                    return null;
                }
                return v;
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }

        private static Annotation classAnnotation(Class<?> clazz, String annotationName) {
            for (Annotation a : clazz.getAnnotations()) {
                if (a.annotationType().getSimpleName().equals(annotationName)) {
                    return a;
                }
            }
            return null;
        }

        /**
         * Instance fields of the class and its superclasses, without static, transient and
         * Transient-annotated ones.
         */
        List<Field> fields(Class<?> clazz) {
            return fieldCache.computeIfAbsent(clazz, c -> {
                List<Field> list = new ArrayList<>();
                // Walks from the class up to its superclasses, so subclass fields come before
                // inherited ones.
                for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                    for (Field f : k.getDeclaredFields()) {
                        int mod = f.getModifiers();
                        if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                                || getAnnotation(f, "Transient") != null) {
                            continue;
                        }
                        try {
                            // A field that cannot be made accessible (for instance a field in a
                            // closed module) is skipped instead of failing the whole class. The
                            // resulting list is cached, so the skip is permanent.
                            f.setAccessible(true);
                        } catch (RuntimeException e) {
                            continue;
                        }
                        list.add(f);
                    }
                }
                return list;
            });
        }

        private static String columnName(Field f) {
            Object name = getAnnotationValue(f, "Column", "name");
            return name == null ? f.getName() : name.toString();
        }

        /**
         * Copies the entity's values into map (a new CaseMap when null) and returns it; a Map
         * entity is copied as it is.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public Map<String, Object> entityToMap(Object obj, Map map) {
            // The default result is a case-insensitive CaseMap, so later lookups by column name
            // ignore case.
            Map<String, Object> result = map == null ? new CaseMap<String, Object>() : map;
            if (obj == null) {
                return result;
            }
            if (obj instanceof Map) {
                for (Map.Entry e : ((Map<?, ?>) obj).entrySet()) {
                    // Keys of a Map entity are turned into strings; a null key stays null.
                    result.put(e.getKey() == null ? null : e.getKey().toString(), e.getValue());
                }
                return result;
            }
            for (Field f : fields(obj.getClass())) {
                try {
                    // Null field values are still added, as null entries.
                    result.put(columnName(f), f.get(obj));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return result;
        }

        /**
         * A new instance of clazz filled from map; a Map class gets the entries copied.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public <T> T mapToEntity(Map map, Class<T> clazz) {
            if (map == null) {
                return null;
            }
            try {
                // Only a Map interface type gets a CaseMap. A concrete Map class is constructed
                // here and filled by putAll in the overload below.
                if (clazz.isInterface() && Map.class.isAssignableFrom(clazz)) {
                    return (T) new CaseMap<String, Object>(map);
                }
                // Needs an accessible no-arg constructor. Without one, the
                // ReflectiveOperationException becomes an IllegalArgumentException.
                T obj = clazz.getDeclaredConstructor().newInstance();
                mapToEntity(map, obj);
                return obj;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
            }
        }

        /**
         * Fills obj's fields from map; keys match the column or field name ignoring case, and
         * values are converted to the field type. Returns obj.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public Object mapToEntity(Map map, Object obj) {
            if (map == null || obj == null) {
                return obj;
            }
            if (obj instanceof Map) {
                ((Map) obj).putAll(map);
                return obj;
            }
            // Keys differing only in case now match, so a map key "USER_NAME" fills a field whose
            // column name is "user_name".
            Map<String, Object> values = map instanceof CaseMap ? map : new CaseMap<String, Object>(map);
            for (Field f : fields(obj.getClass())) {
                String col = columnName(f);
                // The column name is tried before the field name. A field userName with
                // Column(name="USER_NAME") takes "user_name" or else "userName".
                String key = values.containsKey(col) ? col : values.containsKey(f.getName()) ? f.getName() : null;
                // Final fields are never written. Absent keys leave the field's current value, but
                // a key present with a null value is still converted and set.
                if (key == null || Modifier.isFinal(f.getModifiers())) {
                    continue;
                }
                try {
                    f.set(obj, PropertyValueHelper.convert(values.get(key), f.getGenericType()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return obj;
        }

        public String getTableName(Object obj) {
            if (obj == null) {
                return null;
            }
            return getTableName(obj instanceof Class ? (Class<?>) obj : obj.getClass());
        }

        /**
         * The Table annotation's name, else the upper-cased simple class name.
         */
        public String getTableName(Class<?> clazz) {
            // Class OrderItem with no Table name gives "ORDERITEM".
            Object name = attributeValue(classAnnotation(clazz, "Table"), "name");
            return name == null ? clazz.getSimpleName().toUpperCase(Locale.ROOT) : name.toString();
        }

        /**
         * A field marked Id anywhere in the hierarchy wins over any field named id (in any case).
         * That is why two separate passes are made.
         */
        private Field keyField(Class<?> clazz) {
            for (Field f : fields(clazz)) {
                if (getAnnotation(f, "Id") != null) {
                    return f;
                }
            }
            for (Field f : fields(clazz)) {
                if (f.getName().equalsIgnoreCase("id")) {
                    return f;
                }
            }
            return null;
        }

        /**
         * The column name of the field marked Id (else of a field named id); null when none.
         */
        public String getKeyName(Class<?> clazz) {
            Field f = keyField(clazz);
            return f == null ? null : columnName(f);
        }

        /**
         * The entity's key value; for a Map, the value under "id" (ignoring case).
         */
        public Object getId(Object entity) {
            if (entity == null) {
                return null;
            }
            if (entity instanceof Map) {
                return PropertyValueHelper.getValue(entity, "id");
            }
            Field f = keyField(entity.getClass());
            try {
                // Without a key field, the entity's id is null.
                return f == null ? null : f.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
