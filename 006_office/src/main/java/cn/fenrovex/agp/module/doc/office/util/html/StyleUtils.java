/*
 * Converts inline style strings and color notations into values for the office document code.
 * mergeStyles and styleToObj split "name: value; ..." text. styleToObj turns each dashed property
 * name into a setter name through upCharAndDeleteCrossBar, upperFirst and getPublicSetFieldMethod,
 * then calls that setter by reflection on a new StyleObject. Color strings go through colorToRgba
 * or hexToRgba into an Rgba, back out through rgbaToHex, or to the nearest POI palette index
 * through findSimilarColor. Every method is static, and the logger is the only shared state.
 */
package cn.fenrovex.agp.module.doc.office.util.html;

import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StyleUtils {

    private static final Logger log = LoggerFactory.getLogger(StyleUtils.class);

    /**
     * 合并
     *
     * @param styles
     * @return
     */
    public static String mergeStyles(String... styles) {
        // A null or empty argument list yields null, while non-empty arguments that are all empty
        // yield an empty string.
        if (styles == null || styles.length == 0)
            return null;
        Map<String, String> map = new HashMap<>();
        for (String style : styles) {
            if (StringUtils.isNotEmpty(style)) {
                String[] items = style.split(";");
                for (String valueItem : items) {
                    // Only items that split into exactly two parts on ':' are kept, so a value
                    // that itself contains a colon is dropped.
                    String[] values = valueItem.split(":");
                    if (values.length == 2) {
                        // A later style overwrites an earlier one for the same property, so
                        // mergeStyles("color:red;width:1px", "color: blue") gives "color: blue;"
                        // plus "width: 1px;".
                        map.put(values[0].trim(), values[1].trim());
                    }
                }
            }
        }
        StringBuffer stringBuffer = new StringBuffer();
        // Output follows HashMap iteration order, not the order the properties appeared in.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            stringBuffer.append(entry.getKey().trim() + ": " + entry.getValue().trim() + ";");
        }
        return stringBuffer.toString();
    }

    /**
     * 转成style 对象
     *
     * @param style
     * @return
     */
    public static StyleObject styleToObj(String style) {
        // Returns null for null or empty input; otherwise every item is tried, and a property with
        // no matching setter is only logged.
        if (StringUtils.isNotEmpty(style)) {
            String[] styles = style.split(";");
            StyleObject styleObject = new StyleObject();
            for (String value : styles) {
                String[] vs = value.split(":");
                // A dashed CSS name such as "font-size" becomes "fontSize", which
                // getPublicSetFieldMethod turns into setFontSize.
                String name = upCharAndDeleteCrossBar(vs[0]).trim();
                Method setMethod = getPublicSetFieldMethod(StyleObject.class, name, String.class);
                if (setMethod != null) {
                    try {
                        // An item without ':' makes vs[1] throw ArrayIndexOutOfBoundsException,
                        // which the catch below logs before moving on to the next item.
                        String v = vs[1].trim();
                        if (StringUtils.isNotEmpty(v)) {
                            setMethod.invoke(styleObject, v);
                        }
                    } catch (Exception e) {
                        log.error("异常", e);
                    }
                }else{
                    log.error(name + " 字段缺失");
                    log.error(name);
                }
            }
            return styleObject;
        }
        return null;
    }

    /**
     * 首字母大写，删除横线
     *
     * @param value
     * @return
     */
    public static String upCharAndDeleteCrossBar(String value) {
        if (StringUtils.isEmpty(value))
            return value;
        String symbol = "-";
        Pattern p = Pattern.compile(symbol);
        StringBuilder builder = new StringBuilder(value);
        Matcher mc = p.matcher(value);
        int i = 0;
        // Each dash plus the character after it is replaced by that character upper-cased; i
        // counts the dashes already removed, because every removal shifts later positions in
        // builder left by one.
        while (mc.find()) {
            // A trailing dash has no following character, so end is clamped to the string length
            // and the dash is simply dropped ("a-" becomes "a").
            int end = (mc.end() + 1) > value.length() ? value.length() : mc.end() + 1;
            // For "border-top-width", the first pass turns "-t" into "T" at builder positions 6–8;
            // the second '-' is at 10 in value but at 9 in builder after the shift, so "-w"
            // becomes "W" and the result is "borderTopWidth".
            builder.replace(mc.start() - i, mc.end() - i + 1, value.substring(mc.start(), end).toUpperCase().replace(symbol, ""));
            i += symbol.length();
        }
        return builder.toString();
    }

    /**
     * 获取set 的必包 Method
     *
     * @param clazz
     * @param fieldName
     * @param param
     * @return
     */
    public static Method getPublicSetFieldMethod(Class clazz, String fieldName, Class param) {
        try {
            if (StringUtils.isNotEmpty(fieldName)) {
                fieldName = "set" + upperFirst(fieldName);
                Method method = null;
                try {
                    // getDeclaredMethod finds any method declared directly on clazz, including
                    // non-public ones; getMethod is the fallback for public methods inherited from
                    // a superclass.
                    method = clazz.getDeclaredMethod(fieldName, param);
                } catch (Exception e) {
                    method = clazz.getMethod(fieldName, param);
                }
                return method;
            }
        } catch (Exception e) {
            // If neither lookup finds the setter, the NoSuchMethodException lands here and the
            // caller receives null.
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * 首字母处理 大写
     *
     * @param value
     * @return
     */
    public static String upperFirst(String value) {
        if (StringUtils.isNotEmpty(value))
            return value.substring(0, 1).toUpperCase() + value.substring(1);
        else
            return value;
    }

    /**
     * px尺寸转数值
     * 如：30px-30
     *
     * @param px
     * @return
     */
    public static Integer sizeToNumber(String px) {
        if (StringUtils.isNotEmpty(px)) {
            // Only the "px" text is removed, and the float is truncated toward zero: "30.7px"
            // gives 30, while "2em" throws NumberFormatException.
            return (int) Float.parseFloat(px.replace("px", ""));
        }
        return null;
    }

    /**
     * 16进制颜色转Rgba
     *
     * @param color
     * @return
     */
    public static Rgba hexToRgba(String color) {
        // Input without a leading '#' yields null rather than an error.
        if (StringUtils.isNotEmpty(color) && color.startsWith("#")) {
            int r = 0, g = 0, b = 0, a = 255;
            // The nine-character form is "#RRGGBBAA": "#11223380" gives r=17, g=34, b=51, a=128.
            if (color.length() == 9) {
                r = Integer.parseInt(color.substring(1, 3), 16);
                g = Integer.parseInt(color.substring(3, 5), 16);
                b = Integer.parseInt(color.substring(5, 7), 16);
                a = Integer.parseInt(color.substring(7, 9), 16);
            } else if (color.length() == 4) {
                // The short form "#rgb" doubles each digit, so "#abc" gives r=0xaa=170, g=187,
                // b=204, and alpha stays 255.
                r = Integer.parseInt(color.substring(1, 2) + color.substring(1, 2), 16);
                g = Integer.parseInt(color.substring(2, 3) + color.substring(2, 3), 16);
                b = Integer.parseInt(color.substring(3, 4) + color.substring(3, 4), 16);
            } else {
                // Any other length is read as "#RRGGBB" with alpha 255; a shorter string makes
                // substring throw.
                r = Integer.parseInt(color.substring(1, 3), 16);
                g = Integer.parseInt(color.substring(3, 5), 16);
                b = Integer.parseInt(color.substring(5, 7), 16);
            }
            return new Rgba(r, g, b, a);
        }else{
            return null;
        }
    }

    /**
     * rgb(r,g,b)/rgba(r,g,b,a) 转 rgba
     *
     * @param color
     * @return
     */
    public static Rgba colorToRgba(String color) {
        if (StringUtils.isNotEmpty(color)) {
            if (color.startsWith("rgb")) {
                // Both prefixes and the parentheses are stripped, leaving a comma-separated list
                // of three or four numbers.
                color = color.replace("rgba", "").replace("rgb", "").replace("(", "").replace(")", "");
                String[] values = color.split(",");
                int r = 0, g = 0, b = 0, a = 255;
                r = Integer.parseInt(values[0].trim());
                g = Integer.parseInt(values[1].trim());
                b = Integer.parseInt(values[2].trim());
                if (values.length == 4) {
                    // alpha is given as a fraction between 0 and 1
                    float alpha = Float.parseFloat(values[3].trim());
                    // For example, 0.5 gives (int)127.5 = 127.
                    a = (int) (alpha * 255);
                }
                return new Rgba(r, g, b, a);
            } else {
                // Anything that does not start with "rgb" is treated as hex, so a named color such
                // as "red" yields null.
                return StyleUtils.hexToRgba(color);
            }
        }else{
            return null;
        }
    }

    /**
     * Rgba 转16 进制颜色
     *
     * @param rgba
     * @return
     */
    public static String rgbaToHex(Rgba rgba) {
        if (rgba != null) {
            String as = pad(Integer.toHexString(rgba.getA()));
            String rs = pad(Integer.toHexString(rgba.getR()));
            String gs = pad(Integer.toHexString(rgba.getG()));
            String bs = pad(Integer.toHexString(rgba.getB()));
            // Components are emitted as "#RRGGBBAA", the same order hexToRgba reads: Rgba(255, 0,
            // 16, 255) gives "#ff0010ff".
            return "#" + rs + gs + bs + as;
        }else{
            return null;
        }
    }

    private static final String pad(String s) {

        // Single hex digits get a leading zero, so 5 becomes "05".
        s = (s.length() == 1) ? "0" + s : s;

        // Longer strings keep only their last two digits: 256 gives "100" and becomes "00", and -1
        // gives "ffffffff" and becomes "ff".
        if (s.length() > 2)
            s = s.substring(s.length() - 2);
        return s;
    }

    /**
     * 计算相近颜色
     *
     * @param rgba
     * @return
     */
    public static short findSimilarColor(Rgba rgba){
        // A throwaway workbook is created only to reach its palette, and it is closed before the
        // index is returned; alpha is ignored in the match.
        HSSFWorkbook hssfWorkbook = new HSSFWorkbook();
        HSSFPalette palette = hssfWorkbook.getCustomPalette();
        HSSFColor myColor = palette.findSimilarColor(rgba.getR(), rgba.getG(), rgba.getB());
        FileUtil.close(hssfWorkbook);
        return myColor.getIndex();
    }

}
