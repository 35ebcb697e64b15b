package cn.fenrovex.agp.service.model.top;

/**
 * Selects the topology to fetch, lay out, export or clear.
 */
public class TopoFetchArgument {
}
