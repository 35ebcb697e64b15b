/*
 * Holds one node of a configurable UI tree as a plain bean with a getter and setter per field and
 * no logic of its own. Nodes nest through the nodes list, which holds child nodes of the same
 * type, and fatherNodeId stores a parent id as a plain string. Nothing here keeps those two links
 * in step, so code that builds the tree must fill both itself.
 */
package cn.fenrovex.agp.service.model.tree;

import cn.fenrovex.agp.service.model.ui.FontStyleInfo;

import java.util.Date;
import java.util.List;

public class SysUITreeNode
{

    public SysUITreeNode()
    {
    }

    public String getTreeNodeId()
    {
        return treeNodeId;
    }

    public String getPartuicfgid()
    {
        return partuicfgid;
    }

    public Integer getNodeOrder()
    {
        return nodeOrder;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public String getNodeCode()
    {
        return nodeCode;
    }

    public String getFatherNodeId()
    {
        return fatherNodeId;
    }

    public Integer getNodeType()
    {
        return nodeType;
    }

    public Integer getSumflag()
    {
        return sumflag;
    }

    public Boolean getCanSearch()
    {
        return canSearch;
    }

    public String getNodeDataSrcId()
    {
        return nodeDataSrcId;
    }

    public String getNodeFontStyle()
    {
        return nodeFontStyle;
    }

    public String getPfield()
    {
        return pfield;
    }

    public String getIniparentid()
    {
        return iniparentid;
    }

    public Integer getCheckboxtype()
    {
        return checkboxtype;
    }

    public String getCheckboxsrcid()
    {
        return checkboxsrcid;
    }

    public Date getMarkday()
    {
        return markday;
    }

    public String getAppid()
    {
        return appid;
    }

    public String getRemark()
    {
        return remark;
    }

    public String getNoderesid()
    {
        return noderesid;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this node's children;
     * it is null until setNodes is called.
     */
    public List<SysUITreeNode> getNodes()
    {
        return nodes;
    }

    public FontStyleInfo getFontStyle()
    {
        return fontStyle;
    }

    public String getActinsid()
    {
        return actinsid;
    }

    public void setTreeNodeId(String treeNodeId)
    {
        this.treeNodeId = treeNodeId;
    }

    public void setPartuicfgid(String partuicfgid)
    {
        this.partuicfgid = partuicfgid;
    }

    public void setNodeOrder(Integer nodeOrder)
    {
        this.nodeOrder = nodeOrder;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public void setNodeCode(String nodeCode)
    {
        this.nodeCode = nodeCode;
    }

    public void setFatherNodeId(String fatherNodeId)
    {
        this.fatherNodeId = fatherNodeId;
    }

    public void setNodeType(Integer nodeType)
    {
        this.nodeType = nodeType;
    }

    public void setSumflag(Integer sumflag)
    {
        this.sumflag = sumflag;
    }

    public void setCanSearch(Boolean canSearch)
    {
        this.canSearch = canSearch;
    }

    public void setNodeDataSrcId(String nodeDataSrcId)
    {
        this.nodeDataSrcId = nodeDataSrcId;
    }

    public void setNodeFontStyle(String nodeFontStyle)
    {
        this.nodeFontStyle = nodeFontStyle;
    }

    public void setPfield(String pfield)
    {
        this.pfield = pfield;
    }

    public void setIniparentid(String iniparentid)
    {
        this.iniparentid = iniparentid;
    }

    public void setCheckboxtype(Integer checkboxtype)
    {
        this.checkboxtype = checkboxtype;
    }

    public void setCheckboxsrcid(String checkboxsrcid)
    {
        this.checkboxsrcid = checkboxsrcid;
    }

    public void setMarkday(Date markday)
    {
        this.markday = markday;
    }

    public void setAppid(String appid)
    {
        this.appid = appid;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public void setNoderesid(String noderesid)
    {
        this.noderesid = noderesid;
    }

    public void setNodes(List<SysUITreeNode> nodes)
    {
        this.nodes = nodes;
    }

    public void setFontStyle(FontStyleInfo fontStyle)
    {
        this.fontStyle = fontStyle;
    }

    public void setActinsid(String actinsid)
    {
        this.actinsid = actinsid;
    }

    /**
     * All fields use boxed or reference types, so each stays null until its setter runs.
     */
    private String treeNodeId;
    private String partuicfgid;
    /**
     * An Integer, so code that sorts nodes by this value must handle null before unboxing.
     */
    private Integer nodeOrder;
    private String nodeName;
    private String nodeCode;
    /**
     * Parent link kept only as an id string; an empty or null value is not checked here.
     */
    private String fatherNodeId;
    /**
     * Raw integer kind; TreeNodeType.valueOf(Integer) can turn it into an enum value, passing
     * Normarl as its default.
     */
    private Integer nodeType;
    private Integer sumflag;
    /**
     * A Boolean, not a boolean, so testing it directly in an if statement throws
     * NullPointerException when it was never set.
     */
    private Boolean canSearch;
    private String nodeDataSrcId;
    /**
     * Style kept as a string, separate from the fontStyle object below; setting one does not
     * update the other.
     */
    private String nodeFontStyle;
    private String pfield;
    private String iniparentid;
    private Integer checkboxtype;
    private String checkboxsrcid;
    private Date markday;
    private String appid;
    private String remark;
    private String noderesid;
    /**
     * Child nodes of this node; the structure can nest to any depth, so code that walks it must
     * recurse or loop over every level.
     */
    private List<SysUITreeNode> nodes;
    /**
     * Style kept as a FontStyleInfo object, stored independently of nodeFontStyle.
     */
    private FontStyleInfo fontStyle;
    private String actinsid;
}
