/*
 * Pipeline stage that runs the root node through one static plain ExpressTranslator shared by
 * every call. invoke makes sure the root is not null before execute runs.
 */
package cn.fenrovex.agp.platform.express.translator.pipeline.Impl;

import cn.fenrovex.agp.platform.express.translator.ExpressTranslator;
import cn.fenrovex.agp.platform.express.translator.pipeline.ExpressPipeLine;
import cn.fenrovex.agp.platform.express.translator.pipeline.ExpressPipeLineContext;

public class ReducePipeLine extends ExpressPipeLine {
    final static ExpressTranslator defaultTranslator=new ExpressTranslator();
    public static final ReducePipeLine instance=new ReducePipeLine();

    @Override
    protected void execute(ExpressPipeLineContext context) {
        context.getRoot().accept(getTranslator(),context);
    }

    /**
     * Override this to use a different translator.
     */
    protected ExpressTranslator getTranslator() {
        return defaultTranslator;
    }
}
