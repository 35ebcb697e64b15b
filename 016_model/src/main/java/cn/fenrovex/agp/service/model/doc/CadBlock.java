package cn.fenrovex.agp.service.model.doc;

/**
 * A block of a CAD layer.
 */
public class CadBlock {
}
