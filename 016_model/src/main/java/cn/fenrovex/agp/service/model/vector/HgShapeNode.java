/*
 * A node with a line flag and a path, both read after HgNode's fields; a missing isLine becomes
 * false. getAllPoints offsets the first x, y of each segment by the node location: segment (10,5)
 * at location (100,50) gives (110,55).
 */
package cn.fenrovex.agp.service.model.vector;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HgShapeNode extends HgNode {
    /**
     * These fields have no initializers, so the values loadJson sets while super(json) runs are
     * not reset afterwards.
     */
    public Boolean isLine;
    public HgPath path;

    public HgShapeNode(JSONObject json) {
        super(json);
    }

    @Override
    public void loadJson(JSONObject json) {
        super.loadJson(json);

        isLine = _json.getBoolean("isLine");
        if (isLine == null) {
            isLine = false;
        }

        path = new HgPath().fromJson(_json.getJSONObject("path"));
    }

    List<PointInfo> getAllPoints() {
        List<PointInfo> pts = new ArrayList<>();

        getSegments().forEach(s -> {
            pts.add(new PointInfo(s.points.get(0) + location.getX(), s.points.get(1) + location.getY()));
        });

        return pts;
    }

    public List<HgPathSegment> getSegments(){
        return path.segments;
    }
}
