/*
 * Quantifier keywords ANY and SOME as enum constants.
 */
package cn.fenrovex.agp.platform.express.expression;

public enum AnyType {
    ANY,
    SOME
}
