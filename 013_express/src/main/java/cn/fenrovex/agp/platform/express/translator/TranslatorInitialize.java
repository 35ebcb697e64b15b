/*
 * A traversal visitor whose pre- and post-visit hooks do nothing and are final, so subclasses
 * cannot add work there.
 */
package cn.fenrovex.agp.platform.express.translator;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.TraversalVisitor;

public class TranslatorInitialize<C extends ExpressTranslatorContext> extends TraversalVisitor<C>
{

    @Override
    public final void preVisit(ExpressNode expressNode, C context)
    {
    }

    @Override
    public final void postVisit(ExpressNode expressNode, C context)
    {
    }
}
