/*
 * Exposes a subclass's public JavaBean getters and setters as a Map<String, Object>, so reading a
 * key calls the getter and writing a key calls the setter. On first use, initProperty fills the
 * properties field once, either from getProperties() or by running createPropertyMap over the
 * runtime class. That map links each property name to a PropertyInfo holding the getter, the
 * matching setter and a type-specific converter. get and put look up that descriptor and delegate
 * to PropertyInfo.getValue and setValue, which coerce incoming values through helpers such as
 * toInt and toLong. Unknown keys read as null and are ignored on write, and remove is unsupported.
 */
package cn.fenrovex.agp.platform.utils.collection;

import cn.fenrovex.agp.platform.utils.CaseMap;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.beans.Transient;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class PropertyHashMap implements Map<String, Object> {

    /**
     * Per-property descriptor. isPrime marks numeric, char and boolean types, and isBoxPrime
     * separates the wrapper from the primitive, which decides whether a null write passes null or
     * the zero default. setValueClass is the setter's parameter type, filled in the setter pass of
     * createPropertyMap; it stays null when no setter matched, but setValue returns before reading
     * it in that case.
     */
    static class PropertyInfo {
        public Method getMethod;
        public Method setMethod;
        public boolean isPrime;
        public boolean isBoxPrime;
        public boolean hasSetReturn;
        public Class setValueClass;

        public PropertyInfo(boolean isPrime, boolean isBoxPrime) {
            this.isPrime = isPrime;
            this.isBoxPrime = isBoxPrime;
        }

        public void setGetMethod(Method method) {
            this.getMethod = method;
        }

        /**
         * Also records whether the setter returns a value; a null method leaves hasSetReturn at
         * its previous value.
         */
        public void setSetMethod(Method method) {
            this.setMethod = method;
            if (method == null) {
                return;
            }

            Class returnType = method.getReturnType();
            this.hasSetReturn = returnType != null && (returnType != void.class && returnType != Void.class);
        }

        /**
         * Value used when a getter throws or when null is written to a primitive: null here, and
         * zero or false in the primitive subclasses.
         */
        public Object getDefault() {
            return null;
        }

        /**
         * Any exception from the getter is swallowed and replaced by getDefault(), so a failing
         * int getter reads as 0 and a failing String getter reads as null.
         */
        public Object getValue(PropertyHashMap o) {
            try {
                return getMethod == null ? null : getMethod.invoke(o);
            } catch (Throwable e) {
                return getDefault();
            }
        }

        /**
         * Hook for coercing a value whose class does not match setValueClass; the base version
         * returns it unchanged.
         */
        protected Object convert(PropertyHashMap o, Object v) {
            return v;
        }

        /**
         * Returns the setter's own return value, which is null for a void setter, and returns null
         * without doing anything when no setter was bound.
         */
        public Object setValue(PropertyHashMap o, Object v) {
            if (setMethod == null) {
                return null;
            }

            try {
                if (v == null) {
                    // Primitive parameters cannot take null, so an int setter receives 0 and a
                    // boolean setter false; wrapper and reference setters receive null.
                    if (isPrime && !isBoxPrime) {
                        return setMethod.invoke(o, getDefault());
                    } else {
                        // The explicit array makes null a single argument rather than a null
                        // varargs array.
                        return setMethod.invoke(o, new Object[]{null});
                    }
                } else {
                    // Class.isInstance is always false for a primitive class such as int.class, so
                    // primitive setters always go through convert, even when v is already an
                    // Integer.
                    if (setValueClass.isInstance(v)) {
                        return setMethod.invoke(o, v);
                    } else { // 尝试隐式转换
                        v = convert(o, v);
                        return setMethod.invoke(o, v);
                    }
                }
            } catch (Throwable e) {
                // Any reflective or conversion failure is rethrown unchecked, with the setter name
                // and both types in the message.
                String eInfo = String.format("set property %s failed with type cast! request %s but %s", setMethod.getName(), setValueClass.getName(), v.getClass());
                throw new RuntimeException(eInfo, e);
            }
        }
    }

    static class CharProperty extends PropertyInfo {
        public CharProperty(boolean isBoxPrime) {
            super(true, isBoxPrime);
        }

        @Override
        protected Object convert(PropertyHashMap o, Object v) {
            // Goes through a short and then a char, so 65 becomes 'A' and -1 wraps to the top of
            // the char range.
            return (char) Convert.toShort(v).shortValue();
        }

        @Override
        public Object getDefault() {
            return (char) 0;
        }
    }

    static class BooleanProperty extends PropertyInfo {
        public BooleanProperty(boolean isBoxPrime) {
            super(true, isBoxPrime);
        }

        @Override
        protected Object convert(PropertyHashMap o, Object v) {
            return Convert.toBoolean(v);
        }

        @Override
        public Object getDefault() {
            return Boolean.FALSE;
        }
    }

    static class ByteProperty extends PropertyInfo {
        public ByteProperty(boolean isBoxPrime) {
            super(true, isBoxPrime);
        }

        @Override
        protected Object convert(PropertyHashMap o, Object v) {
            // The narrowing cast keeps the low eight bits, so 300 becomes 44.
            return (byte) o.toInt(v);
        }

        @Override
        public Object getDefault() {
            return (byte) 0;
        }
    }

    static class ShortProperty extends PropertyInfo {
        public ShortProperty(boolean isBoxPrime) {
            super(true, isBoxPrime);
        }

        @Override
        protected Object convert(PropertyHashMap o, Object v) {
            return o.toShort(v);
        }

        @Override
        public Object getDefault() {
            return (short) 0;
        }
    }

    static class IntProperty extends PropertyInfo {
        public IntProperty(boolean isBoxPrime) {
            super(true, isBoxPrime);
        }

        @Override
        protected Object convert(PropertyHashMap o, Object v) {
            return o.toInt(v);
        }

        @Override
        public Object getDefault() {
            return 0;
        }
    }

    static class LongProperty extends PropertyInfo {
        public LongProperty(boolean isBoxPrime) {
            super(true, isBoxPrime);
        }

        @Override
        protected Object convert(PropertyHashMap o, Object v) {
            return o.toLong(v);
        }

        @Override
        public Object getDefault() {
            return 0L;
        }
    }

    static class DoubleProperty extends PropertyInfo {
        public DoubleProperty(boolean isBoxPrime) {
            super(true, isBoxPrime);
        }

        @Override
        protected Object convert(PropertyHashMap o, Object v) {
            return o.toDouble(v);
        }

        @Override
        public Object getDefault() {
            return 0D;
        }
    }

    static class FloatProperty extends PropertyInfo {
        public FloatProperty(boolean isBoxPrime) {
            super(true, isBoxPrime);
        }

        @Override
        protected Object convert(PropertyHashMap o, Object v) {
            return o.toFloat(v);
        }

        @Override
        public Object getDefault() {
            return 0F;
        }
    }

    static class StringProperty extends PropertyInfo {

        public StringProperty() {
            super(false, false);
        }

        @Override
        protected Object convert(PropertyHashMap o, Object v) {
            return Convert.toString(v);
        }
    }

    static class DateProperty extends PropertyInfo {

        public DateProperty() {
            super(false, false);
        }

        @Override
        protected Object convert(PropertyHashMap o, Object v) {
            return Convert.toDate(v);
        }
    }

    static class ObjectProperty extends PropertyInfo {

        public ObjectProperty() {
            super(false, false);
        }

        @Override
        protected Object convert(PropertyHashMap o, Object v) {
            return v;
        }
    }

    /**
     * 复杂对象复制
     */
    static class NormalProperty extends PropertyInfo {
        /**
         * Getter return type that non-matching values are converted to through Convert.toObj.
         */
        Class paramType;

        public NormalProperty(Class paramType) {
            super(false, false);
            this.paramType = paramType;
        }

        @Override
        protected Object convert(PropertyHashMap o, Object v) {
            return Convert.toObj(v, paramType);
        }
    }

    /**
     * Chooses the descriptor from the getter's return type. Each primitive and its wrapper are
     * checked separately so that isBoxPrime differs, String and Date get their own converters, and
     * every other type falls back to NormalProperty. The method argument is not consulted.
     */
    private static PropertyInfo createProperty(Method method, Class paramType) {
        if (paramType == boolean.class) {
            return new BooleanProperty(false);
        }
        if (paramType == Boolean.class) {
            return new BooleanProperty(true);
        }

        if (paramType == char.class) {
            return new CharProperty(false);
        }
        if (paramType == Character.class) {
            return new CharProperty(true);
        }

        if (paramType == byte.class) {
            return new ByteProperty(false);
        }
        if (paramType == Byte.class) {
            return new ByteProperty(true);
        }

        if (paramType == short.class) {
            return new ShortProperty(false);
        }
        if (paramType == Short.class) {
            return new ShortProperty(true);
        }

        if (paramType == int.class) {
            return new IntProperty(false);
        }
        if (paramType == Integer.class) {
            return new IntProperty(true);
        }

        if (paramType == long.class) {
            return new LongProperty(false);
        }
        if (paramType == Long.class) {
            return new LongProperty(true);
        }

        if (paramType == float.class) {
            return new FloatProperty(false);
        }
        if (paramType == Float.class) {
            return new FloatProperty(true);
        }

        if (paramType == double.class) {
            return new DoubleProperty(false);
        }
        if (paramType == Double.class) {
            return new DoubleProperty(true);
        }

        if (paramType == String.class) {
            return new StringProperty();
        }
        if (paramType == Date.class) {
            return new DateProperty();
        }

        return new NormalProperty(paramType);
    }

    /**
     * Builds the descriptor map for whichever class invoked this method. RETAIN_CLASS_REFERENCE is
     * required because StackFrame.getDeclaringClass throws UnsupportedOperationException without
     * it.
     */
    public static Map<String, Object> createPropertyMap() {
        // Skips this method's own frame and resolves to the class that called it.
        Class clz = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(s -> s.skip(1).findFirst()).get().getDeclaringClass();
        return createPropertyMap(clz);
    }

    /**
     * Makes two passes over the public instance methods. The first registers a descriptor for each
     * zero-argument getter, and the second binds single-argument setters to descriptors of the
     * same name. A setter with no getter is never registered, so write-only properties cannot be
     * reached.
     */
    public static Map<String, Object> createPropertyMap(Class clz) {
        Map<String, Object> p = new CaseMap<>();

        // Used to report a property under its declared field's spelling and to detect the _T
        // display-field pattern.
        Map<String, String> fieldMap = new CaseMap<>();
        for (Field declaredField : clz.getDeclaredFields()) {
            fieldMap.put(declaredField.getName(), declaredField.getName());
        }

        // Methods annotated with PropertyOrder sort by their value, and unannotated ones get
        // Integer.MAX_VALUE, so annotated getters are visited first. This matters because a later
        // getter whose name is already present is skipped.
        Collection<Method> methods = (Collection) ReflectUtils.getMethods(clz).values()
                .stream().sorted(Comparator.comparing(method -> {
                    PropertyOrder order = method.getAnnotation(PropertyOrder.class);
                    return order == null ? Integer.MAX_VALUE : order.value();
                })).collect(Collectors.toList());
        Class clzTransient = Transient.class;

        // Reads a member named keepUnderline from the class; when it converts to true,
        // underscore-free aliases are not added.
        boolean keepUnderline = Convert.toBoolean( ReflectUtils.getFieldValue(clz, "keepUnderline") );

        for (Method m : methods) {
            int flag = m.getModifiers();
            if (Modifier.isPublic(flag) && !Modifier.isStatic(flag)) {
                boolean isGet = false;
                // Methods declared on PropertyHashMap itself, such as isEmpty, never become
                // properties.
                if (m.getDeclaringClass().equals(PropertyHashMap.class)) {
                    continue;
                } else if ((isGet = m.getName().startsWith("get")) || m.getName().startsWith("is")) {
                    if (m.getParameterCount() != 0) {
                        continue;
                    }

                    if (m.getReturnType() == null || m.getReturnType() == void.class || m.getReturnType() == Void.class)
                        continue;
                } else { // 仅考虑有返回值的字段
                    continue;
                }

                //过滤transient
                if (m.getAnnotation(clzTransient) != null)
                    continue;

                // For example, getUserName gives UserName and isActive gives Active.
                String name = m.getName().substring(isGet ? 3 : 2);

                PropertyInfo ms = (PropertyInfo) p.get(name);
                String fieldName = fieldMap.get(name);

                // Only the first getter seen for a name creates a descriptor. The map key takes
                // the declared field's spelling when the field map has one, and otherwise the
                // suffix from the method name.
                if (ms == null) {
                    ms = createProperty(m, m.getReturnType());
                    p.put(StringUtils.isBlank(fieldName) ? name : fieldName, ms);
                    ms.setGetMethod(m);


                    //对于带_T，但实际需要转换，则不另外占用属性了
                    //date_T不需要考虑
                    boolean isDispField = name.endsWith("_T") && fieldMap.containsKey(name.substring(0, name.length() - 2));

                    // Adds a second key that points at the same descriptor, so getUser_Name is
                    // reachable as both User_Name and UserName. getStart_T gets no StartT alias
                    // when the field map holds Start. Aliases count toward size and appear in
                    // keySet.
                    if (!keepUnderline && !isDispField && name.indexOf("_") >= 0) {
                        p.put(name.replace("_", ""), ms);
                    }

                }
            }
        }

        // The setter pass runs after every getter is registered, so a setter finds its descriptor
        // whatever the method order.
        for (Method m : methods) {
            int flag = m.getModifiers();
            if (Modifier.isPublic(flag) && !Modifier.isStatic(flag)) {
                if (!m.getName().startsWith("set"))
                    continue;

                if (m.getParameterCount() != 1)
                    continue;

                String name = m.getName().substring(3);

                PropertyInfo ms = (PropertyInfo) p.get(name);
                Class clzSet = m.getParameterTypes()[0];

                // Binds when the getter's return type can hold the setter's parameter type, for
                // example a setter taking String under a getter returning Object, or when the
                // setter takes Object and nothing is bound yet. A later compatible overload
                // replaces an earlier one under the first condition, so the last one in sort order
                // is kept.
                if (ms != null && (ms.getMethod.getReturnType().isAssignableFrom(clzSet) || (ms.setMethod == null && Object.class.getName().equals(clzSet.getName())))) {
                    ms.setValueClass = clzSet;
                    ms.setSetMethod(m);
                }
            }
        }

        return p;
    }

    /**
     * Counts registered keys including underscore aliases, not distinct properties.
     */
    @Override
    public int size() {
        initProperty();
        return properties.size();
    }

    /**
     * Always false, even for a class with no properties. The JSONField annotation keeps fastjson
     * from serializing it as a bean property.
     */
    @JSONField(serialize = false)
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean containsKey(Object key) {
        if (key == null || !(key instanceof String))
            return false;
        initProperty();
        return properties.containsKey((String) key);
    }

    /**
     * Cache of key-to-descriptor entries, filled lazily by initProperty and read by every Map
     * operation except isEmpty, containsValue and remove.
     */
    Map<String, Object> properties = null;

    /**
     * Subclasses may override this to return a prebuilt descriptor map that instances can share.
     * Returning null makes each instance build its own through reflection.
     */
    protected Map<String, Object> getProperties() {
        return null;
    }

    /**
     * Rechecks inside the instance lock, so a thread that waited on the lock does not build the
     * map a second time.
     */
    private void initProperty() {
        if (this.properties != null)
            return;

        synchronized (this) {
            if (this.properties != null)
                return;

            this.properties = getProperties();
            if (this.properties == null) {
                this.properties = createPropertyMap(this.getClass());
            }
        }
    }

    @Override
    public boolean containsValue(Object value) {
        // Always false; values are not searched.
        return false;
    }

    /**
     * Non-String or unknown keys give null, as does a reference-typed getter that throws; a
     * primitive getter that throws gives its zero default.
     */
    @Override
    public Object get(Object key) {
        if (key == null || !(key instanceof String))
            return null;

        initProperty();
        PropertyInfo ms = (PropertyInfo) this.properties.get((String) key);
        if (ms == null) {
            return null;
        }

        return ms.getValue(this);
    }

    /**
     * Unknown keys are silently ignored. The return value is the setter's result rather than the
     * previous value, and a conversion failure surfaces as a RuntimeException.
     */
    @Override
    public Object put(String key, Object value) {
        if (key == null)
            return null;

        initProperty();
        PropertyInfo ms = (PropertyInfo) this.properties.get(key);
        if (ms == null) {
            return null;
        }

        return ms.setValue(this, value);
    }

    /**
     * Keys are fixed by the class's methods, so removal is rejected.
     */
    @Override
    public Object remove(Object key) {
        throw new UnsupportedOperationException();
    }

    /**
     * Applies entries one by one through put, so unknown keys are skipped, and a failing
     * conversion stops the loop with earlier entries already written.
     */
    @Override
    public void putAll(Map<? extends String, ?> m) {
        if (m == null || m.size() <= 0)
            return;

        initProperty();

        for (Entry ent : m.entrySet()) {
            this.put((String) ent.getKey(), ent.getValue());
        }
    }

    /**
     * Writes null through every key, so primitive properties become 0 or false, others become
     * null, and keys with no setter are left untouched. Aliases make the same setter run more than
     * once.
     */
    @Override
    public void clear() {
        initProperty();
        for (Entry<String, Object> ent : this.properties.entrySet()) {
            this.put(ent.getKey(), null);
        }
    }

    @Override
    public Set<String> keySet() {
        initProperty();
        return this.properties.keySet();
    }

    /**
     * Builds a fresh list by calling every getter, so it is a snapshot and does not change with
     * the object.
     */
    @Override
    public Collection<Object> values() {
        List<Object> list = new ArrayList<>();
        for (String key : this.keySet()) {
            list.add(this.get(key));
        }
        return list;
    }

    /**
     * Snapshot entry. getValue returns the value read when entrySet was called, while setValue
     * writes through to the property without updating that stored value.
     */
    private final class __Item implements Entry<String, Object> {

        public String key;
        public Object value;
        public __Item(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String getKey() {
            return this.key;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public Object setValue(Object value) {
            return put(this.key, value);
        }

    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        // LinkedHashSet keeps keySet's iteration order. __Item does not override equals, so
        // entries are distinct by identity.
        Set<Entry<String, Object>> sets = new LinkedHashSet<>();
        for (String key : this.keySet()) {
            sets.add(new __Item(key, this.get(key)));
        }
        return sets;
    }

    /**
     * Boxing helpers that return the wrapper for a primitive, typed as Object.
     */
    protected Object box(final boolean value) {
        return (Boolean) value;
    }

    protected Object box(final char value) {
        return (Character) value;
    }

    protected Object box(final byte value) {
        return (Byte) value;
    }

    protected Object box(final short value) {
        return (Short) value;
    }

    protected Object box(final int value) {
        return (Integer) value;
    }

    protected Object box(final long value) {
        return (Long) value;
    }

    protected Object box(final double value) {
        return (Double) value;
    }

    protected Object box(final float value) {
        return (Float) value;
    }

    protected Object box(final String value) {
        return value;
    }

    /**
     * String-form helpers for each primitive. The String and CharSequence overloads return the
     * text itself, and the CharSequence overload preserves null.
     */
    protected Object toString(final boolean value) {
        return Boolean.toString(value);
    }

    protected Object toString(final char value) {
        return Character.toString(value);
    }

    protected Object toString(final byte value) {
        return Byte.toString(value);
    }

    protected Object toString(final short value) {
        return Short.toString(value);
    }

    protected Object toString(final int value) {
        return Integer.toString(value);
    }

    protected Object toString(final long value) {
        return Long.toString(value);
    }

    protected Object toString(final double value) {
        return Double.toString(value);
    }

    protected Object toString(final float value) {
        return Float.toString(value);
    }

    protected Object toString(final String value) {
        return value;
    }

    protected Object toString(final CharSequence value) {
        return value == null ? null : value.toString();
    }

    /**
     * Converts through Convert.toInteger and keeps the low 16 bits, so 70000 becomes 4464. If
     * conversion gives null, a Date contributes its epoch milliseconds cast to short, and anything
     * else gives 0.
     */
    protected short toShort(final Object value) {
        Integer v = Convert.toInteger(value);
        if (v == null) {
            if (value instanceof Date) {
                return (short) ((Date) value).getTime();
            }

            return (short) 0;
        }
        return v.shortValue();

    }

    /**
     * Uses the same fallback as toShort: a Date that Convert cannot turn into an Integer yields
     * its epoch milliseconds truncated to int, and other unconvertible values yield 0.
     */
    protected int toInt(final Object value) {
        Integer v = Convert.toInteger(value);
        if (v == null) {
            if (value instanceof Date) {
                return (int) ((Date) value).getTime();
            }

            return 0;
        }
        return v;
    }

    /**
     * Chosen for arguments whose static type is not String, CharSequence or a primitive.
     */
    protected String toString(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * The long, double and float versions share one pattern: the Convert result if it is non-null,
     * else a Date's getTime(), else zero.
     */
    protected long toLong(Object value) {
        Long v = Convert.toLong(value);
        if (v == null) {
            if (value instanceof Date) {
                return ((Date) value).getTime();
            }

            return 0L;
        }
        return v;
    }

    protected double toDouble(Object value) {
        Double v = Convert.toDouble(value);
        if (v == null) {
            if (value instanceof Date) {
                return ((Date) value).getTime();
            }

            return 0D;
        }
        return v;
    }

    protected float toFloat(Object value) {
        Float v = Convert.toFloat(value);
        if (v == null) {
            if (value instanceof Date) {
                return ((Date) value).getTime();
            }

            return 0F;
        }
        return v;
    }
}
