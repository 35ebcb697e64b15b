/*
 * Pipeline stage that walks the root node with a static TranslatorInitialize visitor typed to
 * ExpressPipeLineContext and shared by every call. Like the other stages, it runs only after
 * invoke's root and forbid checks pass.
 */
package cn.fenrovex.agp.platform.express.translator.pipeline.Impl;

import cn.fenrovex.agp.platform.express.translator.TranslatorInitialize;
import cn.fenrovex.agp.platform.express.translator.pipeline.ExpressPipeLine;
import cn.fenrovex.agp.platform.express.translator.pipeline.ExpressPipeLineContext;

public class InitializePipeLine extends ExpressPipeLine {
    final static TranslatorInitialize<ExpressPipeLineContext> initialize = new TranslatorInitialize<>();
    public static final InitializePipeLine instance=new InitializePipeLine();

    @Override
    protected void execute(ExpressPipeLineContext context) {
        context.getRoot().accept(getInitializer(),context);
    }

    /**
     * Subclasses can override this to supply another initializer.
     */
    protected TranslatorInitialize<ExpressPipeLineContext> getInitializer() {
        return initialize;
    }
}
