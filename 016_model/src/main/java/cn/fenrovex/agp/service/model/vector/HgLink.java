/*
 * Models a link between two nodes, loaded from and saved to a fastjson object. loadJson fills four
 * things: the relative endpoints pointA and pointZ, the absolute endpoints pointAabs and
 * pointZabs, and the _ref ids of the two end nodes. onToJson writes the same keys back after the
 * base class has written its part. move and both scale methods change only the relative endpoints,
 * rebuilding each Point2D because it is immutable. The absolute points and ref ids therefore stay
 * as loaded until a setter changes them.
 */
package cn.fenrovex.agp.service.model.vector;

import com.alibaba.fastjson.JSONObject;

import javafx.geometry.Point2D;

public class HgLink extends HgElement { // 连线
    public String className = "Hg.Link";
    public Point2D pointA;
    public Point2D pointZ;
    /**
     * No geometry method here touches the absolute endpoints; they change only through loadJson or
     * their setters.
     */
    public Point2D pointAabs; // A端绝对坐标
    public Point2D pointZabs;
    /**
     * Holds nodeA._ref; it stays null on a fresh object when the key is missing.
     */
    public Integer aRefId; // 节点A的_ref
    public Integer zRefId; // 节点Z的_ref

    /**
     * A null json leaves every field at its initial value, with className still "Hg.Link".
     */
    public HgLink(JSONObject json) {
        if (json == null) {
            return;
        }

        loadJson(json);
    }

    @Override
    public void loadJson(JSONObject json) {
        // The base load runs first and is expected to set _json; if _json is still null
        // afterwards, nothing more is read.
        super.loadJson(json);
        if (_json == null) {
            return;
        }

        // Each endpoint is replaced only when its key holds an object, and a missing x or y inside
        // that object reads as 0.
        JSONObject tmp = _json.getJSONObject("pointA");
        if (tmp != null) {
            pointA = new Point2D(JsonHelper.getDoubleOrDefault(tmp, "x", 0.),
                    JsonHelper.getDoubleOrDefault(tmp, "y", 0.));
        }

        tmp = _json.getJSONObject("pointZ");
        if (tmp != null) {
            pointZ = new Point2D(JsonHelper.getDoubleOrDefault(tmp, "x", 0.),
                    JsonHelper.getDoubleOrDefault(tmp, "y", 0.));
        }

        tmp = _json.getJSONObject("pointAabs");
        if (tmp != null) {
            pointAabs = new Point2D(JsonHelper.getDoubleOrDefault(tmp, "x", 0.),
                    JsonHelper.getDoubleOrDefault(tmp, "y", 0.));
        }

        tmp = _json.getJSONObject("pointZabs");
        if (tmp != null) {
            pointZabs = new Point2D(JsonHelper.getDoubleOrDefault(tmp, "x", 0.),
                    JsonHelper.getDoubleOrDefault(tmp, "y", 0.));
        }

        // The check is containsKey rather than null: a nodeA key with no usable _ref sets aRefId
        // to null instead of keeping its previous value.
        if (_json.containsKey("nodeA")) {
            aRefId = JsonHelper.getIntOrDefault(_json.getJSONObject("nodeA"), "_ref", null);
        }
        if (_json.containsKey("nodeZ")) {
            zRefId = JsonHelper.getIntOrDefault(_json.getJSONObject("nodeZ"), "_ref", null);
        }
    }

    @Override
    public void move(double dx, double dy) {
        // Point2D 不可变，需要重新赋值
        if (pointA != null) {
            pointA = pointA.add(dx, dy);
        }
        if (pointZ != null) {
            pointZ = pointZ.add(dx, dy);
        }
    }

    @Override
    public void scale(double scaleX, double scaleY) {
        // Scaling is about the midpoint of A and Z, so both endpoints are needed. Example: A(0,0),
        // Z(10,0) and scaleX 2 give midpoint (5,0), then A(-5,0) and Z(15,0).
        if (pointA == null || pointZ == null) {
            return;
        }

        double cx = (pointA.getX() + pointZ.getX()) / 2;
        double cy = (pointA.getY() + pointZ.getY()) / 2;

        pointA = new Point2D((pointA.getX() - cx) * scaleX + cx, (pointA.getY() - cy) * scaleY + cy);
        pointZ = new Point2D((pointZ.getX() - cx) * scaleX + cx, (pointZ.getY() - cy) * scaleY + cy);
    }

