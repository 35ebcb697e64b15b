package cn.fenrovex.agp.service.model.map;

/**
 * A map tile waiting to be drawn back.
 */
public class BdTitle {
}
