/*
 * Generic translator built on the calculate visitor; its postAccept override only delegates
 * upward, so it behaves the same.
 */
package cn.fenrovex.agp.platform.express.translator;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateVisitor;

public class ExpressTranslator<T extends ExpressTranslatorContext> extends ExpressCalculateVisitor<T>
{

    @Override
    protected ExpressNode postAccept(ExpressNode expression, T context)
    {
        return super.postAccept(expression, context);
    }
}
