/*
 * Declares an interface with no operations.
 */
package cn.fenrovex.agp.service.core;

public interface CadService {
}
