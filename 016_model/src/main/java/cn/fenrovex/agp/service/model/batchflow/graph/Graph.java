package cn.fenrovex.agp.service.model.batchflow.graph;

import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one flow diagram as two flat lists; connections refer to shapes by the shapes' GID through
 * SourceId and TargetId.
 */
public class Graph {
    /// <summary>
    /// 流程中的图形元素
    /// </summary>
    public List<Shape> Shapes;

    /// <summary>
    /// 流程中的连接元素
    /// </summary>
    public List<Connection> Connections;
    /**
     * Both lists start empty, so the finders below can be called on a fresh graph.
     */
    public Graph() {
        Shapes = new ArrayList<>();
        Connections = new ArrayList<>();
    }

    /// <summary>
    /// 根据Id获取图形元素
    /// </summary>
    /// <param name="gid">系统生成的Id</param>
    /// <returns>图形</returns>
    public Shape findShape(String gid) {
        // GID is matched ignoring case.
        return CollectionUtil.findOne(Shapes, (t) -> StringUtils.equalsIgnoreCase(t.GID, gid));
    }

    /// <summary>
    /// 根据Id获取连接元素
    /// </summary>
    /// <param name="gid">系统生成的Id</param>
    /// <returns>连接</returns>
    public Connection findConnection(String gid) {
        // Same case-insensitive GID match as findShape, over the connection list.
        return CollectionUtil.findOne(Connections, (t) -> StringUtils.equalsIgnoreCase(t.GID, gid));
    }
}
