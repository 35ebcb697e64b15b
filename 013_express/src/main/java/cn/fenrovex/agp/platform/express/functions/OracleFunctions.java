/*
 * Defines Oracle-style functions as FunctionInfo subclasses tagged with the Oracle vendor.
 * registerAll adds them to the Functions registry. Each calculate works on argument values that
 * are already evaluated and indexed in declared order. Null tests go through Operator.isNull with
 * the context, so what counts as null depends on that context.
 */
package cn.fenrovex.agp.platform.express.functions;

import cn.fenrovex.agp.platform.express.Utils.StringUtils;
import cn.fenrovex.agp.platform.express.VendorType;
import cn.fenrovex.agp.platform.express.arith.Operator;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateVisitor;
import cn.fenrovex.agp.platform.express.expression.Function;

/**
 * Oracle语法函数
 */
class OracleFunctions
{
    /**
     * Fixes the vendor to VendorType.Oracle so subclasses only give a name, arguments and
     * description.
     */
    abstract static class OracleFunInfo extends FunctionInfo
    {
        public OracleFunInfo(String name, FunctionArgInfo[] args, String display, String describe)
        {
            super(VendorType.Oracle, name, args, display, describe);
        }
    }

    static class Nvl extends OracleFunInfo
    {
        public Nvl()
        {
            super("nvl",
                    new FunctionArgInfo[]{ new FunctionArgInfo("expr1", false),
                            new FunctionArgInfo("expr2") },
                    "", "如果expr1=null；则返回expr2，否则返回expr1"
            );
        }

        @Override
        public <T extends ExpressCalculateContext> Object calculate( ExpressCalculateVisitor<T> visitor,
            T context, Function expression, Object[] args)
        {
            // Returns whichever argument value was passed, without converting it.
            return Operator.isNull(args[0], context) ? args[1] : args[0];
        }
    }

    static class Nvl2 extends OracleFunInfo
    {
        public Nvl2()
        {
            super("nvl2",
                    new FunctionArgInfo[]{ new FunctionArgInfo("expr1", false),
                            new FunctionArgInfo("expr2"), new FunctionArgInfo("expr3") },
                    "", "如果expr1!=null；则返回expr2；如果expr1=null；则返回expr3"
            );
        }

        @Override
        public <T extends ExpressCalculateContext> Object calculate( ExpressCalculateVisitor<T> visitor,
            T context, Function expression, Object[] args)
        {
            // The order is inverted relative to the test: a non-null expr1 yields expr2 (args[1])
            // and a null one yields expr3 (args[2]).
            return Operator.isNull(args[0], context) ? args[2] : args[1];
        }
    }

    static class InStr extends OracleFunInfo
    {
        public InStr()
        {
            super("instr",
                    new FunctionArgInfo[]{ new FunctionArgInfo("char1", false, ArgumentDataType.String),
                            new FunctionArgInfo("char2", false, ArgumentDataType.String),
                            new FunctionArgInfo("n", true,ArgumentDataType.Long),
                            new FunctionArgInfo("m",ArgumentDataType.Long) },
                    "", "获取子串char2在字符串char1中的位置。n为其实搜索位置，m为子串出现的次数；n为负，则从尾部开始搜索；n\\m默认为1"
            );
        }

        @Override
        public <T extends ExpressCalculateContext> Object calculate( ExpressCalculateVisitor<T> visitor,
            T context, Function expression, Object[] args)
        {
            // Expects four slots in args. Both strings are converted before the emptiness check,
            // so a null or empty char1 or char2 is rejected.
            Object first = Operator.toString(args[0],null);
            Object second = Operator.toString(args[1],null);
            Object start = Operator.toInteger(args[2]);
            Object loop = Operator.toInteger(args[3]);
            // The visitor decides the result for an illegal call when present; without a visitor,
            // the call fails with a RuntimeException.
            if (StringUtils.isEmpty((String)first) || StringUtils.isEmpty((String)second))
            {
                if (visitor != null)
                {
                    return visitor.handleIllegalExpress(context, expression);
                }
                else
                {
                    throw new RuntimeException("invalid arg in instr function");
                }
            }

            // startIndex is 0-based here. A negative n is counted from the end and searches
            // backward: n = -2 on "abcde" starts at index 3.
            int startIndex = (start == null) ? 0 : ((Integer)start > 0 ? (Integer)start - 1 : (Integer)start);
            // A null start or n = 0 both give index 0 and a forward search, acting like n = 1.
            boolean backward = startIndex < 0;
            if (startIndex < 0) startIndex += ((String)first).length();

            // loopCount means extra matches to skip: m = 1 (or no m) finds the first occurrence
            // and 2 the second, because the loop below runs loopCount + 1 times.
            int loopCount = (loop == null) ? 0 : (Integer)loop - 1;
            // m of 0 or below gives null, since loopCount becomes negative.
            if (loopCount < 0)
                return null;

            // Caps the repeat count: m greater than 101 returns null instead of searching.
            if (loopCount > 100) {
                return null;
            }

            int pos = -1;
            // Example: "abab", "ab", m = 2 finds index 0, then resumes at 2 and finds index 2, so
            // the result is 3.
            while (loopCount-- >= 0)
            {
                // A backward search uses lastIndexOf from startIndex. After a match at 0 the next
                // start is -1, so any further occurrence requested returns null.
                pos = backward ? ((String)first).lastIndexOf((String)second, startIndex) : ((String)first).indexOf((String)second, startIndex);
                if (pos < 0) {
                    return null;
                }
                // 下一次从本次匹配之后继续搜索
                startIndex = backward ? pos - 1 : pos + ((String)second).length();
            }

            // Converts the 0-based index to Oracle's 1-based position. For example, "abcde", "cd"
            // gives index 2 and returns 3.
            return pos + 1;
        }
    }

    /**
     * Returns the character count of the argument after string conversion.
     */
    static class Length extends OracleFunInfo{

        public Length()
        {
            super("length",
                    new FunctionArgInfo[]{ new FunctionArgInfo("char", false, ArgumentDataType.String) },
                    "", "返回字符串表达式char的长度"
            );
        }

        @Override
        public <T extends ExpressCalculateContext> Object calculate( ExpressCalculateVisitor<T> visitor,
            T context, Function expression, Object[] args)
        {
            Object value = args[0];
            // A null-like argument, per Operator.isNull in this context, yields null.
            if (Operator.isNull(value, context))
                return null;

            String strValue = Operator.toString(value, null);
            // Empty or all-blank text also yields null rather than a count: "   " gives null, not
            // 3.
            if (StringUtils.isEmptyOrBlank(strValue))
                return null;
            return strValue.length();
        }
    }


    /**
     * Same logic as Nvl under the name isNull, registered as a separate Oracle entry.
     */
    static class IsNull extends OracleFunInfo
    {
        public IsNull()
        {
            super("isNull",
                    new FunctionArgInfo[]{ new FunctionArgInfo("expr1", false),
                            new FunctionArgInfo("expr2") },
                    "", "如果expr1=null；则返回expr2，否则返回expr1"
            );
        }

        @Override
        public <T extends ExpressCalculateContext> Object calculate( ExpressCalculateVisitor<T> visitor,
            T context, Function expression, Object[] args)
        {
            return Operator.isNull(args[0], context) ? args[1] : args[0];
        }
    }

    //endregion Class

    //region Member

    static void registerAll()
    {
        // Registers five functions in one batch. Each new name starts its own chain in Functions.
        Functions.registerAll(new FunctionInfo[]{ new Nvl(), new Nvl2(),new InStr(),new Length(),new IsNull() });
    }

    //endregion Member


}
