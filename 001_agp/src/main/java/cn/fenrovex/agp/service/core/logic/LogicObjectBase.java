/*
 * Supplies null checks, comparisons, collection helpers and request and user lookups as default
 * interface methods. Comparison and membership funnel into LogicUtil.equalTo, greaterThan and
 * lowerThan. The primitive overloads only box their arguments to reach those Object versions, and
 * in, min and max reuse the same predicates. The list helpers work on lists of maps row by row.
 * getSessionId reads the current request from WebHelper and getUserProperty reads the current user
 * from AppContext.
 */
package cn.fenrovex.agp.service.core.logic;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.logicservice.LogicUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import javax.servlet.http.HttpServletRequest;

public interface LogicObjectBase {
    /***
     * 基本类型判空，获取默认值
     */
    default Integer isNull(Object value) {
        // Returns 1 or 0 rather than a boolean, the same flag style as isExist and isNotExist.
        if (value == null) return 1;
        else return 0;
    }

    /**
     * The Number overload below is chosen at compile time only when both arguments are statically
     * Numbers. ifNull and setWhenEmpty pass Object arguments, so they always land here.
     */
    default Object isNull(Object value, Object defaultValue) {
        if (value == null)
            return defaultValue;
        else
            return value;
    }

    default Number isNull(Number value, Number defaultValue) {
        if (value == null)
            return defaultValue;
        else
            return value;
    }

    default Object ifNull(Object value, Object defaultValue) {
        return isNull(value, defaultValue);
    }

    default Object setWhenEmpty(Object value, Object defaultValue) {
        return isNull(value, defaultValue);
    }

    /***
     * 值为空或空白字符串时返回默认值
     */
    default Object isEmpty(Object value, Object defaultValue) {
        // A non-null value is tested through its toString, so any object whose text is blank also
        // yields defaultValue.
        if (value == null || StringUtils.isBlank(value.toString()))
            return defaultValue;
        else
            return value;
    }

    default Object ifEmpty(Object value, Object defaultValue) {
        return isEmpty(value, defaultValue);
    }

    /**
     * A null val is never found, even in a list that holds null. Matching uses LogicUtil.equalTo
     * rather than Object.equals.
     */
    default boolean in(Object val, List list) {
        if (val == null || list == null)
            return false;
        for (Object o : list) {
            if (equalTo(val, o)) {
                return true;
            }
        }
        return false;

    }

    /**
     * List arguments are searched one level deep through in(Object, List), and other arguments are
     * compared directly, so in(2, 1, List.of(2, 3)) is true.
     */
    default boolean in(Object val, Object... datas) {
        if (val == null || datas == null)
            return false;
        for (Object data : datas) {
            if (data instanceof List) {
                if (in(val, (List) data)) return true;
            } else {
                if (equalTo(data, val)) {
                    return true;
                }
            }
        }
        return false;
    }

    default boolean equalTo(Object o1, Object o2) {
        return LogicUtil.equalTo(o1, o2);
    }

    default boolean greaterThan(Object o1, Object o2) {
        return LogicUtil.greaterThan(o1, o2);
    }

    default boolean lowerThan(Object o1, Object o2) {
        return LogicUtil.lowerThan(o1, o2);
    }

    /**
     * True when either the strict comparison or equality holds, which costs two LogicUtil calls.
     */
    default boolean greaterThanOrEqualTo(Object o1, Object o2) {
        return greaterThan(o1, o2) || equalTo(o1, o2);
    }

    default boolean lowerThanOrEqualTo(Object o1, Object o2) {
        return lowerThan(o1, o2) || equalTo(o1, o2);
    }

    /**
     * The primitive overloads only box their operands, so int and double literals reach the Object
     * comparisons.
     */
    default boolean equalTo(int o1, int o2) {
        return equalTo(Integer.valueOf(o1), Integer.valueOf(o2));
    }

    default boolean equalTo(int o1, Object o2) {
        return equalTo(Integer.valueOf(o1), o2);
    }

    default boolean equalTo(Object o1, int o2) {
        return equalTo(o1, Integer.valueOf(o2));
    }

    default boolean equalTo(double o1, double o2) {
        return equalTo(Double.valueOf(o1), Double.valueOf(o2));
    }

    default boolean equalTo(double o1, Object o2) {
        return equalTo(Double.valueOf(o1), o2);
    }

    default boolean equalTo(Object o1, double o2) {
        return equalTo(o1, Double.valueOf(o2));
    }

    default boolean equalTo(boolean o1, boolean o2) {
        return o1 == o2;
    }

