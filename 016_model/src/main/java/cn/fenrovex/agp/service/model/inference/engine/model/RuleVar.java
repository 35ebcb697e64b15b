package cn.fenrovex.agp.service.model.inference.engine.model;

/**
 * Definition of a rule variable used by a judgement shape.
 */
public class RuleVar {
}
