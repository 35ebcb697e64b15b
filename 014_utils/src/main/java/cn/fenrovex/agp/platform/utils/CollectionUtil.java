/*
 * Helpers over collections, arrays and maps. Most accept null input and return null, false, -1 or
 * a new empty list or map instead of throwing. Each result list is new, except orderBy, which
 * sorts the given list in place. orderBy compares keys through compareKey, which orders numbers by
 * value and falls back to text, while max relies on the values' own compareTo.
 */
package cn.fenrovex.agp.platform.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * 集合工具类（查找、投影、排序）
 */
public class CollectionUtil {

    /**
     * 第一个满足条件的元素，没有时为 null
     */
    public static <T> T findOne(Collection<T> list, Predicate<? super T> predicate) {
        if (list == null)
            return null;
        for (T t : list) {
            if (predicate.test(t))
                return t;
        }
        return null;
    }

    /**
     * Same result as findOne.
     */
    public static <T> T findFirst(Collection<T> list, Predicate<? super T> predicate) {
        return findOne(list, predicate);
    }

    /**
     * 所有满足条件的元素
     */
    public static <T> List<T> find(Collection<T> list, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        if (list == null)
            return result;
        for (T t : list) {
            if (predicate.test(t))
                result.add(t);
        }
        return result;
    }

    public static <T> boolean any(Collection<T> list, Predicate<? super T> predicate) {
        if (list == null)
            return false;
        for (T t : list) {
            if (predicate.test(t))
                return true;
        }
        return false;
    }

    public static <T> boolean any(T[] array, Predicate<? super T> predicate) {
        // Arrays.asList wraps the array as a view, without copying it.
        return array != null && any(Arrays.asList(array), predicate);
    }

    public static <T, R> List<R> select(Collection<T> list, Function<? super T, ? extends R> selector) {
        List<R> result = new ArrayList<>();
        if (list == null)
            return result;
        for (T t : list)
            result.add(selector.apply(t));
        return result;
    }

    public static <T, R> List<R> select(T[] array, Function<? super T, ? extends R> selector) {
        return select(array == null ? null : Arrays.asList(array), selector);
    }

    /**
     * The selector gets each Map.Entry in the map's iteration order.
     */
    public static <K, V, R> List<R> select(Map<K, V> map, Function<Map.Entry<K, V>, ? extends R> selector) {
        return select(map == null ? null : map.entrySet(), selector);
    }

    /**
     * Sorts the list in place, ascending by the key; nulls first, and keys that are not mutually
     * Comparable are compared as text. Returns the same list.
     */
    public static <T> List<T> orderBy(List<T> list, Function<? super T, ?> keySelector) {
        // With fewer than two elements, the list comes back untouched, even if it cannot be
        // modified.
        if (list == null || list.size() < 2)
            return list;
        // List.sort is stable, so elements with equal keys keep their relative order.
        list.sort(Comparator.comparing(keySelector::apply, CollectionUtil::compareKey));
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareKey(Object k1, Object k2) {
        if (k1 == k2)
            return 0;
        if (k1 == null)
            return -1;
        if (k2 == null)
            return 1;
        // Numbers of different types compare by double value, so Integer 2 and Long 2 are equal.
        if (k1 instanceof Number && k2 instanceof Number)
            return Double.compare(((Number) k1).doubleValue(), ((Number) k2).doubleValue());
        // A key's own compareTo is used only when k2 is an instance of k1's class; otherwise both
        // keys are compared as text, so Integer 10 against String "9" compares "10" with "9" and
        // puts 10 first.
        if (k1 instanceof Comparable && k1.getClass().isInstance(k2))
            return ((Comparable) k1).compareTo(k2);
        return k1.toString().compareTo(k2.toString());
    }

    /**
     * 选择器结果的最大值，集合为空时为 null
     */
    public static <T, R extends Comparable<? super R>> R max(Collection<T> list, Function<? super T, ? extends R> selector) {
        R max = null;
        if (list == null)
            return null;
        for (T t : list) {
            R v = selector.apply(t);
            // Null selector results are skipped, and on a tie the first maximum stays.
            if (v != null && (max == null || v.compareTo(max) > 0))
                max = v;
        }
        return max;
    }

    public static <T> ArrayList<T> toArrayList(T[] array) {
        ArrayList<T> list = new ArrayList<>();
        if (array != null)
            list.addAll(Arrays.asList(array));
        return list;
    }

    public static <T> Set<T> toSet(T[] array) {
        // A LinkedHashSet keeps the order of first occurrence and drops duplicates.
        Set<T> set = new LinkedHashSet<>();
        if (array != null)
            set.addAll(Arrays.asList(array));
        return set;
    }

    @SafeVarargs
    public static <T> List<T> list(T... items) {
        List<T> list = new ArrayList<>();
        if (items != null)
            list.addAll(Arrays.asList(items));
        return list;
    }

    public static <T> int indexOf(T[] array, T item) {
        if (array == null)
            return -1;
        for (int i = 0; i < array.length; i++) {
            // Objects.equals lets a null item match a null element.
            if (Objects.equals(array[i], item))
                return i;
        }
        return -1;
    }

    /**
     * An array whose component type is the common class of the elements (so a collection of
     * Strings gives a String[]); Object[] when the collection is empty or holds only nulls.
     */
    public static Object[] toArray(Collection<?> list) {
        if (list == null)
            return null;
        // The common class is narrowed up the superclass chain: Integer and Long give Number[],
        // and String with Integer gives Object[]. The loop ends because Object is assignable from
        // every class, and interfaces are never chosen.
        Class<?> type = null;
        for (Object o : list) {
            if (o == null)
                continue;
            Class<?> c = o.getClass();
            if (type == null) {
                type = c;
            } else {
                while (!type.isAssignableFrom(c))
                    type = type.getSuperclass();
            }
        }
        Object[] array = (Object[]) Array.newInstance(type == null ? Object.class : type, list.size());
        // The array is sized to the list, so toArray fills it and returns it rather than
        // allocating another.
        return list.toArray(array);
    }

    /**
     * 由键、值交替给出的 Map
     */
    public static Map<String, Object> defaultMap(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        if (keyValues == null)
            return map;
        // Keys and values alternate, and a trailing key with no value is dropped. Keys are turned
        // into text with toString, and a repeated key keeps its last value: ("a", 1, "b") gives
        // {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            map.put(keyValues[i] == null ? null : keyValues[i].toString(), keyValues[i + 1]);
        return map;
    }

    public static void arraycopy(Object src, int srcPos, Object dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    /**
     * Same as arraycopy; both pass straight to System.arraycopy.
     */
    public static void arrayCopy(Object src, int srcPos, Object dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }
}
