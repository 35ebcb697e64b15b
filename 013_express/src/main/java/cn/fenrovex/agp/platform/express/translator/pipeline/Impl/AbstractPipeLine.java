/*
 * Pipeline stage that walks the root node with one static AbstractInformation visitor shared by
 * every call. execute relies on invoke having already checked that the root is not null.
 */
package cn.fenrovex.agp.platform.express.translator.pipeline.Impl;

import cn.fenrovex.agp.platform.express.translator.AbstractInformation;
import cn.fenrovex.agp.platform.express.translator.pipeline.ExpressPipeLine;
import cn.fenrovex.agp.platform.express.translator.pipeline.ExpressPipeLineContext;

public class AbstractPipeLine extends ExpressPipeLine {
    final static AbstractInformation defaultTranslator=new AbstractInformation();
    public static final AbstractPipeLine instance=new AbstractPipeLine();
    @Override
    protected void execute(ExpressPipeLineContext context) {
        context.getRoot().accept(getTranslator(),context);
    }

    /**
     * Subclasses can override this to supply a different visitor.
     */
    protected AbstractInformation getTranslator() {
        return defaultTranslator;
    }
}
