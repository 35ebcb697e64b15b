/*
 * Translator for Function nodes whose preAccept override only delegates to its superclass, so it
 * behaves like ExpressTranslator.
 */
package cn.fenrovex.agp.platform.express.translator;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.expression.Function;

public class CompatibilityTranslator extends ExpressTranslator<ExpressTranslatorContext>
{
    @Override
    protected ExpressNode preAccept(Function expression, ExpressTranslatorContext context)
    {
        return super.preAccept(expression, context);
    }
    
}
