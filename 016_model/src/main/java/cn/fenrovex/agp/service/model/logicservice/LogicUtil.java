/*
 * Converts loosely typed values, such as maps, lists, JSON objects and JSON or Base64 text, into
 * requested Java types, and tracks per-record change state as bit flags stored under the
 * "_MarkFlag_" key of a map. parseDim converts one value, while parseDimListData and
 * parseDimHashMap run each element through it, and the list form sets the new flag on every
 * element that is a map. The remaining helpers sort lists by a field list, compare values loosely
 * with numbers treated as doubles, and wrap UTF-8 Base64 coding.
 */
package cn.fenrovex.agp.service.model.logicservice;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description:       逻辑服务方法类
 */
public class LogicUtil {

    /**
     * Accepts only text made of the Base64 alphabet whose length is a multiple of four, with at
     * most two trailing '='. JSON text never matches because braces are outside the alphabet, but
     * plain four-letter words such as "abcd" do.
     */
    private static final Pattern Base64Pattern = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");
    /**
     * Matches a trailing ASC or DESC preceded by whitespace, in any case, at the end of one
     * order-by field.
     */
    private static final Pattern DESC_PATTERN = Pattern.compile("\\s+(DESC|ASC)\\s*$", Pattern.CASE_INSENSITIVE);
    /**
     * Order-by field name that makes sortArray compare non-map elements by their own values.
     */
    private static final String ELEMENT_VALUE = "ELEMENT_VALUE";


    /**
     * 标记状态，数据
     */
    private static final int MarkNewFlag = 0x1;
    /**
     * The flags are hex, so they occupy bits 0, 4 and 8 and combine freely: new plus deleted is
     * 0x11 (17).
     */
    private static final int MarkDeletedFlag = 0x10;
    private static final int MarkRemovedFlag = 0x100;

    /**
     * 变更标记
     */
    private static final String _MarkFlag_ = "_MarkFlag_";

    /**
     * Tries cases in order and returns at the first that applies. A null input, an empty list, or
     * blank text gives null, and any exception is rethrown wrapped in AppException.
     */
    public static <T> T parseDim(Object data, Class<T> target) {
        if (data != null) {
            try {
                if (target.isAssignableFrom(data.getClass())) {
                    return (T) data;
                }
                if (data instanceof JSON) {
                    return SerializeFactory.clone(data, target);
                }
                if (data instanceof List) {
                    List lst = (List) data;
                    // Only the first element of a list is converted; an empty list becomes null
                    // and ends as null below.
                    data = lst.isEmpty() ? null : lst.get(0);
                }
                //如果只有一个字段
                if (data instanceof Map && ((Map) data).size() == 1) {
                    // A one-entry map with a base-type target yields its single value; for
                    // example, {"count":"5"} to Integer passes "5" through Convert.toObj.
                    if (Convert.isBaseType(target)) {  // 基础类型直接取唯一的值
                        for (Object o : (Iterable<Object>) ((Map) data).keySet()) {
                            Object v = ((Map) data).get(o);
                            return Convert.toObj(v, target);
                        }
                    }
                    //map类型则不直接转换值
                    if (!Map.class.isAssignableFrom(target)) {
                        // Other non-Map targets get the one-entry map as JSON text, which the
                        // string branch below parses, so such maps skip the StructData flag
                        // handling further down.
                        data = JSON.toJSONString(data);
                    }
                }
                if (data instanceof String) {
                    //不为空则转型为基础类型
                    if (StringUtils.isBlank((String) data)) {
                        return null;
                    } else {
                        if (Convert.isBaseType(target) || Date.class.isAssignableFrom(target)) {
                            return Convert.toObj(data, target);
                        }
                        String json = data.toString();
                        // Unwraps quoted JSON by removing all backslashes and turning "{ and }"
                        // into plain braces: the text "{\"a\":1}", including its outer quotes,
                        // becomes {"a":1}.
                        if (json.startsWith("\"{")) {
                            json = data.toString().replace("\\", "").replace("\"{", "{").replace("}\"", "}");
                        }
                        if (json.equals("\"\"")) {
                            return null;
                        } else if (Map.class.isAssignableFrom(target) && Base64Pattern.matcher(json).matches()) {
                            try {
                                json = base64Decode(json);
                            } catch (Exception ignored) {
                            }
                        }
                        return JSON.parseObject(json, target);
                    }
                }
                if (JSON.class.isAssignableFrom(target)) {
                    // JSON targets get a fresh copy built by serializing and reparsing, whatever
                    // the source type.
                    return (T) JSON.parse(JSON.toJSONString(data));
                }
                // Only an empty list reaches this point as null.
                if (data == null) {
                    return null;
                } else {
                    if (data instanceof Map && StructData.class.isAssignableFrom(target)) {
                        // Needs a public no-argument constructor on target. The copy keeps the
                        // source's new mark, or else its deleted mark; a record flagged both gets
                        // only the new mark applied here.
                        T ins = target.newInstance();
                        ((StructData) ins).putAll((Map<String, Object>) data);
                        if (isMarkNew(data)) {
                            markNew(ins);
                            return ins;
                        }
                        if (isMarkDeleted(data)) {  //删除标记
                            markDeleted(ins);
                        }
                        return ins;
                    }
                    // All remaining pairs are converted by SerializeFactory.clone.
                    return SerializeFactory.clone(data, target);
                }
            } catch (Exception e) {
                throw new AppException(e);
            }
        }
        return null;
    }

