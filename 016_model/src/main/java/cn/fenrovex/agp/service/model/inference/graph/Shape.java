/*
 * Public-field record for one node of the graph: position and size, colors, and ids and names
 * linking the node to rules, actions and rule variables.
 */
package cn.fenrovex.agp.service.model.inference.graph;

import cn.fenrovex.agp.service.model.inference.service.ListItem;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class Shape {

    public String GID;
    public String UID;
    public String ShapeType;
    public String Text;

    /**
     * fastjson writes these numbers with the pattern #.00, so 12.5 becomes 12.50 and 0.5 becomes
     * .50.
     */
    @JSONField(format = "#.00")
    public Double X;
    @JSONField(format = "#.00")
    public Double Y;
    @JSONField(format = "#.00")
    public Double Width;
    @JSONField(format = "#.00")
    public Double Height;

    public String ShapeColor;
    public String ShapeBgColor;

    public String RuleId;
    public String RuleName;
    public String JoinMergeId;
    public String Result;

    public String ActinsId;
    public String ActinsName;

    public String RuleVarIds;
    public String RuleVarNames;
    //变量运行时值
    public List<ListItem> RuleVarValues;
}
