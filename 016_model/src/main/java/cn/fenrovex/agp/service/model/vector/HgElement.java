package cn.fenrovex.agp.service.model.vector;

import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * Hg元素
 */
public class HgElement {
    /**
     * 类名
     */
    public String className = "Hg.Element";
    /**
     * 原始数据
     */
    protected JSONObject _source;
    /**
     * json
     */
    protected JSONObject _json;
    /**
     * 样式
     */
    protected JSONObject _styles;
    /**
     * 引用ID
     */
    public Integer refId;
    /**
     * ID
     */
    public Integer id;
    /**
     * zIndex
     */
    public int zIndex;
    /**
     * 文本
     */
    public String text;
    /**
     * 父节点ID
     */
    public Integer parentRefId;
    /**
     * 位置信息
     */
    public RectInfo boundary;
    /**
     * 是否可移动
     */
    public Boolean movable;
    /**
     * 是否可设置大小
     */
    public Boolean resizable;
    /**
     * 是否可旋转
     */
    public Boolean rotatable;
    /**
     * 是否可编辑
     */
    public Boolean editable;
    /**
     * 是否可选择
     */
    public Boolean selectable;
    /**
     * 标签是否可编辑
     */
    public Boolean labelEditable;
    /**
     * 是否可见
     */
    public Boolean visible;
    /**
     * 图元类型
     */
    public Integer objtype;
    /**
     * 额外数据
     */
    public JSONObject data;
    /**
     * 子节点
     */
    protected ArrayList<HgElement> _children = new ArrayList<HgElement>();
    /**
     * 父节点
     */
    protected HgElement _parent;

    /**
     * 从文本信息创建节点
     * @param json 文本信息
     * @return 创建的节点
     */
    public static HgElement create(String json) {
        // Returns null when parsing yields no object, such as for empty input.
        JSONObject src = JSONObject.parseObject(json);
        if (src == null) {
            return null;
        }
        return createByJson(src);
    }

    /**
     * 从JSON对象创建节点
     * @param src JSON
     * @return 创建的节点
     */
    public static HgElement createByJson(JSONObject src) {
        // Unknown or missing class names fall back to a plain node, so every input yields some
        // element.
        String clsName = src.getString("_className");
        if ("Hg.Link".equals(clsName)) {
            return new HgLink(src);
        } else if ("Hg.Group".equals(clsName)) {
            return new HgGroup(src);
        } else if ("Hg.ShapeNode".equals(clsName)) {
            return new HgShapeNode(src);
        } else if ("Hg.Text".equals(clsName)) {
            return new HgText(src);
        } else {
            return new HgNode(src);
        }
    }

    /**
     * 构造函数
     */
    public HgElement() {
    }

    /**
     * 构造函数
     * @param json JSON对象
     */
    public HgElement(JSONObject json) {
        if (json == null) {
            return;
        }
        loadJson(json);
    }

    /**
     * 从字符串数据加载Json
     * @param src 字符串数据
     */
    public void loadJson(String src) {
        loadJson(JsonHelper.toJsonObject(src));
    }

