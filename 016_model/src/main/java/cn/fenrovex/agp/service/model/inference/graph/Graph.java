/*
 * Holds a graph's shapes and connections in two mutable lists and finds single items in them by
 * GID without regard to case.
 */
package cn.fenrovex.agp.service.model.inference.graph;

import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Graph {

    /**
     * Both lists start empty rather than null, so callers can add to them on a fresh Graph.
     */
    public List<Shape> Shapes = new ArrayList<>();
    public List<Connection> Connections = new ArrayList<>();

    /**
     * Compares each shape's GID with gid ignoring case, using the project's findOne helper to pick
     * the match.
     */
    public Shape findShape(String gid){
        return CollectionUtil.findOne(this.Shapes,t->{
            return StringUtils.equalsIgnoreCase(t.GID,gid);
        });
    }

    public Connection findConnection(String gid){
        return CollectionUtil.findOne(this.Connections,t->{
            return StringUtils.equalsIgnoreCase(t.GID,gid);
        });
    }
}
