package cn.fenrovex.agp.service.model.inference.service;

/**
 * One entry of a plain list (rules, rule variable values).
 */
public class ListItem {
}
