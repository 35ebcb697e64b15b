/*
 * Builds a keyed 2D point from one row map: the key joins the ITEMRESID and ITEMINSID values with
 * an underscore, and x and y are read from the ITEMCOORD text.
 */
package cn.fenrovex.agp.service.model.vector;

import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class VectLocInfo {
    private String key;

    public final String getKey() {
        return key;
    }

    public final void setKey(String value) {
        key = value;
    }

    private double x;

    public final double getX() {
        return x;
    }

    public final void setX(double value) {
        x = value;
    }

    private double y;

    public final double getY() {
        return y;
    }

    public final void setY(double value) {
        y = value;
    }

    public VectLocInfo(Map data) {
        // String.format prints a missing id as the text null, so a row with only ITEMRESID "A"
        // gets the key "A_null".
        setKey(String.format("%s_%s", data.get("ITEMRESID"), data.get("ITEMINSID")));
        Object xy = data.get("ITEMCOORD");
        if (xy != null) {
            // Splitting "12.5, 30" gives "12.5" and " 30", and parseDouble ignores the surrounding
            // spaces; empty pieces, as in "1,,2", are dropped before the count is checked.
            List<String> strings = new ArrayList<>(Arrays.asList(xy.toString().split("[,]")));
            strings.removeIf(string -> StringUtils.isBlank(string));
            // For any other count of pieces, x and y keep their default of 0. A piece that is not
            // a number makes parseDouble throw.
            if (strings.size() == 2) {
                double x = Double.parseDouble(strings.get(0));
                double y = Double.parseDouble(strings.get(1));
                setX(x);
                setY(y);
            }
        }
    }
}
