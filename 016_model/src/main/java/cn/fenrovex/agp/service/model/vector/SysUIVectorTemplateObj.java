/*
 * Holds one object of a vector template. It keeps persisted fields for identity (tplobjid,
 * tplcode, ptplobjid), type and styling, plus transient runtime fields that
 * ExSysUIVectorTemplate.initializeData fills in. That method parses geostyle into geoData and
 * jsonData, then wires parentObj and childObjList into a tree, which getChild searches by tplcode.
 * The runtime fields are excluded from both Java serialization and fastjson output, so a copy
 * rebuilt from either stays unlinked until initializeData runs over it again.
 */
package cn.fenrovex.agp.service.model.vector;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.List;

public class SysUIVectorTemplateObj extends StructalEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Looks only at direct children and returns the first one, in list order, whose tplcode
	 * matches. It returns null if no child matches or the list was never created, and throws
	 * NullPointerException when tplcode is null, because equals is called on the argument.
	 */
	public SysUIVectorTemplateObj getChild(String tplcode){
		if(childObjList!=null){
			for(SysUIVectorTemplateObj obj : childObjList){
				if(tplcode.equals(obj.getTplcode())){
					return obj;
				}
			}
		}
		return null;
	}
	
	/**
	 * 编码:tplobjid
	 */
	private String tplobjid;
	/**
	 * 编码:tplcode
	 */
	private String tplcode;
	/**
	 * 编码:vecttplid
	 */
	private String vecttplid;
	/**
	 * 编码:objname
	 */
	private String objname;
	/**
	 * 编码:objtype
	 */
	private Integer objtype;
	/**
	 * 编码:dockersubs
	 */
	private String dockersubs;
	/**
	 * 编码:objresidxxxx
	 */
	private String objresidxxxx;
	/**
	 * 编码:geotype
	 */
	private String geotype;
	/**
	 * 编码:geostyle
	 */
	private String geostyle;
	/**
	 * 编码:layouttype
	 */
	private Integer layouttype;
	/**
	 * 编码:objnumperrow
	 */
	private String objnumperrow;
	/**
	 * 编码:rowgap
	 */
	private String rowgap;
	/**
	 * 编码:avgloctype
	 */
	private Integer avgloctype;
	/**
	 * 编码:notexpand
	 */
	private Integer notexpand;
	/**
	 * 编码:varsize
	 */
	private Integer varsize;
	/**
	 * 编码:canmove
	 */
	private Integer canmove;
	/**
	 * 编码:notchoose
	 */
	private Integer notchoose;
	/**
	 * 编码:ptplobjid
	 */
	private String ptplobjid;
	/**
	 * 编码:objlabel
	 */
	private String objlabel;
	/**
	 * 编码:fontstyle
	 */
	private String fontstyle;
	/**
	 * 编码:labelalign
	 */
	private Integer labelalign;
	/**
	 * 编码:height
	 */
	private Integer height;
	/**
	 * 编码:width
	 */
	private Integer width;
	/**
	 * 编码:angle
	 */
	private Float angle;
	/**
	 * 编码:bordwidth
	 */
	private Integer bordwidth;
	/**
	 * 编码:bordcorlor
	 */
	private String bordcorlor;
	/**
	 * 编码:bordstyle
	 */
	private Integer bordstyle;
	/**
	 * 编码:filltype
	 */
	private Integer filltype;
	/**
	 * 编码:fillcolor
	 */
	private String fillcolor;
	/**
	 * 编码:pointstyle
	 */
	private String pointstyle;
	/**
	 * 编码:shawdowstyle
	 */
	private String shawdowstyle;
	/**
	 * 编码:placeangle
	 */
	private Float placeangle;
	/**
	 * 编码:ordertype
	 */
	private Integer ordertype;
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
     * initializeData does not set this field. It holds a value only if a caller uses
     * setOwnerTemplate.
     */
    @JSONField(serialize = false)
    private transient SysUIVectorTemplate ownerTemplate;


    /**
     * Set in the second pass of initializeData, from ptplobjid or the nested parent._ref value.
     * Parent and child point at each other, so leaving both out of serialization keeps that cycle
     * out of the output.
     */
    @JSONField(serialize = false)
    private transient SysUIVectorTemplateObj parentObj;

    /**
     * Created on a parent only when its first child is linked. Objects without children keep null
     * here, so callers must check before iterating.
     */
    @JSONField(serialize = false)
    private transient List<SysUIVectorTemplateObj> childObjList;

    /**
     * The parsed geostyle, which is null when geostyle is blank. Its _refId entry is what
     * registers the object under a second key.
     */
    @JSONField(serialize = false)
    private transient JSONObject geoData;

    /**
     * Either the nested "json" object of geoData or geoData itself. initializeData reads boundary,
     * globalStyles, stLink, edLink, ctlink, parent and relatedid from it.
     */
    @JSONField(serialize = false)
    private transient JSONObject jsonData;

    /**
     * initializeData reads relatedid straight from jsonData and does not set this field.
     */
    @JSONField(serialize = false)
    private transient String relatedId;


	/**
	 * Used as a key in the helper's reference-id map and repeat-container map. Parents are found
	 * by matching their ptplobjid against it.
	 */
	public String getTplobjid() {
		return tplobjid;
	}

	/**
	 * The first object with a given tplcode is the one indexed by getTplCodeData. getChild matches
	 * children on this value.
	 */
	public String getTplcode() {
		return tplcode;
	}

	public String getVecttplid() {
		return vecttplid;
	}

	public String getObjname() {
		return objname;
	}

	/**
	 * initializeData compares the low 8 bits of this value against 90 and against VectorObjType
	 * values. An object whose type is null is never linked to a parent.
	 */
	public Integer getObjtype() {
		return objtype;
	}

	public String getDockersubs() {
		return dockersubs;
	}

	public String getObjresidxxxx() {
		return objresidxxxx;
	}

	public String getGeotype() {
		return geotype;
	}

	/**
	 * JSON text that initializeData parses into geoData. A blank value leaves the object out of
	 * boundary, link and parent processing.
	 */
	public String getGeostyle() {
		return geostyle;
	}

	public Integer getLayouttype() {
		return layouttype;
	}

	public String getObjnumperrow() {
		return objnumperrow;
	}

	public String getRowgap() {
		return rowgap;
	}

	public Integer getAvgloctype() {
		return avgloctype;
	}

	public Integer getNotexpand() {
		return notexpand;
	}

	public Integer getVarsize() {
		return varsize;
	}

	public Integer getCanmove() {
		return canmove;
	}

	public Integer getNotchoose() {
		return notchoose;
	}

	/**
	 * A null value makes the object eligible as the root. A non-blank value is looked up against
	 * both tplobjids and _refIds.
	 */
	public String getPtplobjid() {
		return ptplobjid;
	}

	public String getObjlabel() {
		return objlabel;
	}

	public String getFontstyle() {
		return fontstyle;
	}

	public Integer getLabelalign() {
		return labelalign;
	}

	public Integer getHeight() {
		return height;
	}

	public Integer getWidth() {
		return width;
	}

	public Float getAngle() {
		return angle;
	}

	public Integer getBordwidth() {
		return bordwidth;
	}

	public String getBordcorlor() {
		return bordcorlor;
	}

	public Integer getBordstyle() {
		return bordstyle;
	}

	public Integer getFilltype() {
		return filltype;
	}

	public String getFillcolor() {
		return fillcolor;
	}

	public String getPointstyle() {
		return pointstyle;
	}

	public String getShawdowstyle() {
		return shawdowstyle;
	}

	public Float getPlaceangle() {
		return placeangle;
	}

	public Integer getOrdertype() {
		return ordertype;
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

    public SysUIVectorTemplate getOwnerTemplate() {
        return ownerTemplate;
    }

    public SysUIVectorTemplateObj getParentObj() {
        return parentObj;
    }

    public List<SysUIVectorTemplateObj> getChildObjList() {
        return childObjList;
    }

    public JSONObject getGeoData() {
        return geoData;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public void setTplobjid(String tplobjid) {
		this.tplobjid = tplobjid;
	}

	public void setTplcode(String tplcode) {
		this.tplcode = tplcode;
	}

	public void setVecttplid(String vecttplid) {
		this.vecttplid = vecttplid;
	}

	public void setObjname(String objname) {
		this.objname = objname;
	}

	public void setObjtype(Integer objtype) {
		this.objtype = objtype;
	}

	public void setDockersubs(String dockersubs) {
		this.dockersubs = dockersubs;
	}

	public void setObjresidxxxx(String objresidxxxx) {
		this.objresidxxxx = objresidxxxx;
	}

	public void setGeotype(String geotype) {
		this.geotype = geotype;
	}

	public void setGeostyle(String geostyle) {
		this.geostyle = geostyle;
	}

	public void setLayouttype(Integer layouttype) {
		this.layouttype = layouttype;
	}

	public void setObjnumperrow(String objnumperrow) {
		this.objnumperrow = objnumperrow;
	}

	public void setRowgap(String rowgap) {
		this.rowgap = rowgap;
	}

	public void setAvgloctype(Integer avgloctype) {
		this.avgloctype = avgloctype;
	}

	public void setNotexpand(Integer notexpand) {
		this.notexpand = notexpand;
	}

	public void setVarsize(Integer varsize) {
		this.varsize = varsize;
	}

	public void setCanmove(Integer canmove) {
		this.canmove = canmove;
	}

	public void setNotchoose(Integer notchoose) {
		this.notchoose = notchoose;
	}

	public void setPtplobjid(String ptplobjid) {
		this.ptplobjid = ptplobjid;
	}

	public void setObjlabel(String objlabel) {
		this.objlabel = objlabel;
	}

	public void setFontstyle(String fontstyle) {
		this.fontstyle = fontstyle;
	}

	public void setLabelalign(Integer labelalign) {
		this.labelalign = labelalign;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public void setAngle(Float angle) {
		this.angle = angle;
	}

	public void setBordwidth(Integer bordwidth) {
		this.bordwidth = bordwidth;
	}

	public void setBordcorlor(String bordcorlor) {
		this.bordcorlor = bordcorlor;
	}

	public void setBordstyle(Integer bordstyle) {
		this.bordstyle = bordstyle;
	}

	public void setFilltype(Integer filltype) {
		this.filltype = filltype;
	}

	public void setFillcolor(String fillcolor) {
		this.fillcolor = fillcolor;
	}

	public void setPointstyle(String pointstyle) {
		this.pointstyle = pointstyle;
	}

	public void setShawdowstyle(String shawdowstyle) {
		this.shawdowstyle = shawdowstyle;
	}

	public void setPlaceangle(Float placeangle) {
		this.placeangle = placeangle;
	}

	public void setOrdertype(Integer ordertype) {
		this.ordertype = ordertype;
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

    public void setOwnerTemplate(SysUIVectorTemplate ownerTemplate) {
        this.ownerTemplate = ownerTemplate;
    }

    /**
     * Only replaces the reference. The object stays in any earlier parent's child list until that
     * list is changed directly.
     */
    public void setParentObj(SysUIVectorTemplateObj parentObj) {
        this.parentObj = parentObj;
    }

    /**
     * The list is kept by reference, and initializeData appends linked children to whatever list
     * is set here.
     */
    public void setChildObjList(List<SysUIVectorTemplateObj> childObjList) {
        this.childObjList = childObjList;
    }

    /**
     * Replacing this after initialization does not update the helper's maps or boundary, which
     * were built from the earlier value.
     */
    public void setGeoData(JSONObject geoData) {
        this.geoData = geoData;
    }

    /**
     * The helper reads this during initialization. A later replacement is not reflected in the
     * maps that were already built.
     */
    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
    }
}
