/*
 * Static helpers for reading and writing the nested fastjson objects behind the vector elements.
 * Numbers and strings come back with a default when the object or the key is missing; for numbers,
 * blank or non-numeric text also gives the default. Paths are split on a backslash, so
 * "json\location" walks to json and then to location. The location, size and boundary helpers work
 * under the "json" sub-object. getBoundary2 builds a rectangle from location and size, and falls
 * back to a stored boundary.
 */
package cn.fenrovex.agp.service.model.vector;

import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class JsonHelper {
    /**
     * 将字符串解析为 JSONObject，空白字符串返回 null
     */
    public static JSONObject toJsonObject(String geoStyle) {
        if (StringUtils.isBlank(geoStyle)) {
            return null;
        }

        return JSONObject.parseObject(geoStyle, Feature.SortFeidFastMatch, Feature.DisableCircularReferenceDetect);
    }

    /**
     * Returns the "json" sub-object when there is one, otherwise the object itself.
     */
    public static JSONObject getJsonObject(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        JSONObject token = obj.getJSONObject("json");
        return token == null ? obj : token;
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String path) {
        // The regex matches one backslash character. A missing object at any step returns null;
        // for example, "json\size" on an object with no json key stops after the first step.
        String[] parts = path.split("\\\\");

        JSONObject current = jsonObject;
        for (int i = 0; i < parts.length; i++) {
            if (current == null) {
                return null;
            }

            current = current.getJSONObject(parts[i]);
        }

        return current;
    }

    public static Integer getIntOrDefault(JSONObject jsonObject, String key, Integer defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }

        // The value is read through its text, so the number 3 and the string "3" both give 3; text
        // that StringUtils.isNum rejects gives the default.
        Object value = jsonObject.get(key);
        if (null == value) {
            return defaultValue;
        }

        String str = value.toString();
        if (StringUtils.isBlank(str)) {
            return defaultValue;
        }

        //判断是否为数字
        if (!StringUtils.isNum(str)) {
            return defaultValue;
        }

        return Integer.parseInt(str);
    }

    public static Double getDoubleOrDefault(JSONObject jsonObject, String key, Double defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }

        Object value = jsonObject.get(key);
        if (null == value) {
            return defaultValue;
        }

        String str = value.toString();
        if (StringUtils.isBlank(str)) {
            return defaultValue;
        }

        //判断是否为数字
        if (!StringUtils.isNum(str)) {
            return defaultValue;
        }

        return Double.parseDouble(str);
    }

    /**
     * Unlike the number readers, a present value is returned as its text even when that text is
     * blank.
     */
    public static String getStringOrDefault(JSONObject jsonObject, String key, String defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }

        Object value = jsonObject.get(key);
        if (null == value) {
            return defaultValue;
        }

        return value.toString();
    }

    public static boolean getBoundary2(JSONObject jsonObject, RectInfo rect) {
        if (jsonObject == null) {
            return false;
        }

        // Returns false without a "json" sub-object, leaving rect unchanged.
        JSONObject token = jsonObject.getJSONObject("json");
        if (token == null) {
            return false;
        }

        PointInfo loc = new PointInfo();
        SizeInfo size = new SizeInfo();

        // The location is the centre: (100,50) with size 40x20 gives x 80, y 40, width 40 and
        // height 20.
        if (getLocation(jsonObject, loc) && getSize(jsonObject, size)) {
            rect.setX(loc.getX() - size.getWidth() / 2);
            rect.setY(loc.getY() - size.getHeight() / 2);
            rect.setWidth(size.getWidth());
            rect.setHeight(size.getHeight());
            return true;
        }

        return getBoundary(jsonObject, rect);
    }

    public static boolean getLocation(JSONObject jsonObject, PointInfo loc) {
        JSONObject tmp = getJSONObject(jsonObject, "json\\location");
        if (tmp != null) {
            loc.setX(getDoubleOrDefault(tmp, "x", 0.));
            loc.setY(getDoubleOrDefault(tmp, "y", 0.));
            return true;
        }

        return false;
    }

    /**
     * Only an existing location object is updated; nothing is created when it is missing.
     */
    public static void setLocation(JSONObject jsonObject, double x, double y) {
        JSONObject tmp = getJSONObject(jsonObject, "json\\location");
        if (tmp != null) {
            tmp.put("x", x);
            tmp.put("y", y);
        }
    }

    public static boolean getSize(JSONObject jsonObject, SizeInfo size) {
        // Unlike the other helpers, getSize also finds size on the object itself when there is no
        // "json" key, because getJsonObject falls back to that object.
        JSONObject tmp = getJsonObject(jsonObject);
        tmp = getJSONObject(tmp, "size");
        if (tmp != null) {
            size.setWidth(getDoubleOrDefault(tmp, "width", 0.));
            size.setHeight(getDoubleOrDefault(tmp, "height", 0.));
            return true;
        }

        return false;
    }


    public static void setSize(JSONObject jsonObject, double width, double height) {
        JSONObject tmp = getJSONObject(jsonObject, "json\\size");
        if (tmp != null) {
            tmp.put("width", width);
            tmp.put("height", height);
        }
    }

    /**
     * Missing fields inside boundary read as 0.
     */
    public static boolean getBoundary(JSONObject jsonObject, RectInfo rect) {
        JSONObject tmp = getJSONObject(jsonObject, "json\\boundary");
        if (tmp != null) {
            rect.setX(getDoubleOrDefault(tmp, "x", 0.));
            rect.setY(getDoubleOrDefault(tmp, "y", 0.));
            rect.setWidth(getDoubleOrDefault(tmp, "width", 0.));
            rect.setHeight(getDoubleOrDefault(tmp, "height", 0.));
            return true;
        }

        return false;
    }
}
