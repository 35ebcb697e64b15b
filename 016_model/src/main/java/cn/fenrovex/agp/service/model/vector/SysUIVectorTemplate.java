/*
 * Holds one vector template record and its list of template objects, and builds lookup indexes
 * over those objects on first use. getTemplate loads a template through a remote service call. The
 * outer initializeData hands off to a lazily created ExSysUIVectorTemplate helper, which parses
 * each object's geostyle JSON, links parents to children, fills the tplcode, reference-id, link
 * and repeat-container maps, and computes a union boundary. getTplCodeData, getGlobalStyles,
 * getRepeatContainers and getBoundary each call initializeData first, so callers need no setup
 * step. getMapLinks does not, so it returns an empty map until initialization has run.
 */
package cn.fenrovex.agp.service.model.vector;

import cn.fenrovex.agp.platform.core.app.ServiceInvoke;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.AgpCons;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysUIVectorTemplate extends StructalEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * 获取指定的模板
	 */
	public static SysUIVectorTemplate getTemplate(String vecttplid,boolean objectList) {
		try {
			// Any exception from the remote call is printed and turned into a null result, so
			// callers must handle null.
			return (SysUIVectorTemplate) ServiceInvoke.invoke(AgpCons.getAgpModelServiceName(), "fetchSysUIVectorTemplate", new Object[] {vecttplid,objectList});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
    /**
     * 兼容嵌套的json处理，如果有小json则返回小json，否则返回obj本身
     */
    public static JSONObject getJsonObject(JSONObject obj)
    {
        JSONObject jsonObject = null;
        // Example: {"json":{"a":1}} yields the inner {"a":1}, while {"a":1} or a null argument is
        // returned unchanged.
        if (obj != null && obj.containsKey("json"))
        {
            jsonObject = obj.getJSONObject("json");
            if (jsonObject != null)
            {
                return jsonObject;
            }
        }
        return obj;
    }

    public void initializeData(){
        // Goes through the getter rather than the field, so a missing or ownerless helper is
        // replaced before the indexes are built.
        getExSysUIVectorTemplate().initializeData();
    }

    /**
     * Transient and excluded from fastjson, so after Java deserialization this field is null and
     * the getter must rebuild it.
     */
    @JSONField(serialize = false)
    private transient ExSysUIVectorTemplate exSysUIVectorTemplate = new ExSysUIVectorTemplate(this);
    public ExSysUIVectorTemplate getExSysUIVectorTemplate(){
        // A helper from the no-arg constructor has no owner, and a deserialized template has no
        // helper. Either way a fresh helper is made, and any indexes built earlier are lost.
        if (exSysUIVectorTemplate == null || exSysUIVectorTemplate.owner == null){
            exSysUIVectorTemplate = new ExSysUIVectorTemplate(this);
        }
        return exSysUIVectorTemplate;
    }
    /**
     * Swapping the helper also swaps every cached index. A helper without an owner is thrown away
     * on the next getExSysUIVectorTemplate call.
     */
    public void setExSysUIVectorTemplate(ExSysUIVectorTemplate exSysUIVectorTemplate){
        this.exSysUIVectorTemplate = exSysUIVectorTemplate;
    }

    /**
     * Per-template cache of derived data. It is filled in two passes over the owner's objList and
     * is kept apart from the persisted fields.
     */
    public static class ExSysUIVectorTemplate {

        private SysUIVectorTemplate owner;

        //模板编码对应的对象
        private volatile Map<String, SysUIVectorTemplateObj> mapTplCodeData;

        //可重复执行地图模板标记
        private Map<String, SysUIVectorTemplateObj> mapRepeatContainers;

        //视图参考ID
        private Map<String, SysUIVectorTemplateObj> mapRefIds;
        /**
         * Maps a link id read from stLink, edLink or ctlink to every object end that names it. It
         * is created only in the owning constructor and is never cleared, so each run of
         * initializeData appends to it.
         */
        private Map<String, List<VectorTemplateLink>> mapLinks;
        private Map<String, String> mapGlobalRefIds;
        private long maxId;
        private static ThreadLocal<Long> maxIdReference;
        private static ThreadLocal<Long> maxRefIdReference;
        //全局样式
        private JSONObject globalStyles;
        //地图范围
        private boolean hasBoundary;
        /**
         * Together with the fields below, the union of all object boundaries, stored as origin
         * plus size. It is only meaningful when hasBoundary is true.
         */
        private double boundary_x;
        private double boundary_y ;
        private double boundary_w ;
        private double boundary_h ;
        /**
         * The first object in list order whose ptplobjid is null. A blank but non-null parent id
         * does not qualify.
         */
        private SysUIVectorTemplateObj rootObj;

        public ExSysUIVectorTemplate() {
        }

        public ExSysUIVectorTemplate(SysUIVectorTemplate owner) {
            this.owner = owner;
            this.mapLinks = new HashMap<>();
        }

        public List<SysUIVectorTemplateObj> getObjList(){
            // When the owner has no list, an empty one is stored on it, so the result is never
            // null and callers who add to it change the owner's list.
            List<SysUIVectorTemplateObj> objList = owner.getObjList();
            if(objList == null){
                objList = new ArrayList<>();
                owner.setObjList(objList);
            }
            return objList;
        }
        /**
         * Uses double-checked locking on the volatile mapTplCodeData. The second loop needs
         * mapRefIds to be complete, so a child listed before its parent still finds that parent.
         */
        public void initializeData() {
            if(mapTplCodeData == null){
                synchronized (this) {
                    if(mapTplCodeData == null) {
                        Map<String, SysUIVectorTemplateObj> tplCodes = new HashMap<>();
                        Map<String, SysUIVectorTemplateObj> repeaterContainer = new HashMap<>();
                        List<SysUIVectorTemplateObj> objList = getObjList();
                        // An empty list returns before mapTplCodeData is set. Every later call
                        // then takes the lock again, and the map getters return null.
                        if (objList == null || objList.size() == 0) {
                            return;
                        }
                        this.mapRefIds = new HashMap<>();
                        this.mapGlobalRefIds = new HashMap<>();

                        double bx = 0, by = 0, rx = 0, ry = 0;
                        boolean first = true;
                        for (SysUIVectorTemplateObj obj : objList) {
                            if (this.rootObj == null && obj.getPtplobjid() == null) {
                                this.rootObj = obj;
                            }
                            if (!StringUtils.isBlank(obj.getTplcode())) {
                                // When several objects share a tplcode, the first one in list
                                // order keeps the key.
                                if (!tplCodes.containsKey(obj.getTplcode())) {
                                    tplCodes.put(obj.getTplcode(), obj);
                                }
                            }
                            JSONObject geoData = getGeoJsonObject(obj.getGeostyle());
                            obj.setGeoData(geoData);
                            // An object with a blank geostyle gets null geoData and jsonData. It
                            // contributes no boundary, reference id or link, and the second loop
                            // skips it.
                            if (geoData == null) {
                                continue;
                            }
                            obj.setJsonData(getJsonObject(geoData));

                            JSONObject jsonData = obj.getJsonData();
                            if(jsonData.containsKey("boundary")){
                                JSONObject boundary = jsonData.getJSONObject("boundary");
                                // Example: boxes (x 0, y 0, w 10, h 10) and (5, -2, 20, 4) give bx
                                // 0, by -2, rx max(10, 25) = 25 and ry max(10, 2) = 10, so the
                                // union is 25 wide and 12 high.
                                if(first){
                                    first = false;
                                    // A missing or unparsable coordinate counts as 0, so a
                                    // boundary object with no keys adds the point (0, 0) to the
                                    // union.
                                    bx = getDoubleOrDefault(boundary, "x", 0);
                                    by = getDoubleOrDefault(boundary, "y", 0);
                                    rx = bx + getDoubleOrDefault(boundary, "width", 0);
                                    ry = by + getDoubleOrDefault(boundary, "height", 0);
                                }else{
                                    double x = getDoubleOrDefault(boundary, "x", 0);
                                    double y = getDoubleOrDefault(boundary, "y", 0);
                                    double maxX = x + getDoubleOrDefault(boundary, "width", 0);
                                    double maxY = y + getDoubleOrDefault(boundary, "height", 0);
                                    if(x < bx){
                                        bx = x;
                                    }
                                    if(y < by){
                                        by = y;
                                    }
                                    if(maxX > rx){
                                        rx = maxX;
                                    }
                                    if(maxY > ry){
                                        ry = maxY;
                                    }
                                }
                            }

                            // A null objtype is treated as 0. byteValue keeps only the low 8 bits
                            // of the Integer, and the comparisons below use that byte.
                            byte type = obj.getObjtype() != null ? obj.getObjtype().byteValue() : (byte) 0;

                            // Types of 90 and above, and Area objects, are registered as repeat
                            // containers under their own tplobjid.
                            if (type >= 90 || type == VectorObjType.Area.getValue()) {
                                repeaterContainer.put(obj.getTplobjid(), obj);
                            }


                            //加载全局对象参考
                            if (globalStyles == null && jsonData != null) {
                                // getJSONObject returns null when the key is absent, so the search
                                // goes on until some object carries globalStyles.
                                globalStyles = jsonData.getJSONObject("globalStyles");
                            }
                            //参考ID 处理
                            Object refToken = geoData.get("_refId");
                            // _refId is read from the outer geoData, not from the nested json.
                            // Both it and tplobjid map to the object, and a later object with the
                            // same key overwrites an earlier one.
                            if (refToken != null) {
                                String refId = refToken.toString();
                                mapRefIds.put(refId, obj);
                            }
                            mapRefIds.put(obj.getTplobjid(), obj);

                            //连接点链接
                            handleMapLink(jsonData.get("stLink"), VectorTemplateLinkPos.Start, obj);
                            // Together with the start-link call above, each non-blank link id
                            // collects one entry per object end that names it. The center key is
                            // read in lowercase, as ctlink.
                            handleMapLink(jsonData.get("edLink"), VectorTemplateLinkPos.End, obj);
                            handleMapLink(jsonData.get("ctlink"), VectorTemplateLinkPos.Center, obj);
                        }

                        // first is still true only when no object had a boundary key.
                        this.hasBoundary = !first;
                        if(hasBoundary) {
                            this.boundary_x = bx;
                            this.boundary_y = by;
                            // Width and height come from the far edges minus the origin, as in the
                            // 25 by 12 example above.
                            this.boundary_w = rx - bx;
                            this.boundary_h = ry - by;
                        }

                        for (SysUIVectorTemplateObj obj : objList) {
                            //处理父相关资源
                            JSONObject jsonData = obj.getJsonData();
                            if (jsonData == null)
                            {
                                continue;
                            }
                            if(obj.getObjtype() == null){
                                continue;
                            }
                            SysUIVectorTemplateObj parent = null;
                            // ptplobjid is matched against both tplobjids and _refIds. If it is
                            // blank or unmatched, the nested parent._ref value is tried instead.
                            if (!StringUtils.isBlank(obj.getPtplobjid()) && mapRefIds.containsKey(obj.getPtplobjid())) {
                                parent = mapRefIds.get(obj.getPtplobjid());
                            } else {
                                JSONObject refToken = jsonData.getJSONObject("parent");
                                if (refToken != null && refToken.containsKey("_ref")) {
                                    String refId = refToken.getString("_ref");
                                    parent = mapRefIds.get(refId);
                                }
                            }
                            if (parent != null) {
                                if(parent.getChildObjList() == null){
                                    parent.setChildObjList(new ArrayList<>());
                                }

                                obj.setParentObj(parent);
                                // The child lists live on the shared object instances. This check
                                // stops a rebuilt helper from adding the same child twice.
                                if (!parent.getChildObjList().contains(obj)) {
                                    parent.getChildObjList().add(obj);
                                }
                            }

                            byte type = obj.getObjtype().byteValue();
                            // Types of 90 and above were already registered in the first loop and
                            // take no part in repeat resolution.
                            if (type >= 90) {
                                continue;
                            }
                            if (type == VectorObjType.RepeatPoint.getValue() ||
                                    type == VectorObjType.RepeatLine.getValue() ||
                                    type == VectorObjType.RepeatContainer.getValue()) {
                                if (!StringUtils.isBlank(obj.getTplcode())) {
                                    if (!repeaterContainer.containsKey(obj.getTplcode())) {
                                        repeaterContainer.put(obj.getTplcode(), obj);
                                    }
                                }
                                if ((parent != null) && !StringUtils.isBlank(parent.getTplcode())) {
                                    if (!repeaterContainer.containsKey(parent.getTplcode())) {
                                        repeaterContainer.put(parent.getTplobjid(), parent);
                                    }
                                }
                                // Example: if B has relatedid "A1" and "A1" is already a key, B's
                                // tplobjid maps to the same container. Failing that, B inherits
                                // the container registered under its parent's tplobjid.
                                String refStr = getStringOrDefault(jsonData, "relatedid", null);
                                SysUIVectorTemplateObj templateObj = repeaterContainer.get(refStr);
                                if (null != templateObj) {
                                    repeaterContainer.put(obj.getTplobjid(), templateObj);
                                } else if (parent != null) {
                                    templateObj = repeaterContainer.get(parent.getTplobjid());
                                    if (null != templateObj) {
                                        repeaterContainer.put(obj.getTplobjid(), templateObj);
                                    }
                                }
                            }
                        }
                        // mapTplCodeData is written last because other threads skip the lock once
                        // it is non-null. Every other field must be set before it.
                        this.mapRepeatContainers = repeaterContainer;
                        this.mapTplCodeData = tplCodes;
                    }
                }
            }
        }

        public static String getStringOrDefault(JSONObject jsonObject,String key,String defaultValue){
            Object value = jsonObject.get(key);
            if(value == null){
                return defaultValue;
            }
            return value.toString();
        }

        /**
         * A null or blank link value is ignored. Otherwise a list is created for the id on first
         * use and the object end is appended to it.
         */
        private void handleMapLink(Object refToken, VectorTemplateLinkPos pos, SysUIVectorTemplateObj obj) {
            if (refToken != null) {
                String linkId = refToken.toString();
                if (!StringUtils.isBlank(linkId)) {
                    if (!this.mapLinks.containsKey(linkId)) {
                        this.mapLinks.put(linkId, new ArrayList<VectorTemplateLink>());
                    }
                    this.mapLinks.get(linkId).add( new VectorTemplateLink(pos, obj));
                }
            }
        }


        /**
         * Example: "12.5" gives 12.5, while null or "" gives the default. An unparsable value such
         * as "abc" prints the exception and gives the default.
         */
        double getDoubleOrDefault(JSONObject jsonObject, String key, double defaultValue)
        {
            Object value = jsonObject.get(key);
            if (null == value || "".equals(value.toString()))
            {
                return defaultValue;
            } else
            {
                try
                {
                    return Double.valueOf(value.toString());
                } catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                return defaultValue;
            }

        }
        /**
         * Returns its results through the RefObject arguments. It prefers the root object's data,
         * then the union of object boundaries, then globalStyles.boundary, and returns false with
         * all four values set to zero when none of these applies.
         */
        public boolean getBoundary(RefObject<Double> x,RefObject<Double>  y,RefObject<Double>  width,RefObject<Double> height){
            initializeData();
            // Once a root with JSON data exists, the union and globalStyles are never consulted,
            // even if the root has no "boundary" key.
            if(rootObj != null && rootObj.getJsonData() != null) {
                JSONObject jsonData = rootObj.getJsonData();
                if(jsonData.containsKey("boundary")){
                    JSONObject boundary = jsonData.getJSONObject("boundary");
                    x.argValue = getDoubleOrDefault(boundary, "x", 0);
                    y.argValue = getDoubleOrDefault(boundary, "y", 0);
                    width.argValue = getDoubleOrDefault(boundary, "width", 0);
                    height.argValue = getDoubleOrDefault(boundary, "height", 0);
                    return true;
                }

                RectInfo rect = new RectInfo();
                // When the root has JSON but no boundary key, the rectangle comes from
                // JsonHelper.getBoundary2 applied to the root's data.
                JsonHelper.getBoundary2(jsonData, rect);
                x.argValue = rect.x;
                y.argValue = rect.y;
                width.argValue = rect.width;
                height.argValue = rect.height;
                return true;

            }else if(hasBoundary){
                x.argValue = boundary_x;
                y.argValue = boundary_y;
                width.argValue = boundary_w;
                height.argValue = boundary_h;
                return true;
            }else {
                if (globalStyles != null && globalStyles.containsKey("boundary")) {
                    JSONObject token = globalStyles.getJSONObject("boundary");
                    if (token != null) {
                        x.argValue = getDoubleOrDefault(token, "x", 0);
                        y.argValue = getDoubleOrDefault(token, "y", 0);
                        width.argValue = getDoubleOrDefault(token, "width", 0);
                        height.argValue = getDoubleOrDefault(token, "height", 0);
                        return true;
                    }
                }
                height.argValue = x.argValue = y.argValue = width.argValue = 0.0;
                return false;
            }
        }
        public static JSONObject getGeoJsonObject(String geoStyle)
        {
            if (StringUtils.isBlank(geoStyle))
            {
                return null;
            }
            // The result is cast to JSONObject, so a geostyle whose top level is an array or a
            // scalar throws ClassCastException.
            return (JSONObject)JSON.parse(geoStyle, SerializerFeature.DisableCircularReferenceDetect.getMask());
        }

        public Map<String, SysUIVectorTemplateObj> getTplCodeData(){
            // Returns null when objList is empty, because initialization never completes in that
            // case.
            initializeData();
            return this.mapTplCodeData;
        }

        public JSONObject getGlobalStyles(){
            initializeData();
            return this.globalStyles;
        }

        public static JSONObject getJsonObject(JSONObject obj)
        {
            JSONObject jsonObject = null;
            if (obj != null && obj.containsKey("json"))
            {
                jsonObject = obj.getJSONObject("json");
                if (jsonObject != null)
                {
                    return jsonObject;
                }
            }
            return obj;
        }

        /**
         * Does not call initializeData, so the map stays empty until another accessor or
         * initializeData has run.
         */
        public Map<String, List<VectorTemplateLink>> getMapLinks() {
            return mapLinks;
        }

        public Map<String, SysUIVectorTemplateObj> getRepeatContainers(){
            initializeData();
            return this.mapRepeatContainers;
        }

    }


	/**
	 * 编码:vecttplid
	 */
	private String vecttplid;
	/**
	 * 编码:tpltype
	 */
	private String tpltype;
	/**
	 * 编码:tplname
	 */
	private String tplname;
	/**
	 * 编码:previewid
	 */
	private String previewid;
	/**
	 * 编码:resisize
	 */
	private Integer resisize;
	/**
	 * 编码:disporder
	 */
	private Integer disporder;
	/**
	 * 编码:ptplid
	 */
	private String ptplid;
	/**
	 * 编码:markday
	 */
	private Date markday;
	/**
	 * 编码:acpmemberid
	 */
	private String acpmemberid;
	/**
	 * 编码:remark
	 */
	private String remark;

	/**
	 * The template objects. This list is the only source for every index built by the helper.
	 */
	private List<SysUIVectorTemplateObj> objList;

	public String getVecttplid() {
		return vecttplid;
	}

	public String getTpltype() {
		return tpltype;
	}

	public String getTplname() {
		return tplname;
	}

	public String getPreviewid() {
		return previewid;
	}

	public Integer getResisize() {
		return resisize;
	}

	public Integer getDisporder() {
		return disporder;
	}

	public String getPtplid() {
		return ptplid;
	}

	public Date getMarkday() {
		return markday;
	}

	public String getAcpmemberid() {
		return acpmemberid;
	}

	public String getRemark() {
		return remark;
	}

	public List<SysUIVectorTemplateObj> getObjList() {
		return objList;
	}

	public void setVecttplid(String vecttplid) {
		this.vecttplid = vecttplid;
	}

	public void setTpltype(String tpltype) {
		this.tpltype = tpltype;
	}

	public void setTplname(String tplname) {
		this.tplname = tplname;
	}

	public void setPreviewid(String previewid) {
		this.previewid = previewid;
	}

	public void setResisize(Integer resisize) {
		this.resisize = resisize;
	}

	public void setDisporder(Integer disporder) {
		this.disporder = disporder;
	}

	public void setPtplid(String ptplid) {
		this.ptplid = ptplid;
	}

	public void setMarkday(Date markday) {
		this.markday = markday;
	}

	public void setAcpmemberid(String acpmemberid) {
		this.acpmemberid = acpmemberid;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setObjList(List<SysUIVectorTemplateObj> objList) {
		this.objList = objList;
	}
}
