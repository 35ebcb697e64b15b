/*
 * Declares an empty interface that adds no methods or constants.
 */
package cn.fenrovex.agp.service.core.logic;

public interface LogicDebugBase {
}