    /**
     * Takes a JavaFX Point2D, so it overloads rather than overrides the PointInfo scale variant
     * that HgNode overrides. It first scales the link about its own midpoint, which leaves that
     * midpoint in place. It then shifts both ends so the midpoint moves away from center by the
     * same factors.
     */
    public void scale(double scaleX, double scaleY, Point2D center) {
        scale(scaleX, scaleY);

        if (center == null) {
            return;
        }

        if (pointA == null || pointZ == null) {
            return;
        }

        double x1 = pointA.getX();
        double y1 = pointA.getY();
        double x2 = pointZ.getX();
        double y2 = pointZ.getY();

        double cx = (x1 + x2) / 2;
        double cy = (y1 + y2) / 2;

        // Offset that carries the midpoint to center + (midpoint - center) * scale. Example:
        // midpoint (5,0), center (0,0) and scaleX 2 give dx = 10 - 5 = 5, so the midpoint lands at
        // (10,0).
        double dx = (cx - center.getX()) * scaleX + center.getX() - cx;
        double dy = (cy - center.getY()) * scaleY + center.getY() - cy;

        pointA = new Point2D(x1 + dx, y1 + dy);
        pointZ = new Point2D(x2 + dx, y2 + dy);
    }

    @Override
    protected void onToJson() {
        // Base fields are written first. A null endpoint writes nothing, so any key for it already
        // in _json keeps its old value.
        super.onToJson();

        if (pointA != null) {
            JSONObject pa = new JSONObject();
            pa.put("x", pointA.getX());
            pa.put("y", pointA.getY());
            _json.put("pointA", pa);
        }

        if (pointZ != null) {
            JSONObject pz = new JSONObject();
            pz.put("x", pointZ.getX());
            pz.put("y", pointZ.getY());
            _json.put("pointZ", pz);
        }

        // These write under their own "pointAabs"/"pointZabs" keys, the same keys loadJson reads,
        // so the relative points are kept in the output.
        if (pointAabs != null) {
            JSONObject paabs = new JSONObject();
            paabs.put("x", pointAabs.getX());
            paabs.put("y", pointAabs.getY());
            _json.put("pointAabs", paabs);
        }

        if (pointZabs != null) {
            JSONObject pzabs = new JSONObject();
            pzabs.put("x", pointZabs.getX());
            pzabs.put("y", pointZabs.getY());
            _json.put("pointZabs", pzabs);
        }

        if (aRefId != null) {
            // An existing nodeA object is reused so its other keys survive; only its _ref is
            // overwritten.
            if (!_json.containsKey("nodeA")) {
                _json.put("nodeA", new JSONObject());
            }
            _json.getJSONObject("nodeA").put("_ref", aRefId);
        }

        if (zRefId != null) {
            if (!_json.containsKey("nodeZ")) {
                _json.put("nodeZ", new JSONObject());
            }
            _json.getJSONObject("nodeZ").put("_ref", zRefId);
        }
    }

    @Override
    public String getClassName() {
        return this.className;
    }

    public Point2D getPointA() {
        return this.pointA;
    }

    public Point2D getPointZ() {
        return this.pointZ;
    }

    public Point2D getPointAabs() {
        return this.pointAabs;
    }

    public Point2D getPointZabs() {
        return this.pointZabs;
    }

    public Integer getARefId() {
        return this.aRefId;
    }

    public Integer getZRefId() {
        return this.zRefId;
    }

    @Override
    public void setClassName(String className) {
        this.className = className;
    }

    public void setPointA(Point2D pointA) {
        this.pointA = pointA;
    }

    public void setPointZ(Point2D pointZ) {
        this.pointZ = pointZ;
    }

    public void setPointAabs(Point2D pointAabs) {
        this.pointAabs = pointAabs;
    }

    public void setPointZabs(Point2D pointZabs) {
        this.pointZabs = pointZabs;
    }

    public void setARefId(Integer aRefId) {
        this.aRefId = aRefId;
    }

    public void setZRefId(Integer zRefId) {
        this.zRefId = zRefId;
    }
}
