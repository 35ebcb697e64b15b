/*
 * Maps enum constants to integer or string values and back, using reflection. Value-bearing enums
 * implement IEnumValue or IEnumStringValue, whose defaults fall back to the ordinal. The Integer
 * lookups try three matches in turn: getValueObj() for IEnumTValue types, then a public method
 * named getValue, and finally the value as an ordinal index. Failed lookups return the caller's
 * default or null. Reflection errors are printed rather than thrown, except in the array-based
 * valueOf.
 */
package cn.fenrovex.agp.platform.utils;

import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class EnumUtil {

    /**
     * Integer-valued contract; an enum that does not override getValue reports its ordinal, and a
     * non-enum implementation reports 0.
     */
    public interface IEnumValue extends IEnumTValue<Integer>{
        default Integer getValueObj(){
            return getValue();
        }
        default int getValue(){
            if(this instanceof Enum){
                return ((Enum)this).ordinal();
            }
            return 0;
        }
        default int value(){
            return getValue();
        }

        /**
         * Treats values as bit flags and is true when every bit of t is set here: with this=6 and
         * t=2, 2&6=2 so true; with t=1, 1&6=0 so false; a t whose value is 0 always matches.
         */
        default boolean contains(IEnumValue t){
            return (t.getValue() & this.getValue()) == t.getValue();
        }
    }

    public interface IEnumStringValue extends IEnumTValue<String> {
        default String getValueObj(){
            return getValue();
        }
        /**
         * The default string value is the ordinal as text, e.g. "2" for the third constant, and
         * null for a non-enum implementation.
         */
        default String getValue(){
            if(this instanceof Enum){
                return ((Enum)this).ordinal()+"";
            }
            return null;
        }
    }

    /**
     * Common base of the value interfaces; getValueObj is what the IEnumTValue branches of valueOf
     * compare with equals, and getName defaults to the enum constant's name.
     */
    public interface IEnumTValue<T> {
        T getValueObj();
        default String getCode(){
            return null;
        }
        default String getName(){
            if(this instanceof Enum){
                return ((Enum)this).name();
            }
            return null;
        }
    }

    public static int toInt(Enum en)
    {
        return toValue(en);
    }

    // Uses a public getValue() method if the enum has one, otherwise the ordinal.
    public static int toValue(Enum en){
        Class enumType = en.getClass();
        Method mth=null;
        // getMethods lists public methods including inherited and interface default ones, so a
        // getValue from IEnumValue is found too; the first match by name is used.
        for (Method method:enumType.getMethods()) {
            if(method.getName().equals("getValue")){
                mth = method;
                break;
            }
        }
        if(mth != null){
            try {
                mth.setAccessible(true);
                // The result is turned into text and parsed, so any return type whose toString is
                // an integer works; a non-numeric result throws, is printed and falls back to the
                // ordinal.
                return Integer.parseInt(mth.invoke(en).toString());
            } catch (Exception e) {
                e.printStackTrace();
                return en.ordinal();
            }
        }
        return en.ordinal();
    }

    /**
     * def must be non-null because its runtime class picks the enum; the two-argument Class
     * overload runs with a null default, and a null result is replaced by def.
     */
    public static <T> T valueOf(Integer i, T def) {
        T t = (T) valueOf(def.getClass(), i);
        if(t == null)
            return def;
        else
            return t;
    }

    /**
     * Matches on each constant's toString through valueOf(Class, String), returning def when
     * nothing matches.
     */
    public static <T> T valueOf(String s, T def){
        T t = (T) valueOf(def.getClass(), s);
        if(t == null)
            return def;
        else
            return t;
    }

    public static <T> T valueOf(T[] elms, Integer value, T def) {
        // Null values, negative values and an empty array return def before anything is inspected;
        // the first element decides the matching strategy for the whole array.
        if(value == null || value < 0 || elms.length < 1){
            return def;
        }
        T type = elms[0];
        if(!(type instanceof IEnumTValue)){
            try{
                Method mth=null;
                // This loop has no break, so the last public method named getValue is used.
                for (Method method:type.getClass().getMethods()) {
                    if(method.getName().equals("getValue")){
                        mth = method;
                    }
                }
                if(mth != null){
                    mth.setAccessible(true);
                    for (T item : elms) {
                        if(Convert.toInt(mth.invoke(item)) == value)return item;
                    }
                    return def;
                }else{
                    // No getValue(): treat the value as an array index
                    if(value >= elms.length)return def;
                    // With three elements, value 2 returns elms[2] and value 3 returns def.
                    return elms[value];
                }
            }catch(Exception ex){
                // Reflection failures are rethrown unchecked here, whereas the Class-based
                // overloads print them and return the default.
                throw new RuntimeException(ex);
            }
        }
        else {
            for (T item : elms) {
                // equals compares against the Integer argument, so only a value object that is an
                // equal Integer matches.
                if (IEnumTValue.class.cast(item).getValueObj().equals(value)) {
                    return item;
                }
            }
        }
        return def;
    }

    public static <T> T valueOf(Class<T> enumType, Integer value, T def) {
        // Only enum classes are searched; their constants come from the static values() method,
        // invoked reflectively with a null target.
        if(!enumType.isEnum() || value == null || value < 0){
            return def;
        }
        try {
            final Method values = enumType.getMethod("values");
            // setAccessible runs inside doPrivileged so it uses this class's permissions when a
            // security manager is installed.
            AccessController.doPrivileged( new PrivilegedAction<Void>() {
                @Override
                public Void run() {
                    values.setAccessible( true );
                    return null;
                }
            });
            T[] items = (T[]) values.invoke(null);
            if(IEnumTValue.class.isAssignableFrom(enumType)){
                for (T item : items) {
                    if (IEnumTValue.class.cast(item).getValueObj().equals(value)) {
                        return item;
                    }
                }
            }
            else
            {
                Method mth=null;
                for (Method method:enumType.getMethods()) {
                    if(method.getName().equals("getValue")){
                        mth = method;
                    }
                }
                if(mth != null){
                    mth.setAccessible(true);
                    for (T item : items) {
                        if(Convert.toInt(mth.invoke(item)) == value)return item;
                    }
                    return def;
                }else{
                    // No getValue(): treat the value as the ordinal
                    if(value >= items.length)return def;
                    // For an enum with four constants, 3 returns the last one and 4 returns def.
                    return items[value];
                }
            }
            return def;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public static <T> T valueOf(Class <T> enumType, Integer value) {
        return valueOf(enumType, value, null);
    }

    /**
     * Returns the constants from the class's public values method, or null when it has none or
     * invoking it fails.
     */
    public static <T> T[] values(Class <T> enumType) {
        try {
            final Method values = enumType.getMethod("values");
            if(values == null) return null;
            AccessController.doPrivileged( new PrivilegedAction<Void>() {
                @Override
                public Void run() {
                    values.setAccessible( true );
                    return null;
                }
            });
            return (T[]) values.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T valueOf(Class <T> enumType, String value) {
        // Non-enum classes, null and the empty string return null without any reflection.
        if (!enumType.isEnum() || value == null || value .equals("") ) {
            return null;
        }
        try {
            final Method values = enumType.getMethod("values");
            AccessController.doPrivileged( new PrivilegedAction<Void>() {
                @Override
                public Void run() {
                    values.setAccessible( true );
                    return null;
                }
            });
            T[] items = (T[]) values.invoke(null);
            for (T item : items) {
                // Matches on toString, which equals name() unless the enum overrides toString.
                if (item.toString().equals(value)) {
                    return item;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean hasFlag(int src,int f){
        // hasFlag(5, 4) is true because 5&4=4; hasFlag(5, 2) is false because 5&2=0.
        return (src & f) == f;
    }
}