    /**
     * 从JSON数据加载Json
     * @param src 原始JSON数据
     */
    public void loadJson(JSONObject src) {
        // The source object is kept by reference, so later edits through toJson or removePro
        // change the caller's JSON.
        _source = src;
        refId = JsonHelper.getIntOrDefault(_source, "_refId", null);
        // When there is no inner json object, only refId is loaded and every other field keeps its
        // default.
        _json = JsonHelper.getJsonObject(_source);
        if (_json == null) {
            return;
        }
        _styles = _json.getJSONObject("styles");
        id = JsonHelper.getIntOrDefault(_json, "id", null);
        // -1 marks zIndex as absent, and toJson then leaves it out.
        zIndex = JsonHelper.getIntOrDefault(_json, "zIndex", -1);
        text = JsonHelper.getStringOrDefault(_json, "text", null);
        movable = _json.getBoolean("movable");
        resizable = _json.getBoolean("resizable");
        rotatable = _json.getBoolean("rotatable");
        editable = _json.getBoolean("editable");
        selectable = _json.getBoolean("selectable");
        labelEditable = _json.getBoolean("labelEditable");
        visible = _json.getBoolean("visible");
        objtype = _json.getInteger("objtype");
        if (_json.containsKey("parent")) {
            parentRefId = JsonHelper.getIntOrDefault(_json.getJSONObject("parent"), "_ref", null);
        }

        JSONObject boundaryJson = _json.getJSONObject("boundary");
        // A missing boundary keeps the field null; missing coordinates inside it default to 0.
        if (boundaryJson != null) {
            boundary = new RectInfo();
            boundary.setX(JsonHelper.getDoubleOrDefault(boundaryJson, "x", 0d));
            boundary.setY(JsonHelper.getDoubleOrDefault(boundaryJson, "y", 0d));
            boundary.setWidth(JsonHelper.getDoubleOrDefault(boundaryJson, "width", 0d));
            boundary.setHeight(JsonHelper.getDoubleOrDefault(boundaryJson, "height", 0d));
        }
    }

    /**
     * 删除指定路径的属性
     * @param path 指定路径
     */
    public void removePro(String path) {
        if (_source == null) {
            return;
        }

        // The path is split on a single backslash, so a name like "a\\b" in Java source removes
        // key b inside object a.
        String[] parts = path.split("\\\\");

        JSONObject current = _source;

        for (int i = 0; i < parts.length; i++) {
            // Stops quietly when an intermediate key is missing or is not an object.
            if (current == null) {
                return;
            }
            if (i == parts.length - 1) {
                current.remove(parts[i]);
                return;
            }
            current = current.getJSONObject(parts[i]);
        }
    }

    /**
     * 获取字符串样式
     * @param name 样式名
     * @return 值
     */
    public String getStringStyle(String name) {
        return getStringStyle(name, null);
    }

    /**
     * 获取字符串样式
     * @param name 样式名
     * @param def 默认值
     * @return 值
     */
    public String getStringStyle(String name, String def) {
        if (_styles == null) {
            return def;
        }
        return JsonHelper.getStringOrDefault(_styles, name, def);
    }

    /**
     * 获取Double类型样式
     * @param name 样式名
     * @return 值
     */
    public Double getDoubleStyle(String name) {
        return getDoubleStyle(name, null);
    }

    /**
     * 获取Double类型样式
     * @param name 样式名
     * @param def 默认值
     * @return 值
     */
    public Double getDoubleStyle(String name, Double def) {
        if (_styles == null) {
            return def;
        }
        return JsonHelper.getDoubleOrDefault(_styles, name, def);
    }

    /**
     * 设置样式
     * @param name 名称
     * @param value 值
     */
    public void setStyle(String name, Object value) {
        if (_styles == null) {
            _styles = new JSONObject();
            setJsonPro("styles", _styles);
        }
        _styles.put(name, value);
    }

    /**
     * 获取JSON属性
     * @param name 名称
     * @return 值
     */
    public Object getJsonPro(String name) {
        if (_json == null || !_json.containsKey(name)) {
            return null;
        }
        return _json.get(name);
    }

    /**
     * 设置json属性
     * @param name 名称
     * @param value 值
     */
    public void setJsonPro(String name, Object value) {
        if (_json == null) {
            _json = new JSONObject();
        }
        _json.put(name, value);
    }

    /**
     * 平移，由子类重写
     * @param dx X轴偏移
     * @param dy Y轴偏移
     */
    public void move(double dx, double dy) {
    }

    /**
     * 缩放
     * @param scaleX X轴
     * @param scaleY Y轴
     */
    public void scale(double scaleX, double scaleY) {
    }

