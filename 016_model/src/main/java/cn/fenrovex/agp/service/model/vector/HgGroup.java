/*
 * Group node that adds a minSize rectangle to the inherited node data and keeps it in step with
 * the node's location and size. loadJson reads minSize from the element's json, and setLocation,
 * setSize, scale and setBoundary2 update it. onToJson writes it back when HgElement.toJson
 * serialises the element. Its own className field hides the base one, so getClassName reports
 * "Hg.Group".
 */
package cn.fenrovex.agp.service.model.vector;

import com.alibaba.fastjson.JSONObject;

/**
 * 组
 */
public class HgGroup extends HgNode {
    /**
     * 类名
     */
    public String className = "Hg.Group";
    /**
     * 最小尺寸
     */
    public RectInfo minSize;

    /**
     * 构造函数
     * @param json JSON对象
     */
    public HgGroup(JSONObject json) {
        super();
        if (json == null) {
            return;
        }
        // A null json skips loading, so minSize stays null.
        loadJson(json);
    }

    /**
     * 加载JSON
     * @param src 原始JSON对象
     */
    @Override
    public void loadJson(JSONObject src) {
        super.loadJson(src);

        // Runs after the base load has filled _json; missing x, y, width or height default to 0.
        JSONObject minSizeJson = _json.getJSONObject("minSize");
        if (minSizeJson != null) {
            minSize = new RectInfo();
            minSize.setX(JsonHelper.getDoubleOrDefault(minSizeJson, "x", 0d));
            minSize.setY(JsonHelper.getDoubleOrDefault(minSizeJson, "y", 0d));
            minSize.setWidth(JsonHelper.getDoubleOrDefault(minSizeJson, "width", 0d));
            minSize.setHeight(JsonHelper.getDoubleOrDefault(minSizeJson, "height", 0d));
        }
    }

    /**
     * 设置位置
     * @param x X轴
     * @param y Y轴
     */
    @Override
    public void setLocation(double x, double y) {
        super.setLocation(x, y);
        if (minSize != null) {
            // Recentres minSize on the new point, e.g. x=100 with width 40 gives minSize.x=80.
            minSize.setX(x - minSize.width / 2);
            minSize.setY(y - minSize.height / 2);
        }
    }

    /**
     * 设置尺寸
     * @param w 宽度
     * @param h 高度
     */
    @Override
    public void setSize(double w, double h) {
        super.setSize(w, h);
        if (minSize != null) {
            minSize.setWidth(w);
            minSize.setHeight(h);
            // Without an inherited location only width and height change; with location (50,50),
            // w=20 and h=10 the box moves to (40,45).
            if (location != null) {
                minSize.setX(location.getX() - w / 2);
                minSize.setY(location.getY() - h / 2);
            }
        }
    }

    /**
     * 缩放
     * @param scaleX X轴
     * @param scaleY Y轴
     */
    @Override
    public void scale(double scaleX, double scaleY) {
        // Goes through setSize so minSize follows, e.g. size 40x20 scaled by 0.5 and 2 becomes
        // 20x40.
        setSize(size.getX() * scaleX, size.getY() * scaleY);
    }

    /**
     * 设置边界信息
     * @param rect 位置信息
     */
    @Override
    public void setBoundary2(RectInfo rect) {
        super.setBoundary2(rect);
        // minSize gets its own copy, so later edits to rect and to minSize don't affect each
        // other.
        setMinSize(rect.clone());
    }

    /**
     * 转换JSON
     */
    @Override
    protected void onToJson() {
        super.onToJson();
        // A null minSize leaves any minSize already in _json from the loaded source untouched.
        if (minSize != null) {
            JSONObject minSizeJson = new JSONObject();
            minSizeJson.put("x", minSize.getX());
            minSizeJson.put("y", minSize.getY());
            minSizeJson.put("width", minSize.getWidth());
            minSizeJson.put("height", minSize.getHeight());
            _json.put("minSize", minSizeJson);
        }
    }

    /**
     * 获取类名
     * @return 类名
     */
    @Override
    public String getClassName() {
        return className;
    }

    /**
     * @return the minSize
     */
    public RectInfo getMinSize() {
        return minSize;
    }

    /**
     * @param className the className to set
     */
    @Override
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * @param minSize the minSize to set
     */
    public void setMinSize(RectInfo minSize) {
        this.minSize = minSize;
    }
}
