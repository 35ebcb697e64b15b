/*
 * Declares a callback that takes a string-keyed map and returns a yes-or-no answer.
 */
package cn.fenrovex.agp.service.model.function;

import java.util.Map;

public interface BooleanFunctionExecutor {
    public boolean accept(Map<String, Object> obj);
}
