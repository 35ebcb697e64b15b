/*
 * A tree translator that, after a node has been visited, hands each Function node to
 * FunctionTranslate.translate and uses the result in its place. All other nodes go through the
 * base postAccept.
 */
package cn.fenrovex.agp.platform.express.translator.impl;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.expression.Function;
import cn.fenrovex.agp.platform.express.translator.ExpressTranslator;
import cn.fenrovex.agp.platform.express.translator.ExpressTranslatorContext;
import cn.fenrovex.agp.platform.express.translator.FunctionTranslate;

public class SimpleFunctionTranslate extends ExpressTranslator {

    public static final SimpleFunctionTranslate translate = new SimpleFunctionTranslate();

    @Override
    protected ExpressNode postAccept(ExpressNode expression, ExpressTranslatorContext context) {

        if (expression instanceof Function) {
            return FunctionTranslate.translate(context, (Function) expression);
        }
        return super.postAccept(expression, context);
    }
}
