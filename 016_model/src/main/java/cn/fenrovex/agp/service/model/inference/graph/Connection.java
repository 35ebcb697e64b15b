/*
 * Public-field record for one edge of a graph, pointing to its end shapes and ports by id strings.
 */
package cn.fenrovex.agp.service.model.inference.graph;

public class Connection {

    /**
     * Key that Graph.findConnection matches against, ignoring case.
     */
    public String GID;
    public String UID;

    public String Text;
    public boolean ShowLabel;

    public String SourceId;
    public String TargetId;

    public String SourcePortId;
    public String TargetPortId;

    public String LineStyle;
    public String ShapeColor;

    public int LineOrder;

    public boolean IsOtherwise;
    public String Condition;
}
