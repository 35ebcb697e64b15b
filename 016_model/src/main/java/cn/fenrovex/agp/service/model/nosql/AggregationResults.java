/*
 * Aggregation output, iterable directly or as a list.
 */
package cn.fenrovex.agp.service.model.nosql;

import java.util.List;

public interface AggregationResults<T> extends Iterable<T> {
    List<T> getMappedResults();
}
