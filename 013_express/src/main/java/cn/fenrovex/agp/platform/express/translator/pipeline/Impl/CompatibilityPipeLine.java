/*
 * Pipeline stage that passes the root node and the context to one static CompatibilityTranslator,
 * shared by all uses of the singleton instance. execute depends on invoke's null-root check
 * running first.
 */
package cn.fenrovex.agp.platform.express.translator.pipeline.Impl;

import cn.fenrovex.agp.platform.express.translator.CompatibilityTranslator;
import cn.fenrovex.agp.platform.express.translator.ExpressTranslator;
import cn.fenrovex.agp.platform.express.translator.pipeline.ExpressPipeLine;
import cn.fenrovex.agp.platform.express.translator.pipeline.ExpressPipeLineContext;

public class CompatibilityPipeLine extends ExpressPipeLine {
    final static CompatibilityTranslator defaultTranslator=new CompatibilityTranslator();
    public static final CompatibilityPipeLine instance=new CompatibilityPipeLine();
    @Override
    protected void execute(ExpressPipeLineContext context) {
        context.getRoot().accept(getTranslator(),context);
    }

    /**
     * Declared as ExpressTranslator, so a subclass may return any translator of that type.
     */
    protected ExpressTranslator getTranslator() {
        return defaultTranslator;
    }
}
