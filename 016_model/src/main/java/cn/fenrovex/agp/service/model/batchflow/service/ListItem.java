package cn.fenrovex.agp.service.model.batchflow.service;

/**
 * One entry of a plain list (rules, rule variable values).
 */
public class ListItem {
}
