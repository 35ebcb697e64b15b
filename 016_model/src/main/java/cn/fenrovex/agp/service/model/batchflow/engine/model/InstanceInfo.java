package cn.fenrovex.agp.service.model.batchflow.engine.model;

/**
 * Summary of the instance a start created.
 */
public class InstanceInfo {
}
