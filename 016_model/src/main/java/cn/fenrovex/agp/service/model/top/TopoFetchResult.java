package cn.fenrovex.agp.service.model.top;

/**
 * A fetched or laid out topology.
 */
public class TopoFetchResult {
}
