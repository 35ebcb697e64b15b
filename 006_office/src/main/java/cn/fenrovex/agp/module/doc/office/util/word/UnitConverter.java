/*
 * Turns CSS-style length strings such as "12pt", "16px" or "1in" into numbers: point sizes for
 * fonts, and positions at 1440 per inch for margins. tryParse splits a string into its leading
 * numeric part and a lower-cased unit suffix. Each converter then scales the number by its unit,
 * treats a missing or unknown unit as already being in the target unit, and clamps anything not
 * above zero to 0. The margin methods apply the position conversion to each side and key the
 * results by "top", "right", "bottom" and "left".
 */
package cn.fenrovex.agp.module.doc.office.util.word;

import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class UnitConverter {

    public static int convertToFontSize(String unit) {
        // Integer form of convertToRealFontSize, so "16px" gives 12.
        double size =convertToRealFontSize(unit);
        return Convert.toInt(size);
    }

    /**
     * Converts to points: "16px" becomes 16 × 0.75 = 12, "0.5in" becomes 36, and "12" or "12em"
     * stays 12. Empty, unparsable and negative input all end at 0, so callers can't tell them
     * apart from a real zero size.
     */
    public static double convertToRealFontSize(String unit) {
        RefObject<String> type= new RefObject<>();
        RefObject<Double> val = new RefObject<>();
        double realVal =-1;
        if (tryParse(unit, type, val)) {
            if (type.getArgValue()== null) {
                realVal = val.getArgValue();
            }
            else {
                switch (type.getArgValue()) {
                    case "pt":
                        realVal = val.getArgValue();
                        break;
                    case "px":
                        realVal = val.getArgValue()*0.75;
                        break;
                    case "in":
                        realVal = val.getArgValue() * 72;
                        break;
                    default:
                        realVal = val.getArgValue();
                        break;
                }
            }
        }
        if (realVal>0) {
            return realVal;
        }
        return 0;
    }

    /**
     * Converts to positions at 1440 per inch, which is 20 per point: "12pt" gives 12/72 × 1440 =
     * 240, "16px" gives 12pt and so 240, and "1in" gives 1440. A bare number is taken as already
     * converted. Zero, negative or unparsable input returns 0.
     */
    public static int convertToPos(String unit) {
        RefObject<String> type = new RefObject<>();
        RefObject<Double> val = new RefObject<>();
        double realVal = -1;
        if (tryParse(unit, type, val)) {
            if (type.getArgValue() == null) {
                realVal = val.getArgValue();
            } else {
                switch (type.getArgValue()) {
                    case "pt":
                        realVal = (val.getArgValue()/72)*1440;
                        break;
                    case "px":
                        realVal = (val.getArgValue() * 0.75/72)*1440;
                        break;
                    case "in":
                        realVal = val.getArgValue() * 1440;
                        break;
                    default:
                        realVal = val.getArgValue();
                        break;
                }
            }
        }
        if (realVal > 0) {
            return Convert.toInt(realVal);
        }
        return 0;
    }

    /**
     * Side names in CSS shorthand order; each index lines up with the same index in
     * MarginStyleKey.
     */
    final static String[] MarginKey = new String[]{"top", "right", "bottom", "left"};

    final static String[] MarginStyleKey = new String[]{"margin-top", "margin-right", "margin-bottom", "margin-left"};

    public static Map<String,Integer> convertMargin(String margin) {
        if (StringUtils.isBlank(margin)) {
            return null;
        }
        // Values are taken in CSS shorthand order, so "1in 0.5in" gives top 1440 and right 720 and
        // nothing else. Empty pieces from repeated spaces are skipped, values past the fourth are
        // ignored, and a blank string returns null.
        String[] marginValues = margin.split(" ");
        Map<String,Integer> result= new HashMap<>();
        int index = 0;
        for (int i = 0; i < marginValues.length && index < MarginKey.length; i++) {
            if (!StringUtils.isBlank(marginValues[i])) {
                result.put(MarginKey[index], convertToPos(marginValues[i]));
                index++;
            }
        }
        return result;
    }

    /**
     * Each value is stored under the key of its own side: with only margin-left set, its value is
     * stored under "left".
     */
    public static Map<String,Integer> convertMargin(Map<String,String> margin) {
        if (margin == null || margin.size()==0) {
            return null;
        }
        Map<String,Integer> result= new HashMap<>();
        int index = 0;
        for (int i = 0; i < MarginStyleKey.length; i++) {
            String marginValue=margin.get(MarginStyleKey[i]);
            if (!StringUtils.isBlank(marginValue)) {
                result.put(MarginKey[i], convertToPos(marginValue));
                index++;
            }
        }
        // index counts the sides found, so a map with none of the four margin-* keys returns null
        // rather than an empty map.
        return index == 0 ? null : result;
    }

    /**
     * Reads the longest prefix made of digits, '-', '.' and ','; the rest, trimmed, becomes the
     * unit, or null when nothing follows. For example, "12.5 PT" gives 12.5 and "pt". Empty input
     * returns true with value 0.
     */
    private static boolean tryParse(String value, RefObject<String> type, RefObject<Double> val) {
        if (StringUtils.isEmpty(value)) {
            type.argValue = null;
            val.argValue = 0d;
            return true;
        }
        String lower = value.trim().toLowerCase();
        int length = lower.length();
        int lastNumIndex = -1;
        for (int i = 0; i < length; i++) {
            char ch = lower.charAt(i);
            if ((ch >= '0' && ch <= '9') || ch == '-' || ch == '.' || ch == ',') {
                lastNumIndex = i;
            } else {
                break;
            }
        }
        // Input with no leading numeric character, such as "auto", fails with value 0.
        if (lastNumIndex == -1) {
            type.argValue = null;
            val.argValue = 0d;
            return false;
        }
        type.argValue = (lastNumIndex < length - 1) ? lower.substring(lastNumIndex + 1).trim() : null;
        String text = lower.substring(0, lastNumIndex + 1);
        Double number = 0d;
        try {
            // Double.parseDouble rejects a comma, so "1,5pt" or a lone "-" fails here and is
            // reported as unparsable with value 0.
            number = Double.parseDouble(text);
        } catch (Exception ex) {
            type.argValue = null;
            val.argValue = 0d;
            return false;
        }
        val.argValue = number;
        return true;
    }
}
