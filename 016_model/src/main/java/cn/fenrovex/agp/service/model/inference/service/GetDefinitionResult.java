/*
 * Response holder pairing a definition id with its Graph; the fields are package-private, so other
 * classes in this package can also set them directly.
 */
package cn.fenrovex.agp.service.model.inference.service;

import cn.fenrovex.agp.service.model.inference.graph.Graph;

public class GetDefinitionResult {
    String definitionId;
    Graph graph;

    public void setDefinitionId(String definitionId) {
        this.definitionId = definitionId;
    }

    public void setGraph(Graph graph) {
        this.graph = graph;
    }

    public String getDefinitionId() {
        return this.definitionId;
    }

    public Graph getGraph() {
        return this.graph;
    }
}
