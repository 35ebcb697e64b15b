/*
 * Base type for one vendor-specific expression function. Each instance records the vendor code,
 * name, display text, argument descriptors and a description. Subclasses supply calculate, which
 * receives the already evaluated argument values. Functions links instances that share a name into
 * a chain through next.
 */
package cn.fenrovex.agp.platform.express.functions;

import cn.fenrovex.agp.platform.express.Utils.StringUtils;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateVisitor;
import cn.fenrovex.agp.platform.express.expression.Function;

public abstract class FunctionInfo{
    final int vendor;
    final String name;
    final String display;
    final FunctionArgInfo[] args;
    final String describe;
    final FunctionInfo[] equivalent;
    /**
     * Next entry with the same name but registered later. Functions.register appends to it and
     * getFunInfo walks it.
     */
    FunctionInfo next;

    public FunctionInfo(int vendor, String name,
                        FunctionArgInfo[] args,
                        String display, String describe)
    {
        this.vendor = vendor;
        this.name = name;
        // An empty display falls back to the function name, so the display text is never empty
        // when a name is given.
        this.display = StringUtils.isEmpty(display) ? name : display;
        this.args = args;
        this.describe = describe;
        this.equivalent = new FunctionInfo[12];
    }

    public int getArgCount(){
        // Counts the declared argument descriptors, so args must not be null.
        return args.length;
    }

    public boolean isDynamicArgs(){
        return (getArgCount() == -1);
    }

    public abstract <T extends ExpressCalculateContext> Object calculate(ExpressCalculateVisitor<T> visitor,
        T context, Function expression, Object[] args);
}
