package cn.fenrovex.agp.service.model.gauge;

/**
 * A colour range of a fusion gauge.
 */
public class FusionColor {
}
