/*
 * Models one node of a vector graph built from a data row. The row map supplies the resource id,
 * instance id, template code, face flag and colours. Each node links to its parent and to child
 * nodes grouped by the config item that produced them; addChild sets the child's parent as it
 * files the child, so the tree can be walked in both directions. Shapes attached through
 * setShapeData or addChildShape take their fill and line colours from the row. toRelatedList
 * indexes the node under every template code it carries, expanding lists such as 2,3,4 and ranges
 * such as 2-4.
 */
package cn.fenrovex.agp.service.model.vector;

import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VectorGraphData {
    /**
     * 是否为根节点
     */
    private Boolean isRoot;
    /**
     * 节点对应的数据
     */
    private Map data;
    /**
     * 图形节点的子节点
     */
    private Map<VectorDataItem, List<VectorGraphData>> children;
    /**
     * 实例Id缓存
     */
    private String keyId;
    /**
     * 该数据所属子项配置
     */
    private VectorDataItem cfgItem;
    /**
     * 图形节点对应Shape数据
     */
    private HgElement shapeData;

    private HgElement firstVisibleShape;

    /**
     * Defaults to true, while the other Boolean fields start as null.
     */
    private Boolean enableParent = true;

    /**
     * 父级
     */
    private VectorGraphData parent;

    /**
     * 旋转信息
     */
    private RotationInfo rotation;

    /**
     * The boolean argument is boxed into the field, so getIsRoot returns null only after
     * setIsRoot(null).
     */
    public VectorGraphData(Map data, boolean isRoot) {
        this.data = data;
        this.isRoot = isRoot;
    }

    public final boolean hasChild() {
        return children != null && children.size() > 0;
    }

    public final String getResId() {
        Object obj = getValue("RESID");
        return obj == null ? null : obj.toString();
    }

    /**
     * Caches RESINSID in keyId on the first call, so a later change to the row is not seen. When
     * the value is null nothing is cached, and the row is read again on each call.
     */
    public final String getInstId() {
        if (keyId != null) {
            return keyId;
        }
        Object obj = getValue("RESINSID");
        keyId = obj == null ? null : obj.toString();
        return keyId;
    }

    public Object getValue(String key) {
        if (data == null) {
            return null;
        }
        // Any exception thrown by the map's get is printed and turned into null, so callers only
        // ever see null for an unreadable key.
        try {
            return data.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isBack() {
        // The face value is compared as text, so only a value whose text is exactly "1" counts as
        // the back face.
        return "1".equals(StringUtils.toString(getValue("PAM_FACE")));
    }

    public final String getTplCode() {
        Object value = getValue("TPLCODE");
        // Template codes read as floating-point types lose their fraction, because intValue
        // truncates: 3.0 becomes "3", and 3.7 also becomes "3".
        if (value instanceof Float || value instanceof Double || value instanceof BigDecimal) {
            return Double.valueOf(value.toString()).intValue() + "";
        }
        return value == null ? null : value.toString();
    }

    public final String getRefTplId() {
        Object v = getValue("RESTMPLID");
        // A missing value gives an empty string, whereas getResId and getTplCode return null.
        return v == null ? "" : v.toString();
    }

    /**
     * Children are grouped in a HashMap keyed by config item. VectorDataItem does not override
     * equals, so grouping is by object identity. The child's parent is overwritten even if it
     * already had one, and the child is not removed from the old parent's lists.
     */
    public final void addChild(VectorGraphData child, VectorDataItem cfgIem) {
        if (children == null) {
            children = new HashMap<>();
        }

        List<VectorGraphData> items = children.get(cfgIem);
        if (items == null) {
            items = new ArrayList<VectorGraphData>();
            children.put(cfgIem, items);
        }
        child.setParent(this);
        items.add(child);
    }

    private Map<SysUIVectorTemplateObj, HgElement> childShapes;

    /**
     * Holds one shape per template object: adding a shape for the same object again replaces the
     * earlier one, but the replaced shape keeps the colours already applied to it. Unlike
     * setShapeData, this styles docker elements too.
     */
    public final void addChildShape(HgElement ele, SysUIVectorTemplateObj cfgIem) {
        if (childShapes == null) {
            childShapes = new HashMap<>();
        }
        childShapes.put(cfgIem, ele);
        setShapeStyle(ele);
    }

    /**
     * 判断是否为多项编码
     */
    public static boolean isMutilCodes(String codes) {
        // Blank text is never treated as multiple codes. "2,3" and "2-4" are multiple; "5" is not.
        if (StringUtils.isBlank(codes)) {
            return false;
        }
        return codes.contains(",") || codes.contains("-");
    }

    /**
     * 将2,3,4/2-4这种编码转换成数组
     */
    public static String[] parseCodes(String codes) {
        // The range form applies whenever a dash is present: "2-4" gives "2", "3", "4", and a
        // start above the end, as in "4-2", gives an empty array. codes must not be null.
        if (codes.contains("-")) {
            String[] cc = codes.split("-");
            int b = Convert.toInt(cc[0]);
            int e = Convert.toInt(cc[1]);
            List< String > rtn = new ArrayList<String>();
            for (int i = b; i <= e; i++) {
                rtn.add(Convert.toString(Integer.valueOf(i)));
            }
            return rtn.toArray(new String[rtn.size()]);
        }
        // Without a dash, "2,3,4" is split on commas as written, so any spaces stay inside the
        // codes.
        return codes.split(",");
    }

    /**
     * 转换成按照模板编码关联的字典
     */
    public final void toRelatedList(Map<String, List<VectorGraphData>> mapRelated) {
        // A node whose code is "2-4" is added to the lists for "2", "3" and "4", and a blank code
        // adds it nowhere. A repeated code such as "2,2" adds the node twice to the same list.
        String tplCode = getTplCode();
        if (!StringUtils.isBlank(tplCode)) {
            List<VectorGraphData> lst = null;
            if (isMutilCodes(tplCode)) {
                String[] codes = parseCodes(tplCode);
                for (String code : codes) {
                    lst = mapRelated.get(code);
                    if (lst == null) {
                        lst = new ArrayList<VectorGraphData>();
                        mapRelated.put(code, lst);
                    }
                    lst.add(this);
                }
            } else {
                lst = mapRelated.get(tplCode);
                if (lst == null) {
                    lst = new ArrayList<VectorGraphData>();
                    mapRelated.put(tplCode, lst);
                }
                lst.add(this);
            }
        }
    }

    /**
     * shapeData must not be null, because its objname is read. Elements whose objname is docker
     * keep their own style and are not recoloured.
     */
    public void setShapeData(HgElement shapeData) {
        this.shapeData = shapeData;

        if (!"docker".equals(shapeData.getJsonPro("objname"))) {
            setShapeStyle(shapeData);
        }
    }

    /**
     * 设置图形颜色为新版本的图形颜色
     */
    public void setShapeStyle(HgElement element) {
        // Row colours are copied only when their keys are present: TPLBKCOLOR sets fill_style and
        // TPLBORDERCOLOR sets line_style. A value that converts to null leaves that style
        // unchanged.
        Map data = this.data;
        if (data == null) {
            return;
        }

        if (data.containsKey("TPLBKCOLOR")) {
            String color = Convert.toString(data.get("TPLBKCOLOR"));
            if (color != null) {
                element.setStyle("fill_style", color);
            }
        }

        if (data.containsKey("TPLBORDERCOLOR")) {
            String color = Convert.toString(data.get("TPLBORDERCOLOR"));
            if (color != null) {
                element.setStyle("line_style", color);
            }
        }
    }

    public Boolean getIsRoot() {
        return isRoot;
    }

    public Map getData() {
        return data;
    }

    public Map<VectorDataItem, List<VectorGraphData>> getChildren() {
        return children;
    }

    /**
     * Returns only the cached value. It stays null until getInstId finds an instance id or
     * setKeyId is called.
     */
    public String getKeyId() {
        return keyId;
    }

    public VectorDataItem getCfgItem() {

        return cfgItem;
    }

    public HgElement getShapeData() {
        return shapeData;
    }

    public HgElement getFirstVisibleShape() {
        return firstVisibleShape;
    }

    public Boolean getEnableParent() {
        return enableParent;
    }

    public VectorGraphData getParent() {
        return parent;
    }

    public RotationInfo getRotation() {
        return rotation;
    }

    public Map<SysUIVectorTemplateObj, HgElement> getChildShapes() {
        return childShapes;
    }

    public void setIsRoot(Boolean isRoot) {
        this.isRoot = isRoot;
    }

    public void setData(Map data) {
        this.data = data;
    }

    public void setChildren(Map<VectorDataItem, List<VectorGraphData>> children) {
        this.children = children;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setCfgItem(VectorDataItem cfgItem) {
        this.cfgItem = cfgItem;
    }

    public void setFirstVisibleShape(HgElement firstVisibleShape) {
        this.firstVisibleShape = firstVisibleShape;
    }

    public void setEnableParent(Boolean enableParent) {
        this.enableParent = enableParent;
    }

    public void setParent(VectorGraphData parent) {
        this.parent = parent;
    }

    public void setRotation(RotationInfo rotation) {
        this.rotation = rotation;
    }

    public void setChildShapes(Map<SysUIVectorTemplateObj, HgElement> childShapes) {
        this.childShapes = childShapes;
    }
}