    /**
     * With a boolean on one side, the other operand goes through Convert.toBoolean instead of
     * LogicUtil.equalTo.
     */
    default boolean equalTo(Object o1, boolean o2) {
        return Convert.toBoolean(o1) == o2;
    }

    default boolean equalTo(boolean o1, Object o2) {
        return o1 == Convert.toBoolean(o2);
    }

    default boolean lowerThan(int o1, int o2) {
        return lowerThan(Integer.valueOf(o1), Integer.valueOf(o2));
    }

    default boolean lowerThan(int o1, Object o2) {
        return lowerThan(Integer.valueOf(o1), o2);
    }

    default boolean lowerThan(Object o1, int o2) {
        return lowerThan(o1, Integer.valueOf(o2));
    }

    default boolean lowerThan(double o1, double o2) {
        return lowerThan(Double.valueOf(o1), Double.valueOf(o2));
    }

    default boolean lowerThan(double o1, Object o2) {
        return lowerThan(Double.valueOf(o1), o2);
    }

    default boolean lowerThan(Object o1, double o2) {
        return lowerThan(o1, Double.valueOf(o2));
    }

    default boolean greaterThan(int o1, int o2) {
        return greaterThan(Integer.valueOf(o1), Integer.valueOf(o2));
    }

    default boolean greaterThan(int o1, Object o2) {
        return greaterThan(Integer.valueOf(o1), o2);
    }

    default boolean greaterThan(Object o1, int o2) {
        return greaterThan(o1, Integer.valueOf(o2));
    }

    default boolean greaterThan(double o1, double o2) {
        return greaterThan(Double.valueOf(o1), Double.valueOf(o2));
    }

    default boolean greaterThan(double o1, Object o2) {
        return greaterThan(Double.valueOf(o1), o2);
    }

    default boolean greaterThan(Object o1, double o2) {
        return greaterThan(o1, Double.valueOf(o2));
    }

    /**
     * 基本类型装箱
     */
    default Object box(Object o) {
        return o;
    }

    /**
     * The primitive overloads autobox, so the caller always receives a wrapper object; the Object
     * version returns its argument unchanged.
     */
    default Integer box(int o) {
        return o;
    }

    default Double box(double o) {
        return o;
    }

    default Long box(long o) {
        return o;
    }

    default Boolean box(boolean o) {
        return o;
    }

    default Byte box(byte o) {
        return o;
    }

    /**
     * Only a Map or a List is emptied in place; any other value, null included, is ignored without
     * error.
     */
    default void clear(Object map) {
        if (map instanceof Map) {
            ((Map) map).clear();
        } else if (map instanceof List) {
            ((List) map).clear();
        }
    }

    /**
     * HttpServletRequest.getSession() creates a session when none exists, so inside a request an
     * id is always returned. Outside a request the method returns null.
     */
    default String getSessionId() {
        HttpServletRequest request = WebHelper.getCurrentRequest();
        if (request != null)
            return request.getSession().getId();
        else
            return null;
    }

    /**
     * Only an authenticated current user yields a value. The name SID, in any letter case, returns
     * the user's session id. Other names are looked up in the user's extension dictionary, with
     * the result passed back through the RefObject. Any miss returns null.
     */
    default String getUserProperty(String propertyName) {
        IUser user = AppContext.getCurrentUser();
        if (user != null && user.isAuthenticated()) {
            if (propertyName.equalsIgnoreCase("SID"))
                return user.getSessionId();

            MobileDictionary dic = user.getExtArgument();
            RefObject<String> result = new RefObject<>();
            if (dic != null && dic.tryGetValue(propertyName, result)) {
                return result.getArgValue();
            }
        }
        return null;
    }

    default Integer isExist(Object value) {
        if (value != null) return 1;
        return 0;
    }

    default Integer isNotExist(Object value) {
        if (value == null) return 1;
        return 0;
    }

    default <T extends Map, V> List<T> setArrayField(List<T> list, String propName, Object[] values, Class<T> mapClass, Class<V> dimValueClass) {
        return setArrayField(list, propName, Arrays.asList(values), mapClass, dimValueClass);
    }

