/*
 * Binds the calculate visitor to ValueCalculateContext and adds no members.
 */
package cn.fenrovex.agp.platform.express.calculate;

public class ValueCalculator extends ExpressCalculateVisitor<ValueCalculateContext> {
}