    public static <T, V extends ArrayList> ArrayList<T> parseDimListData(Object data, Class<T> target) {
        return parseDimListData(data, target, ArrayList.class);
    }

    /**
     * Builds the list with listCls's no-argument constructor, or a plain ArrayList if that fails.
     * Each element goes through parseDim and is marked new when it is a map; null elements are
     * added as null. Any exception stops the conversion and returns the elements added so far, so
     * a bad element truncates the list rather than failing the call.
     */
    public static <T, V extends ArrayList> ArrayList<T> parseDimListData(Object data, Class<T> target, Class<V> listCls) {
        ArrayList<T> list = null;
        try {
            list = listCls.newInstance();
        } catch (Exception e) {
            list = new ArrayList<>();
        }
        if (data == null) {
            return list;
        }
        try {
            if (data instanceof String) {
                // Text is parsed directly as a JSON array of target, bypassing parseDim.
                List<T> tempList = JSON.parseArray((String) data, target);
                if (tempList != null) {
                    for (T t : tempList) {
                        markNew(t);
                        list.add(t);
                    }
                }
            } else if (data instanceof Object[]) {
                for (Object o : (Object[]) data) {
                    T t = LogicUtil.parseDim(o, target);
                    markNew(t);
                    list.add(t);
                }
            } else if (data instanceof List) {
                List d = (List) data;
                for (Object o : d) {
                    T t = LogicUtil.parseDim(o, target);
                    markNew(t);
                    list.add(t);
                }
            } else {
                // A single non-collection value becomes a one-element list.
                T t = LogicUtil.parseDim(data, target);
                markNew(t);
                list.add(t);
            }
        } catch (Exception e) {

        }
        return list;
    }


