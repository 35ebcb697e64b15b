/*
 * Null-tolerant string, list and encoding helpers, supplied as default methods so that any
 * implementing class inherits them without holding state. Most methods return null, 0 or -1 for
 * null input instead of throwing. Overloads that take an Object call toString on it and then
 * forward to the String overload. The heavier work goes to StringUtils, EncryptHelper, Convert,
 * SerializeFactory and GeneralUtil.
 */
package cn.fenrovex.agp.service.core.logic;

import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.Endecrypt;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.util.EncryptHelper;
import cn.fenrovex.agp.service.core.util.encrypt.EncryptType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public interface LogicStringBase {

    /**
     * Byte arrays are encoded directly, and any other value is encoded as its toString text
     * through EncryptHelper.
     */
    default String base64(Object value) {
        if (value == null)
            return null;
        if (value instanceof byte[]) {
            return Endecrypt.toBase64((byte[]) value);
        }
        return EncryptHelper.encrypt(EncryptType.Base64, value.toString(), null);
    }

    /**
     * 获取字符串的 md5 加密值
     *
     * @param value
     * @return
     */
    default String md5(Object value) {
        return value == null ? null : EncryptHelper.encrypt(EncryptType.MD5, value.toString(), null);
    }

    /**
     * 子字符串在整个字符串里的位置
     *
     * @param search
     * @param wholeStr
     * @return
     */
    default Integer charIndex(Object search, Object wholeStr) {
        if (search == null || wholeStr == null)
            return 0;
        // The result is a 1-based position, so a miss gives 0 (Java's -1 plus 1), the same as null
        // input; for example "c" in "abc" gives 3.
        return wholeStr.toString().indexOf(search.toString()) + 1;
    }

    /**
     * 是否包含
     *
     * @param str
     * @param t
     * @return
     */
    default boolean contains(String str, String t) {
        return str != null && t != null && str.contains(t);
    }

    default Integer indexOf(Object str, String t) {
        return str == null ? -1 : indexOf(str.toString(), t);
    }

    default Integer indexOf(String str, String t) {
        // Blank source or search text gives -1, whereas plain String.indexOf would return 0 for an
        // empty search string.
        if (StringUtils.isBlank(str) || StringUtils.isBlank(t))
            return -1;
        return str.indexOf(t);
    }

    default String insert(String str, Integer id, String v) {
        return StringUtils.insert(str, id, v);
    }

    default boolean isChinese(String str) {
        return StringUtils.isChinese(str);
    }

    /**
     * Returns 1 when every comma-separated entry of subIds is in ids, 2 when only part of them
     * are, and 0 when none are or either input is blank; for example subIds "a,b,c" against ids
     * "a,b" counts 2 of 3 and gives 2.
     */
    default Integer isContain(String subIds, String ids) {
        if (StringUtils.isNotBlank(subIds) && StringUtils.isNotBlank(ids)) {
            List<String> idsSplit = Arrays.asList(ids.split(","));
            String[] subIdsSplit = subIds.split(",");
            int count = 0;
            for (int i = 0; i < subIdsSplit.length; i++) {
                String s = subIdsSplit[i];
                if (idsSplit.contains(s)) {
                    count++;
                } else {
                    // Misses before the first hit are skipped, but the first miss after a hit
                    // stops counting, so "a,x,b" against "a,b" counts only 1 and returns 2.
                    if (count > 0)
                        break;
                }
            }
            if (count > 0) {
                return count < subIdsSplit.length ? 2 : 1;
            }
        }
        return 0;
    }

    default boolean isEmpty(Object str) {
        return str == null || StringUtils.isEmpty(str.toString());
    }

    /**
     * 拼接-Join
     *
     * @param lst
     * @return
     */
    default String join(List lst) {
        return join(lst, ",");
    }

    /**
     * Null elements are skipped and the splitter goes only between appended values; a null list
     * gives null and an empty list gives "".
     */
    default String join(List lst, String splitter) {
        if (lst == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (Object val : lst) {
            if (val == null)
                continue;
            if (sb.length() > 0)
                sb.append(splitter);
            sb.append(val);
        }
        return sb.toString();
    }

    default Integer lastIndexOf(Object str, String t) {
        return str == null ? -1 : lastIndexOf(str.toString(), t);
    }

    default Integer lastIndexOf(String str, String t) {
        if (StringUtils.isBlank(str) || StringUtils.isBlank(t))
            return -1;
        return str.lastIndexOf(t);
    }

    default String left(String v, Integer length) {
        if (v == null || length == null)
            return null;
        // A length longer than the text returns the whole text instead of failing in substring.
        if (length > v.length())
            return v;
        return v.substring(0, length);
    }

    /**
     * Maps and collections give their size, object arrays their length, null gives 0, and any
     * other value gives the length of its toString text.
     */
    default Integer len(Object value) {
        if (value instanceof Map) {
            return ((Map) value).size();
        } else if (value instanceof Collection) {
            return ((Collection) value).size();
        } else if (value instanceof Object[]) {
            return ((Object[]) value).length;
        }
        return value == null ? 0 : value.toString().length();
    }

    default String lower(Object x) {
        return x == null ? null : x.toString().toLowerCase();
    }

    default String replace(Object str, String target, String replacement) {
        return str == null ? null : replace(str.toString(), target, replacement);
    }

    default String replace(String str, String target, String replacement) {
        if (StringUtils.isNotBlank(str) && StringUtils.isNotBlank(target)) {
            // A null replacement removes every occurrence of the target; a blank source or target
            // returns str unchanged.
            return str.replace(target, replacement == null ? "" : replacement);
        }
        return str;
    }

    default String reverse(String str) {
        return StringUtils.reverse(str);
    }

    default String reverseIds(Object o) {
        if (o == null)
            return null;
        // Entries are split on commas through StringUtils.splitRemoveEmpty and joined back in
        // reverse order, so "1,2,3" becomes "3,2,1"; an empty result gives null.
        List<String> ids = StringUtils.splitRemoveEmpty(o.toString(), ",");
        if (ids == null || ids.isEmpty())
            return null;
        StringBuilder sb = new StringBuilder();
        for (int i = ids.size() - 1; i >= 0; i--) {
            if (sb.length() > 0)
                sb.append(",");
            sb.append(ids.get(i));
        }
        return sb.toString();
    }

    default String right(String v, Integer length) {
        if (v == null || length == null)
            return null;
        // length counts characters from the end, so "abcdef" with 2 gives "ef"; a length longer
        // than the text returns the whole text.
        if (length > v.length())
            return v;
        return v.substring(v.length() - length);
    }

    /**
     * 拆分-split
     *
     * @param str
     * @return
     */
    default List<String> split(String str) {
        return split(str, ",");
    }

    default List<String> split(String str, String split) {
        if (str == null)
            return new ArrayList<>(0);
        return StringUtils.spiltToList(str, split);
    }

    /**
     * A Number passes through unchanged, so split can be called on numeric values too.
     */
    default Number split(Number value) {
        return value;
    }

    default List<Integer> splitOrder(String str) {
        return splitOrder(str, ",");
    }

    /**
     * Builds the 1-based positions of the segments; "a,b,c" finds separators at 1 and 3 and then
     * none, giving [1, 2, 3], while null gives an empty list.
     */
    default List<Integer> splitOrder(String str, String split) {
        List<Integer> result = new ArrayList<Integer>();
        if (str != null) {
            int count = 0;
            int idx = 0;
            do {
                result.add(++count);
                idx = str.indexOf(split, idx + 1);
            } while (idx > -1);
        }
        return result;
    }

    default Integer strMatch(Object str, String regex) {
        // The regex is compiled on every call, and find matches anywhere in the text, so a partial
        // match gives 1.
        return (str != null && Pattern.compile(regex).matcher(str.toString()).find()) ? 1 : 0;
    }

    default String sub(String str, Integer from, Integer end) {
        return StringUtils.sub(str, from, end);
    }

    default String trim(Object value, String t) {
        return value == null ? null : StringUtils.trim(value.toString(), t);
    }

    default String trimStart(Object value, String t) {
        return value == null ? null : StringUtils.trimStart(value.toString(), t);
    }

    default String trimEnd(Object value, String t) {
        return value == null ? null : StringUtils.trimEnd(value.toString(), t);
    }

    /**
     * 转换为string类型
     *
     * @return
     */
    default String toChar(Object value) {
        return Convert.toString(value);
    }

    default String toJson(Object value) {
        return value == null ? null : SerializeFactory.toJson(value);
    }

    default String fromChar(Integer charCode) {
        // The int is cast to char, which keeps only its low 16 bits; 65 gives "A".
        return Character.toString((char) (charCode.intValue()));
    }

    default String newId() {
        return GeneralUtil.UUID();
    }

    default String upper(Object x) {
        return x == null ? null : x.toString().toUpperCase();
    }
}
