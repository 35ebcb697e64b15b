/*
 * Two analytic clause kinds: OVER and WITHIN_GROUP.
 */
package cn.fenrovex.agp.platform.express.expression;

public enum AnalyticType {
    OVER,
    WITHIN_GROUP
}
