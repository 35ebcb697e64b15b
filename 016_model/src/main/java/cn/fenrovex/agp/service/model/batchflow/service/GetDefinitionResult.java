/*
 * Wraps a single Graph reference as a result.
 */
package cn.fenrovex.agp.service.model.batchflow.service;

import cn.fenrovex.agp.service.model.batchflow.graph.Graph;

public class GetDefinitionResult {
    /**
     * Has no access modifier, so classes in the same package can read or set it directly,
     * bypassing the accessors.
     */
    Graph graph;

    public void setGraph(Graph graph) {
        this.graph = graph;
    }

    public Graph getGraph() {
        return graph;
    }
}
