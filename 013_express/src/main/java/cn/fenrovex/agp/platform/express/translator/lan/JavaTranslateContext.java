/*
 * Empty VisitorContext subclass; it adds no state or behaviour.
 */
package cn.fenrovex.agp.platform.express.translator.lan;

import cn.fenrovex.agp.platform.express.VisitorContext;

public class JavaTranslateContext extends VisitorContext {
}