    /**
     * 缩放
     * @param scaleX X轴
     * @param scaleY Y轴
     * @param center 中心点
     */
    public void scale(double scaleX, double scaleY, PointInfo center) {
    }

    /**
     * 获取位置信息
     * @return 元素位置信息
     */
    public RectInfo getBoundary2() {
        return getBoundary();
    }

    /**
     * 设置位置信息
     * @param rect 位置信息
     */
    public void setBoundary2(RectInfo rect) {
        // The rectangle is cloned so later changes to the caller's instance do not move this
        // element.
        setBoundary(rect.clone());
    }

    /**
     * 是否镜像
     * @return true/false
     */
    public boolean isMirror() {
        // Only a mirror value whose text is exactly "1" counts; true or other values do not.
        return "1".equals(StringUtils.toString(getJsonPro("mirror")));
    }

    /**
     * 转成JSON字符串
     * @return 字符串
     */
    public String toJson() {
        // When no source was loaded, a new one is made carrying this element's class name.
        if (_source == null) {
            _source = new JSONObject();
            _source.put("_className", className);
        }
        if (refId != null) {
            _source.put("_refId", refId);
        }
        if (_json == null) {
            _json = new JSONObject();
        }
        // The json object is written back on every call, so fields set through setJsonPro are
        // included.
        _source.put("json", _json);

        if (id != null) {
            _json.put("id", id);
        }

        // Boolean and other fields that are null or unset are left as they were in the loaded
        // JSON, not removed.
        if (zIndex != -1) {
            _json.put("zIndex", zIndex);
        }

        if (text != null) {
            _json.put("text", text);
        }

        if (parentRefId != null) {
            if (!_json.containsKey("parent")) {
                _json.put("parent", new JSONObject());
            }
            _json.getJSONObject("parent").put("_ref", parentRefId);
        }

        if (movable != null) {
            _json.put("movable", movable);
        }

        if (resizable != null) {
            _json.put("resizable", resizable);
        }

        if (rotatable != null) {
            _json.put("rotatable", rotatable);
        }

        if (editable != null) {
            _json.put("editable", editable);
        }

        if (selectable != null) {
            _json.put("selectable", selectable);
        }

        if (labelEditable != null) {
            _json.put("labelEditable", labelEditable);
        }

        if (visible != null) {
            _json.put("visible", visible);
        }

        // Subclasses add their own keys here, after the base fields and before serialising.
        onToJson();

        return JSONObject.toJSONString(_source);
    }

    /**
     * toJson回调
     */
    protected void onToJson() {

    }

    /**
     * 获取子节点
     * @return 子节点列表
     */
    public ArrayList<HgElement> getChildren() {
        return _children;
    }

    /**
     * 添加子节点
     * @param child 节点
     */
    public void addChild(HgElement child) {
        // Duplicates are ignored, so the same child cannot appear twice.
        if (!_children.contains(child)) {
            _children.add(child);
        }
    }

    /**
     * 删除子节点
     * @param child 子节点
     */
    public void removeChild(HgElement child) {
        _children.remove(child);
    }

    /**
     * 获取子节点数量
     * @return 节点数量
     */
    public int getChildrenCount() {
        return _children.size();
    }

    /**
     * 获取是否有子节点
     * @return true/false
     */
    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    /**
     * 获取父节点
     * @return 父节点
     */
    public HgElement getParent() {
        return _parent;
    }

    /**
     * 设置父节点
     * @param parent 父节点
     */
    public void setParent(HgElement parent) {
        // Keeps both sides in step: the child leaves its old parent's list before joining the new
        // one.
        if (parent == _parent) {
            return;
        }
        if (_parent != null) {
            _parent.removeChild(this);
        }
        if (parent != null) {
            parent.addChild(this);
        }
        _parent = parent;
    }

    /**
     * 获取类名
     * @return 类名
     */
    public String getClassName() {
        return className;
    }

    /**
     * @return the _source
     */
    public JSONObject get_source() {
        return _source;
    }

