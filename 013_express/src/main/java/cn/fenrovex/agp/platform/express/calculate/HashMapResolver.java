/*
 * Resolves a name against a Map. Each entry of nameRanges steps into a nested map, then name is
 * looked up in the innermost map. A non-empty prefix or prefixRange, a missing key, or a step that
 * is not a Map yields Constants.getIllegal(), which ExpressCalculateContext.resolve treats as
 * unanswered.
 */
package cn.fenrovex.agp.platform.express.calculate;

import cn.fenrovex.agp.platform.core.paramer.ExpressParameterResolver;
import cn.fenrovex.agp.platform.express.Utils.Constants;
import cn.fenrovex.agp.platform.express.Utils.StringUtils;

import java.util.Map;

public class HashMapResolver  implements ExpressParameterResolver
{

    public HashMapResolver(Map map)
    {
        this.map = map;
    }

    Map map;
    public Object resolve (String prefix, String[] prefixRange, String name, String[] nameRanges, String nameFunc)
    {
        if (map == null || StringUtils.isEmptyOrBlank(name)||!StringUtils.isEmptyOrBlank(prefix)||(prefixRange != null && prefixRange.length > 0)) return Constants.getIllegal();
        Map m = map;
        if (nameRanges != null && nameRanges.length > 0)
        {
            // For example, nameRanges ["a","b"] with name "c" returns
            // map.get("a").get("b").get("c").
            for (String n :nameRanges)
            {
                if (!m.containsKey(n)) return Constants.getIllegal();
                Object o = m.get(n);
                if (!(o instanceof  Map)) return Constants.getIllegal();
                m = (Map)o;
            }
        }
        if (m==null||!m.containsKey(name)) return Constants.getIllegal();
        // A present key whose value is null returns null, not illegal.
        return m.get(name);
    }
}