    /**
     * Only a HashMap, or text that parses into one, is converted entry by entry through parseDim;
     * any other type yields an empty map, and an exception leaves the entries converted so far.
     */
    public static <T> HashMap<String, T> parseDimHashMap(Object data, Class<T> target) {
        HashMap<String, T> result = new HashMap<>();
        if (data != null) {
            try {
                if (data instanceof String) {
                    data = SerializeFactory.parseJson((String) data, HashMap.class);
                }
                if (data instanceof HashMap) {
                    for (Map.Entry<String, Object> o : ((HashMap<String, Object>) data).entrySet()) {
                        result.put(o.getKey(), LogicUtil.parseDim(o.getValue(), target));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static boolean hasMarkFlag(Map map, int value) {
        // The stored flag word is read with Convert.toInt and tested with a bitwise and; for
        // example, 0x11 & 0x10 = 0x10 > 0, so a word of 17 reads as deleted.
        int flag = Convert.toInt(map.get(_MarkFlag_));
        return (flag & value) > 0;
    }

    private static void setMarkFlag(Map map, int value, boolean mark) {
        int flag = Convert.toInt(map.get(_MarkFlag_));
        if (mark) {
            flag |= value;
        } else {
            // Clearing removes only this bit: 0x11 & ~0x10 leaves 0x1, which still reads as new.
            // The word is written back with put, so a StructData receives it in both its visible
            // and its inner map.
            flag &= ~value;
        }
        map.put(_MarkFlag_, flag);
    }

    public static boolean isMarkDeleted(Object data) {
        // Non-map values never carry flags, so the checks report false and the mark methods return
        // them unchanged.
        if (data instanceof Map) return hasMarkFlag((Map) data, MarkDeletedFlag);
        return false;
    }

    public static boolean isMarkNew(Object data) {
        if (data instanceof Map) return hasMarkFlag((Map) data, MarkNewFlag);
        return false;
    }

    public static boolean isMarkRemoved(Object data) {
        if (data instanceof Map) return hasMarkFlag((Map) data, MarkRemovedFlag);
        return false;
    }

    public static <T> T markNew(T data) {
        return markNew(data, true);
    }

    public static <T> T markNew(T data, boolean value) {
        if (data instanceof Map) setMarkFlag((Map) data, MarkNewFlag, value);
        return data;
    }

    public static <T> T markDeleted(T data) {
        return markDeleted(data, true);
    }

    public static <T> T markDeleted(T data, boolean value) {
        if (data instanceof Map) setMarkFlag((Map) data, MarkDeletedFlag, value);
        return data;
    }

    public static <T> T markRemoved(T data) {
        return markRemoved(data, true);
    }

    public static <T> T markRemoved(T data, boolean value) {
        if (data instanceof Map) setMarkFlag((Map) data, MarkRemovedFlag, value);
        return data;
    }

    /**
     * Sorts in place over comma-separated fields, each of which may end in ASC or DESC. For
     * example, "age desc, name" sorts by age descending, then by name ascending, after trimming
     * the leading space. A null list or a blank orderBy leaves the list as it is.
     */
    public static void sortArray(List array, String orderBy) {
        if (array != null && StringUtils.isNotBlank(orderBy)) {

            String[] orderByFields = orderBy.split(",");
            array.sort((a, b) -> {
                for (String orderByField : orderByFields) {
                    boolean desc;
                    Matcher matcher = DESC_PATTERN.matcher(orderByField);
                    desc = matcher.find() && matcher.group(1).toLowerCase().contains("desc");
                    orderByField = matcher.replaceAll("").trim();
                    Object va = null;
                    Object vb = null;
                    // Map elements are compared by the field's value; other elements are compared
                    // only when the field is ELEMENT_VALUE. Otherwise both values stay null,
                    // compare as equal, and the field is skipped.
                    if (a instanceof Map) {
                        va = ((Map) a).get(orderByField);
                        vb = ((Map) b).get(orderByField);
                    } else if (ELEMENT_VALUE.equalsIgnoreCase(orderByField)) {
                        va = a;
                        vb = b;
                    }
                    if (equalTo(va, vb)) {
                        continue;
                    }
                    // A null sorts after the other value in either direction.
                    if (va == null || vb == null) {
                        return va == null ? 1 : -1;
                    }
                    if (desc) {
                        // Descending returns 1 when a's value is lower, which places a after b;
                        // ascending does the same when a's value is greater.
                        return lowerThan(va, vb) ? 1 : -1;
                    } else {
                        return greaterThan(va, vb) ? 1 : -1;
                    }
                }
                // Every field compared equal, so the pair counts as tied.
                return 0;
            });
        }
    }


    /**
     * Numbers compare as doubles, so Integer 2 equals Long 2L. Other values compare by toString,
     * with null read as "", so null equals an empty string.
     */
    public static boolean equalTo(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        }
        if (o1 instanceof Number && o2 instanceof Number) {
            return Convert.toDouble(o1).equals(Convert.toDouble(o2));
        } else if (o1 instanceof Boolean && o2 instanceof Boolean) {
            return ((Boolean) o1).booleanValue() == ((Boolean) o2).booleanValue();
        }
        String str1 = o1 == null ? "" : o1.toString();
        String str2 = o2 == null ? "" : o2.toString();
        if (str1.equals(str2)) {
            return true;
        }

        return o1 != null && o1.equals(o2);
    }


    public static boolean greaterThan(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return false;
        }
        //数字比较
        Double f1 = Convert.toDouble(o1), f2 = Convert.toDouble(o2);
        if (f1 != null && f2 != null) {
            return f1 > f2;
        }
        return o1.toString().compareTo(o2.toString()) > 0;
    }

    public static boolean lowerThan(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return false;
        }
        //数字比较
        Double f1 = Convert.toDouble(o1), f2 = Convert.toDouble(o2);
        if (f1 != null && f2 != null) {
            return f1 < f2;
        }
        return o1.toString().compareTo(o2.toString()) < 0;
    }

    /**
     * base64Encode function
     *
     * @param x
     * @return
     */
    public static String base64Encode(Object x) {
        // Encodes the toString text as UTF-8 with the standard alphabet; null gives an empty
        // string.
        if (x != null) {
            try {
                Base64.Encoder b = Base64.getEncoder();
                byte[] bstr = x.toString().getBytes("UTF-8");
                return b.encodeToString(bstr);

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    /***
     * base64Decode function
     *
     * @param x
     * @return
     */
    public static String base64Decode(Object x) {
        if (x != null) {
            String str = x.toString();
            byte[] bt = null;
            if (str != null) {
                // Tabs and line breaks are removed first so that wrapped Base64 decodes. Other
                // invalid text makes the decoder throw IllegalArgumentException, which is not
                // caught here.
                str = str.replaceAll("[\t\n\r]", "");
            }
            try {
                Base64.Decoder b = Base64.getDecoder();
                bt = b.decode(str);
                return new String(bt, "UTF-8");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 内部字段
     */
    private static final List<String> INNER_FIELDS = Arrays.asList(_MarkFlag_);

    /**
     * Reports field names reserved for change flags; StructData.putAll uses this to avoid copying
     * marks between records.
     */
    public static boolean isPrivateField(String field) {
        return INNER_FIELDS.contains(field);
    }
}