    /**
     * @return the _json
     */
    public JSONObject get_json() {
        return _json;
    }

    /**
     * @return the _styles
     */
    public JSONObject get_styles() {
        return _styles;
    }

    /**
     * @return the refId
     */
    public Integer getRefId() {
        return refId;
    }

    /**
     * @return the id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @return the zIndex
     */
    public int getZIndex() {
        return zIndex;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @return the parentRefId
     */
    public Integer getParentRefId() {
        return parentRefId;
    }

    /**
     * @return the boundary
     */
    public RectInfo getBoundary() {
        return boundary;
    }

    /**
     * @return the movable
     */
    public Boolean getMovable() {
        return movable;
    }

    /**
     * @return the resizable
     */
    public Boolean getResizable() {
        return resizable;
    }

    /**
     * @return the rotatable
     */
    public Boolean getRotatable() {
        return rotatable;
    }

    /**
     * @return the editable
     */
    public Boolean getEditable() {
        return editable;
    }

    /**
     * @return the selectable
     */
    public Boolean getSelectable() {
        return selectable;
    }

    /**
     * @return the labelEditable
     */
    public Boolean getLabelEditable() {
        return labelEditable;
    }

    /**
     * @return the visible
     */
    public Boolean getVisible() {
        return visible;
    }

    /**
     * @return the objtype
     */
    public Integer getObjtype() {
        return objtype;
    }

    /**
     * @return the data
     */
    public JSONObject getData() {
        return data;
    }

    /**
     * @return the _children
     */
    public ArrayList<HgElement> get_children() {
        return _children;
    }

    /**
     * @return the _parent
     */
    public HgElement get_parent() {
        return _parent;
    }

    /**
     * @param className the className to set
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * @param _source the _source to set
     */
    public void set_source(JSONObject _source) {
        this._source = _source;
    }

    /**
     * @param _json the _json to set
     */
    public void set_json(JSONObject _json) {
        this._json = _json;
    }

    /**
     * @param _styles the _styles to set
     */
    public void set_styles(JSONObject _styles) {
        this._styles = _styles;
    }

    /**
     * @param refId the refId to set
     */
    public void setRefId(Integer refId) {
        this.refId = refId;
    }

    /**
     * @param id the id to set
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @param zIndex the zIndex to set
     */
    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @param parentRefId the parentRefId to set
     */
    public void setParentRefId(Integer parentRefId) {
        this.parentRefId = parentRefId;
    }

    /**
     * @param boundary the boundary to set
     */
    public void setBoundary(RectInfo boundary) {
        this.boundary = boundary;
    }

    /**
     * @param movable the movable to set
     */
    public void setMovable(Boolean movable) {
        this.movable = movable;
    }

    /**
     * @param resizable the resizable to set
     */
    public void setResizable(Boolean resizable) {
        this.resizable = resizable;
    }

    /**
     * @param rotatable the rotatable to set
     */
    public void setRotatable(Boolean rotatable) {
        this.rotatable = rotatable;
    }

    /**
     * @param editable the editable to set
     */
    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    /**
     * @param selectable the selectable to set
     */
    public void setSelectable(Boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * @param labelEditable the labelEditable to set
     */
    public void setLabelEditable(Boolean labelEditable) {
        this.labelEditable = labelEditable;
    }

    /**
     * @param visible the visible to set
     */
    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    /**
     * @param objtype the objtype to set
     */
    public void setObjtype(Integer objtype) {
        this.objtype = objtype;
    }

    /**
     * @param data the data to set
     */
    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * @param _children the _children to set
     */
    public void set_children(ArrayList<HgElement> _children) {
        // Replaces the list without updating the parent link of any child.
        this._children = _children;
    }

    /**
     * @param _parent the _parent to set
     */
    public void set_parent(HgElement _parent) {
        // Sets the link only; unlike setParent, neither parent's children list changes.
        this._parent = _parent;
    }
}
