/*
 * Maps one expression node and a context to a result of type R.
 */
package cn.fenrovex.agp.platform.express;

public interface ExpressHandler<R,C extends VisitorContext> {
    R handle(ExpressNode expr,C context);
}
