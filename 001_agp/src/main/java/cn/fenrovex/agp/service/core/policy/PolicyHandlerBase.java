/*
 * Abstract base that keeps a policy handler's injected state in fields and leaves handle to
 * subclasses. Setting the resource id also loads the matching resource dictionary. getParam reads
 * a policy argument's expression and either evaluates it or substitutes into it with
 * ExpressHelper, with the source and container as context. As an IParamerValueResolver it answers
 * parameter names from the source's properties plus two special names. getSql looks up SQL text by
 * id in a map read by reflection.
 */
package cn.fenrovex.agp.service.core.policy;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.ServiceInvokeContext;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.IPolicy;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public abstract class PolicyHandlerBase implements IPolicyHandler, IParamerValueResolver {

    private IPolicy policy;
    private IPolicyHandlerContainer container;
    private ServiceInvokeContext context;
    private Object source;
    private IResDataDict resDict;
    private String resId;
    /**
     * Package-private, and reached through the get/setCmdExecutorProvider pair.
     */
    IDB provider;

    public IDB getCmdExecutorProvider() {
        return provider;
    }

    public void setCmdExecutorProvider(IDB provider) {
        this.provider = provider;
    }


    public String getResId() {
        return resId;
    }

    /**
     * Also replaces resDict with the dictionary loaded for this id, so a later setResDict call is
     * needed to keep a custom dictionary.
     */
    public void setResId(String resId) {
        this.resId = resId;
        this.resDict = ResDataDict.getResDataDict(resId, true);
    }

    public IResDataDict getResDict() {
        return resDict;
    }

    public void setResDict(IResDataDict resDict) {
        this.resDict = resDict;
    }

    public void dispose() {

    }

    public boolean getNeedRegisterResult() {
        return false;
    }

    /**
     * Each call returns a new MobileDictionary, so handlers do not share argument state.
     */
    public Serializable createPolicyArgument() {
        return new MobileDictionary(true);
    }

    public abstract Object handle(Object argument) throws Exception;

    public boolean isNeedRegisterResult() {
        return false;
    }


    public IPolicy getPolicy() {
        return policy;
    }


    public void setPolicy(IPolicy policy) {
        this.policy = policy;
    }


    public IPolicyHandlerContainer getContainer() {
        return container;
    }


    public void setContainer(IPolicyHandlerContainer container) {
        this.container = container;
    }

    public ServiceInvokeContext getContext() {
        return context;
    }


    public void setContext(ServiceInvokeContext invokeContext) {
        this.context = invokeContext;
    }


    public Object getSource() {
        return source;
    }


    public void setSource(Object target) {
        this.source = target;
    }

    /**
     * A raw value with no expression type (0 or below) is returned as it is. With calc it is
     * evaluated, and a failure throws AppException carrying the expression text. Without calc it
     * is substituted, and the replaced text is returned, or the raw text if nothing was replaced.
     * The cast to T is unchecked, so a wrong target type fails where the caller uses the result.
     */
    public <T> T getParam(String name, boolean calc) throws Exception {
        String paraString = getParam(name);
        if (paraString == null)
            return null;
        int exptype = ExpressHelper.getExpressType(paraString, null);
        if (exptype > 0) {
            if (calc) {
                RefObject<Object> valueRef = new RefObject<Object>(null);
                boolean failed = !ExpressHelper.calculateExpress(paraString, valueRef, new Object[]{getSource(), this.getContainer()});
                Object objValue = valueRef.argValue;
                if (failed) {
                    throw new AppException(paraString);
                }
                return (T) objValue;
            } else {
                RefObject<String> replacedRef = new RefObject<String>(null);
                boolean replaced = ExpressHelper.replace(paraString, replacedRef, new Object[]{getSource(), this.getContainer()});
                String objValue = replacedRef.argValue;
                if (replaced) {
                    return (T) objValue;
                } else {
                    return (T) paraString;
                }
            }
        } else {
            return (T) paraString;
        }
    }

    protected String getParam(String name) {
        // Returns null when there is no policy or it has no arguments.
        if (getPolicy() == null || getPolicy().getArgument() == null || getPolicy().getArgument().size() == 0)
            return null;
        List<IColumnInfo> arguments = getPolicy().getArgument();
        for (IColumnInfo argument : arguments) {
            // Column names match ignoring case, and the first match wins.
            if (argument.getColumnName().equalsIgnoreCase(name)) {
                return argument.getColumnExpress();
            }
        }
        return null;
    }

    /**
     * value is cleared first, so every false return leaves it null. Names with a range are
     * declined. A property of source under the upper-cased name is tried first; then the two
     * special names give the resource id or the source's key-column value.
     */
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject value) {
        value.argValue = null;
        if (paramerNameRange != null && paramerNameRange.length != 0)
            return false;
        if (this.source == null)
            return false;
        if (paramerName == null)
            return false;
        try {
            if (PropertyValueHelper.getPropertyObject(this.source, paramerName.toUpperCase(), true, value))
                return true;
            // The switch is case-sensitive, so both the mixed-case and the upper-case spellings
            // are listed.
            switch (paramerName) {
                case "PAM_SelectedResIDS":
                case "PAM_SELECTEDRESIDS":
                    value.argValue = this.getResId();
                    return true;
                case "PAM_SelectedIDS":
                case "PAM_SELECTEDIDS":
                    // The selected-ids lookup needs a resource dictionary with a key column,
                    // because that column names the source property to read.
                    if (this.getResDict() == null || StringUtils.isBlank(this.getResDict().getKeyColumnName()))
                        return false;
                    if (PropertyValueHelper.getPropertyObject(this.source, this.resDict.getKeyColumnName(), true, value))
                        return true;
                    return false;
                default:
                    return false;
            }
        } catch (Exception e) {
            // An exception is printed and reported as an unresolved parameter (false), not passed
            // on.
            e.printStackTrace();
        }
        return false;
    }

    protected String getSql(String sqlId) {
        // The class name comes from the pkName setting, with default "cn.app", giving
        // "cn.app.cons.BussCons", whose static SYSSQLS map holds SQL text by id.
        String pkName = ConfigManager.getPropertyValue("pkName", "cn.app");
        String clazzName = pkName + ".cons.BussCons";
        Map<?, ?> map = (Map<?, ?>) ReflectUtils.getFieldValue(clazzName, "SYSSQLS", Map.class);
        return Convert.toString(map.get(sqlId));
    }
}
