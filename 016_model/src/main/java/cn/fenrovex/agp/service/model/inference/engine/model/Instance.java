package cn.fenrovex.agp.service.model.inference.engine.model;

/**
 * A running instance of an inference definition, as returned by a load.
 */
public class Instance {
}
