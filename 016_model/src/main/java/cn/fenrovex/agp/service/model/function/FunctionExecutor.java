/*
 * Declares an untyped callback that maps one Object to another Object.
 */
package cn.fenrovex.agp.service.model.function;

public interface FunctionExecutor {
    public Object accept(Object obj);
}
