/*
 * One aggregation stage that renders itself as a key-value document.
 */
package cn.fenrovex.agp.service.model.nosql;

import java.util.Map;

public interface AggregationOperation extends IBase {
    Map<String,Object> toDocument(final Object context);
}
