/*
 * Gives act-call results a type of their own; it adds no members beyond Result's.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.app.Result;

public class ActsCallResult extends Result {

    private static final long serialVersionUID = 1L;

}
