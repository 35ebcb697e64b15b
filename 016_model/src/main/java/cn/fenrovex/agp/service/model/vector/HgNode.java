/*
 * Models a node by its centre location, its size (width and height held as the x and y of a
 * PointInfo), an optional image and a rotation angle in degrees. loadJson reads these from _json
 * after the base class load, and onToJson writes them back. setLocation(double,double) and
 * setSize(double,double) keep the inherited boundary rectangle centred on location. scale resizes
 * the node, and its centred variant also moves the location.
 */
package cn.fenrovex.agp.service.model.vector;

import com.alibaba.fastjson.JSONObject;

public class HgNode extends HgElement {
    public String className = "Hg.Node";
    public PointInfo location;
    public PointInfo size;
    public String image;
    public Double angle = 0d;

    public HgNode() {
    }

    public HgNode(JSONObject json) {
        if (json == null) {
            return;
        }

        loadJson(json);
    }

    @Override
    public void loadJson(JSONObject json) {
        super.loadJson(json);
        if (_json == null) {
            return;
        }

        // Both are reset to a default PointInfo before reading, so a reload never keeps an earlier
        // location or size when the key is missing.
        location = new PointInfo();
        JSONObject tmp = _json.getJSONObject("location");
        if (tmp != null) {
            location = new PointInfo(JsonHelper.getDoubleOrDefault(tmp, "x", 0.), JsonHelper.getDoubleOrDefault(tmp, "y", 0.));
        }

        size = new PointInfo();

        tmp = _json.getJSONObject("size");
        if (tmp != null) {
            size = new PointInfo(JsonHelper.getDoubleOrDefault(tmp, "width", 0.), JsonHelper.getDoubleOrDefault(tmp, "height", 0.));
        }

        image = JsonHelper.getStringOrDefault(_json, "image", null);
        angle = JsonHelper.getDoubleOrDefault(_json, "angle", 0.);
    }

    /**
     * The location is replaced rather than changed in place and keeps its other coordinate; a null
     * location starts from a default PointInfo.
     */
    public void setX(double x) {
        if (location == null) {
            location = new PointInfo();
        }

        location = new PointInfo(x, location.getY());
    }

    public void setY(double y) {
        if (location == null) {
            location = new PointInfo();
        }

        location = new PointInfo(location.getX(), y);
    }

    /**
     * The boundary is centred on the new point: with width 40 and x 100, boundary x becomes 80.
     * The PointInfo overload of setLocation further down only sets the field and leaves the
     * boundary alone.
     */
    public void setLocation(double x, double y) {
        location = new PointInfo(x, y);
        if (boundary != null) {
            boundary.setX(x - boundary.width / 2);
            boundary.setY(y - boundary.height / 2);
        }
    }

    public void setSize(double w, double h) {
        size = new PointInfo(w, h);
        if (boundary != null) {
            boundary.setWidth(w);
            boundary.setHeight(h);

            if (location != null) {
                boundary.setX(location.getX() - w / 2);
                boundary.setY(location.getY() - h / 2);
            }
        }
    }

    public static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    /**
     * Rotates (x, y) by ang degrees with x' = x cos + y sin and y' = -x sin + y cos. Example: ang
     * 90 and (1, 0) give about (0, -1).
     */
    public static PointInfo rotatePoint(double ang, double x, double y) {
        double rad = toRadians(ang);

        double x1 = x * Math.cos(rad) + y * Math.sin(rad);
        double y1 = -x * Math.sin(rad) + y * Math.cos(rad);

        return new PointInfo(x1, y1);
    }

    @Override
    public RectInfo getBoundary2() {
        // Without a location or a size, the stored boundary is returned instead of a computed one.
        if (location == null || size == null) {
            return getBoundary();
        }

        // Builds a rectangle of the node's size centred on the origin, then moves it by the
        // location so it is centred on the node.
        RectInfo rect = new RectInfo();

        rect.setX(-size.getX() / 2);
        rect.setY(-size.getY() / 2);
        rect.setWidth(size.getX());
        rect.setHeight(size.getY());

        rect.move(location.getX(), location.getY());

        return rect;
    }

    @Override
    public void setBoundary2(RectInfo rect) {
        // setLocation and setSize adjust the old boundary first; the clone set last replaces it,
        // so the stored boundary equals the given rectangle.
        setLocation(rect.getCX(), rect.getCY());
        setSize(rect.width, rect.height);
        setBoundary(rect.clone());
    }

    @Override
    public void move(double dx, double dy) {
        if (location == null) {
            location = new PointInfo();
        }

        location.add(dx, dy);
    }

    @Override
    public void scale(double scaleX, double scaleY) {
        if (size == null) {
            return;
        }

        // For a rotated node each factor is blended by the absolute cos and sin of the angle.
        // Example: at 90 degrees cos is about 0 and sin is 1, so w = width * scaleY and h = height
        // * scaleX. The factors swap, as they would for a box turned on its side.
        if (angle != 0) {
            double w = size.getX() * (1 + (scaleX - 1) * Math.abs(Math.cos(toRadians(angle))));
            double h = size.getY() * (1 + (scaleX - 1) * Math.abs(Math.sin(toRadians(angle))));

            w *= 1 + (scaleY - 1) * Math.abs(Math.sin(toRadians(angle)));
            h *= 1 + (scaleY - 1) * Math.abs(Math.cos(toRadians(angle)));

            setSize(w, h);
        } else {
            setSize(size.getX() * scaleX, size.getY() * scaleY);
        }
    }

    @Override
    public void scale(double scaleX, double scaleY, PointInfo center) {
        scale(scaleX, scaleY);

        if (center == null) {
            return;
        }

        // Moves the centre away from center by the same factors: location (10,0), center (0,0) and
        // scaleX 2 give (20,0).
        double x = (location.getX() - center.getX()) * scaleX + center.getX();
        double y = (location.getY() - center.getY()) * scaleY + center.getY();

        setLocation(x, y);
    }

    @Override
    protected void onToJson() {
        super.onToJson();

        // A location of exactly (0,0) counts as unset and its key is removed; size follows the
        // same rule.
        if (location != null && (location.getX() != 0 || location.getY() != 0)) {
            JSONObject loc = new JSONObject();
            loc.put("x", location.getX());
            loc.put("y", location.getY());
            _json.put("location", loc);
        } else {
            _json.remove("location");
        }

        if (size != null && (size.getX() != 0 || size.getY() != 0)) {
            JSONObject s = new JSONObject();
            s.put("width", size.getX());
            s.put("height", size.getY());
            _json.put("size", s);
        } else {
            _json.remove("size");
        }

        if (image != null) {
            _json.put("image", image);
        }

        // A zero angle is written only when the key already exists, so an earlier non-zero angle
        // is overwritten with 0 rather than left stale.
        if (angle != null && (!angle.equals(0.0) || _json.containsKey("angle"))) {
            _json.put("angle", angle);
        }
    }

    @Override
    public String getClassName() {
        return this.className;
    }

    public PointInfo getLocation() {
        return this.location;
    }

    public PointInfo getSize() {
        return this.size;
    }

    public String getImage() {
        return this.image;
    }

    public Double getAngle() {
        return this.angle;
    }

    @Override
    public void setClassName(String className) {
        this.className = className;
    }

    public void setLocation(PointInfo location) {
        this.location = location;
    }

    public void setSize(PointInfo size) {
        this.size = size;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAngle(Double angle) {
        this.angle = angle;
    }
}
