/*
 * Turns template expressions into values taken from a data object. getExpValue checks for a
 * toImage wrapper first, then a toDate wrapper. It hands a match to the image or date provider,
 * which both call getValueInner. Anything else goes straight to getValueInner.
 */
package cn.fenrovex.agp.module.doc.office.render.doc.util;

import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpTextProvidor {

    //匹配类似$[toImage(@@expr@@,200,400)]这样的表达式, 如果表达式异常，返回空字符串
    private static final Pattern ImageExpRegx = Pattern.compile("toImage\\((@@\\S+@@),(\\d+),(\\d+)\\)");

    //匹配类似$[toDate(@@expr@@)]这样的表达式, 只保留日期部分
    private static final Pattern DateExpRegx = Pattern.compile("toDate\\((@@\\S+@@)\\)");

    public static Object getExpValue(String exp, Object obj) {
        if (StringUtils.isNotBlank(exp)) {
            Matcher match = ImageExpRegx.matcher(exp);
            if (match.find())
                return ImageExpTextProvider.getValue(match.group(1), obj, Convert.toint(match.group(2)), Convert.toint(match.group(3)));
            Matcher dateMatch = DateExpRegx.matcher(exp);
            if (dateMatch.find())
                return DateExpTextProvider.getValue(dateMatch.group(1), obj);
        }
        return getValueInner(exp, obj);
    }

    /**
     * Resolves one expression, returning "" for blank input or when neither lookup succeeds.
     */
    protected static Object getValueInner(String exp, Object obj) {
        if (StringUtils.isNotBlank(exp)) {
            RefObject<String> robj = new RefObject();
            // With no IoC context, the expression is trimmed and stripped of "@@", then read as a
            // property path of obj.
            if (ContextManager.getContext() == null && PropertyValueHelper.getValue(obj, exp.trim().replace("@@", ""), robj))
                return robj.argValue;
            else if (ContextManager.getContext() != null && ExpressHelper.replaceWithBlank(exp, robj, obj)) {
                // When the expression engine returns the text unchanged, nothing was replaced, so
                // "" is returned.
                if (StringUtils.equals(exp, robj.argValue))
                    return "";
                return robj.argValue;
            }
        }
        return "";
    }

}
