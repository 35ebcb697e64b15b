/*
 * Group-by output, exposed only as an Iterable.
 */
package cn.fenrovex.agp.service.model.nosql;

public interface GroupByResults<T> extends Iterable<T> {
    
}
