/*
 * Resolves variable references for value calculation. A U prefix reads from the current
 * authenticated user's extension dictionary, and a G prefix reads a configuration property.
 * Anything else goes to an optional default resolver, falling back to the base context. The user
 * lookup walks nested keys through PropertyValueHelper and reuses one RefObject as its
 * out-parameter.
 */
package cn.fenrovex.agp.platform.express.calculate;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.core.paramer.ExpressParameterResolver;
import cn.fenrovex.agp.platform.express.Utils.StringUtils;
import cn.fenrovex.agp.platform.utils.RefObject;

import java.util.HashMap;
import java.util.regex.Pattern;

public class ValueCalculateContext extends ExpressCalculateContext {

    public HashMap<String, Pattern> mapPattern = new HashMap<>();

    /**
     * Optional; when null, other names are resolved by the base class.
     */
    ExpressParameterResolver defaultResolver;

    public ExpressParameterResolver getDefaultResolver() {
        return defaultResolver;
    }

    public void setDefaultResolver(ExpressParameterResolver defaultResolver) {
        this.defaultResolver = defaultResolver;
    }

    public ValueCalculateContext() {
    }
    public  ValueCalculateContext(ExpressParameterResolver defaultResolver)
    {
        this.defaultResolver = defaultResolver;
    }
    /**
     * Out-parameter shared by every lookup of this context; it is read right after each successful
     * getValue call.
     */
    RefObject refObject = new RefObject();
    /**
     * Starting from the user's ext dictionary, each nameRanges entry is a key into the previous
     * value, and name is then looked up in the last one. For nameRanges {"a","b"} and name "c" the
     * result is ext.a.b.c. A null segment, a failed lookup or no authenticated user gives null.
     */
    protected Object getUserProperty(String name, String[] nameRanges) {
        IUser user = AppContext.getCurrentUser();
        if (user != null && user.isAuthenticated()) {
            MobileDictionary dict = user.getExtArgument();
            Object currentValue = dict;
            if (nameRanges != null && nameRanges.length > 0) {
                int len = nameRanges.length;
                for (int i = 0; i < len; i++) {
                    if (nameRanges[i] == null) {
                        return null;
                    }
                    String key = nameRanges[i].toString();
                    if (!PropertyValueHelper.getValue(currentValue, key ,refObject)) {
                        return null;
                    }
                    currentValue = refObject.getArgValue();
                }
            }
            refObject.setArgValue(null);
            if (!PropertyValueHelper.getValue(currentValue, name, refObject)) {
                return null;
            }
            return refObject.getArgValue();
        }
        return null;
    }
    @Override
    protected Object onResolve(String prefix, String[] prefixRange, String name, String[] nameRanges, String nameFunc) {
        if (!StringUtils.isEmptyOrBlank(prefix)) {
            // U and G match ignoring case, and a null result from either is returned as is, so
            // these prefixes never reach the default resolver.
            if ("U".equalsIgnoreCase(prefix)) {
                return getUserProperty(name, nameRanges);
            } else if ("G".equalsIgnoreCase(prefix)) {
                return ConfigManager.getProperty(name);
            }
        }
        if (defaultResolver != null)
        {
            return defaultResolver.resolve(prefix,prefixRange,name,nameRanges,nameFunc);
        }
        return super.onResolve(prefix,prefixRange,name,nameRanges,nameFunc);
    }
}
