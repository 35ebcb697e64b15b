/*
 * Declares a callback that turns a string-keyed map into a raw, unparameterised List.
 */
package cn.fenrovex.agp.service.model.function;

import java.util.List;
import java.util.Map;

public interface ListFunctionExecutor {
    public List accept(Map<String, Object> obj);
}
