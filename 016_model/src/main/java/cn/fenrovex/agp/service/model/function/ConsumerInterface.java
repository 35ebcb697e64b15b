/*
 * Declares a callback that receives a raw, untyped Map and returns nothing.
 */
package cn.fenrovex.agp.service.model.function;

import java.util.Map;

public interface ConsumerInterface {
    public void accept(Map obj);
}
