/*
 * Declares an empty interface with no methods.
 */
package cn.fenrovex.agp.service.core;

public interface IOSService {
}
