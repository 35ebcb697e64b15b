package cn.fenrovex.agp.service.model.batchflow.engine.model;

/**
 * Definition of a rule variable used by a judgement shape.
 */
public class RuleVar {
}
