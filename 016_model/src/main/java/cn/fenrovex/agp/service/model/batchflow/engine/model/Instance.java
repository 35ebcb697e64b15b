package cn.fenrovex.agp.service.model.batchflow.engine.model;

/**
 * A running instance of a batch flow definition, as returned by a load.
 */
public class Instance {
}
