package cn.fenrovex.agp.service.model.inference.engine.model;

/**
 * Summary of the instance a start created.
 */
public class InstanceInfo {
}
