/*
 * Bundles a gauge request: a config id, two parameter dictionaries, the loaded gauge definition
 * and its data-source URL. As an IParamerValueResolver it answers named-parameter lookups. It
 * checks the main input dictionary first and the shared one second, so a name present in both
 * resolves to the input value. The value is handed back through the RefObject, and the boolean
 * result only reports whether the name was found.
 */
package cn.fenrovex.agp.service.model.gauge;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

/**
 * API请求实体类
 */
public class GaugeRequest extends PropertyEntity implements IParamerValueResolver {

    /**
     * 版本对象, 可忽略
     */
    private static final long serialVersionUID = 1L;
    /**
     * sysuigauge表部件单元UI配置id
     */
    private String sqlId;
    /**
     * 主输入参数字典集合
     */
    private MobileDictionary inputArgument;
    /**
     * 输入参数字典集合
     */
    private MobileDictionary sharedArgument;
    /**
     * 图形表实体
     */
    SysUIGauge uiGauge;
    /**
     * 图形表对应的数据源的URL
     */
    String dsurl;

    /**
     * Reads "partInsId" from the main input dictionary only. It returns null when the dictionary
     * or the entry is missing, and otherwise the entry's toString(), so a numeric id of 42 comes
     * back as "42".
     */
    public String getPartInsid() {
        Object v = inputArgument == null ? null : inputArgument.get("partInsId");
        return v == null ? null : v.toString();
    }

    @Override
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject value) {
        if (!StringUtils.isEmpty(paramerName)) {
            if (inputArgument != null && inputArgument.containsKey(paramerName)) {
                value.argValue = inputArgument.get(paramerName);
                return true;
            }
            if (sharedArgument != null && sharedArgument.containsKey(paramerName)) {
                value.argValue = sharedArgument.get(paramerName);
                return true;
            }
        }
        // This line is reached for an empty name or for a name found in neither dictionary.
        // argValue is cleared so the caller never reads a value left in the RefObject from an
        // earlier lookup.
        value.argValue = null;
        return false;
    }

    public String getSqlId() {
        return sqlId;
    }

    public MobileDictionary getInputArgument() {
        return inputArgument;
    }

    public MobileDictionary getSharedArgument() {
        return sharedArgument;
    }

    public SysUIGauge getUiGauge() {
        return uiGauge;
    }

    public String getDsurl() {
        return dsurl;
    }

    public void setSqlId(String sqlId) {
        this.sqlId = sqlId;
    }

    public void setInputArgument(MobileDictionary inputArgument) {
        this.inputArgument = inputArgument;
    }

    public void setSharedArgument(MobileDictionary sharedArgument) {
        this.sharedArgument = sharedArgument;
    }

    public void setUiGauge(SysUIGauge uiGauge) {
        this.uiGauge = uiGauge;
    }

    public void setDsurl(String dsurl) {
        this.dsurl = dsurl;
    }
}
