package cn.fenrovex.agp.service.model.gauge;

/**
 * The cap drawn over the pivot of a radial gauge needle.
 */
public class Cap {
}