    /**
     * Writes values[i] into row i under propName, each value first passed through
     * LogicUtil.parseDim. Missing rows are built with mapClass's no-argument constructor, marked
     * by LogicUtil.markNew and appended, so two rows and three values leave three rows. Rows past
     * values.size() are left unchanged. Exceptions are printed and swallowed, so the list can come
     * back partly updated.
     */
    default <T extends Map, V> List<T> setArrayField(List<T> list, String propName, List<Object> values, Class<T> mapClass, Class<V> dimValueClass) {
        if (list != null && values != null && values.size() > 0) {
            try {
                for (int index = 0; index < values.size(); index++) {
                    Object item = values.get(index);
                    T data;
                    if (list.size() > index) {
                        data = list.get(index);
                    } else {
                        data = mapClass.newInstance();
                        LogicUtil.markNew(data);
                        list.add(data);
                    }
                    data.put(propName, LogicUtil.parseDim(item, dimValueClass));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Puts the same parsed value on every existing row and never adds rows. Overloads are chosen
     * statically: an argument typed List<String> does not match List<Object>, so it lands here and
     * is passed whole to parseDim.
     */
    default <T extends Map, V> List<T> setArrayField(List<T> list, String propName, Object value, Class<T> mapClass, Class<V> dimValueClass) {
        if (list != null) {
            for (T data : list) {
                data.put(propName, LogicUtil.parseDim(value, dimValueClass));
            }
        }
        return list;
    }

    default Object hjTopValue(List<Map> list, String propertyName) {
        return hjTopValue(list, propertyName, null);
    }

    /**
     * 获取第一条记录的制定属性
     * 类似SQL的TOP 1，可以配合排序一起使用（Order By）
     */
    default Object hjTopValue(List<Map> list, String propertyName, String orderBy) {
        // With orderBy, a copy is sorted by LogicUtil.sortArray, so the caller's list keeps its
        // order; without orderBy the first row is used as it stands. A null or empty list gives
        // null.
        if (list != null && list.size() > 0) {
            Map map;
            if (StringUtils.isNotBlank(orderBy)) {
                List<Map> dataList = new ArrayList<>(list);
                LogicUtil.sortArray(dataList, orderBy);

                map = dataList.get(0);
            } else {
                map = list.get(0);
            }
            return map.get(propertyName);
        }
        return null;
    }

    default Integer hjCount(List list) {
        if (list == null) return 0;
        else return list.size();
    }

    /**
     * Counts distinct values by their Convert.toString form, so rows A, B, A give 2. The contains
     * check scans the collected values each time.
     */
    default Integer hjCount(List<Map> list, String propertyName) {
        List<String> values = new ArrayList<>();
        if (list != null) {

            for (Map data : list) {
                String val = Convert.toString(data.get(propertyName));
                if (values.contains(val)) continue;

                values.add(val);
            }
        }
        return values.size();
    }

    default Integer count(List list) {
        if (list == null) return 0;
        else return list.size();
    }

    /**
     * Null values are skipped and the rest are joined with commas and no spaces, so a, null, b
     * gives "a,b". A null or empty list returns null, but a list whose values are all null returns
     * an empty string.
     */
    default String hjJoint(List<Map> list, String propertyName) {
        if (list == null || list.size() <= 0) return null;

        StringBuilder sb = new StringBuilder();

        for (Map data : list) {
            Object value = data.get(propertyName);
            if (value == null) continue;

            if (sb.length() > 0) sb.append(",");

            sb.append(value);
        }

        return sb.toString();
    }

    /**
     * Resolves to lowerThan(Object, Object), so ordering follows LogicUtil; max uses greaterThan
     * in the same way.
     */
    default <T> T min(List<T> list) {
        return compareObject(list, this::lowerThan);
    }

    default <T> T min(List<Map<String, T>> list, String propName) {
        return compareObject(list, propName, this::lowerThan);
    }

    default <T> T max(List<T> list) {
        return compareObject(list, this::greaterThan);
    }

    default <T> T max(List<Map<String, T>> list, String propName) {
        return compareObject(list, propName, this::greaterThan);
    }

    /**
     * Keeps the first element and replaces it only when compareTo is strictly true, so among equal
     * elements the earliest wins: min of [3, 1, 1] is the element at index 1.
     */
    default <T> T compareObject(List<T> list, BiPredicate<T, T> compareTo) {
        if (list == null || list.size() <= 0) {
            return null;
        }

        T result = list.get(0);
        for (int index = 1; index < list.size(); index++) {
            T item = list.get(index);
            if (compareTo.test(item, result)) {
                result = item;
            }
        }
        return result;
    }

    /**
     * Performs the same scan over each row's propName value, so the earliest row wins ties here
     * too.
     */
    default <T> T compareObject(List<Map<String, T>> list, String propName, BiPredicate<T, T> compareTo) {
        if (list == null || list.size() <= 0) {
            return null;
        }

        T result = list.get(0).get(propName);
        for (int index = 1; index < list.size(); index++) {
            T item = list.get(index).get(propName);
            if (compareTo.test(item, result)) {
                result = item;
            }
        }
        return result;
    }
}
