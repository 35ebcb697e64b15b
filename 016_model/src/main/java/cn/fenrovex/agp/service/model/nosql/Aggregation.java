/*
 * Marker for a built aggregation; only getBase is inherited.
 */
package cn.fenrovex.agp.service.model.nosql;

public interface Aggregation extends IBase {

}
