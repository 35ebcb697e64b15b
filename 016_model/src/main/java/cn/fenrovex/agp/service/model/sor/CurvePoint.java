package cn.fenrovex.agp.service.model.sor;

/**
 * A point of an OTDR trace curve.
 */
public class CurvePoint {
}
