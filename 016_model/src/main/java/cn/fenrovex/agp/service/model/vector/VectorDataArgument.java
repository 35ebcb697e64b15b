/*
 * Carries the inputs of one vector data query on top of the QueryDataSourceArgument fields, and
 * answers parameter lookups from them. resolveParamerValue looks a plain parameter name up in
 * inputData first and then in shareData, so an input value hides a shared value with the same
 * name. containRes walks the configured item tree to tell whether a resource id is used anywhere
 * in it. The remaining members are fields that callers set and read back; only templates starts
 * non-null.
 */
package cn.fenrovex.agp.service.model.vector;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.datasource.QueryDataSourceArgument;

import java.util.HashMap;
import java.util.List;

public class VectorDataArgument extends QueryDataSourceArgument implements IParamerValueResolver {
    /**
     * Marked transient, so serializers that honour the modifier leave it out. It starts as an
     * empty map, so callers can add templates without checking for null.
     */
    private transient HashMap<String, SysUIVectorTemplate> templates = new HashMap<>();

    /**
     * Only a non-blank name given with no range is looked up. For example, with inputData {A:1}
     * and shareData {A:2, B:3}, A resolves to 1 and B to 3. An unknown C returns false and sets
     * the out value to null.
     */
    @Override
    public final boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject value) {
        if (!StringUtils.isBlank(paramerName) && (paramerNameRange == null || paramerNameRange.length == 0)) {
            // The order of these checks makes the call-specific inputData take priority over the
            // shared values.
            if (inputData != null && inputData.containsKey(paramerName)) {
                value.argValue = inputData.get(paramerName);
                return true;
            } else if (shareData != null && shareData.containsKey(paramerName)) {
                value.argValue = shareData.get(paramerName);
                return true;
            }
        } else {
            // A blank name, or a name that comes with a range, fails at once and clears the out
            // value first.
            value.argValue = null;
            return false;
        }
        // Reached when neither dictionary holds the name. The out value is cleared so the caller
        // does not keep whatever it held before the call.
        value.argValue = null;
        return false;
    }

    /**
     * Returns true as soon as any top-level config item, or any item nested under one, has this
     * resource id, compared ignoring case. A null id or null cfgItems gives false.
     */
    public final boolean containRes(String resId) {
        if (cfgItems != null && resId != null) {
            for (VectorDataItem cfgItem : cfgItems) {
                if (cfgItem.containRes(resId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parameter values supplied for this call; resolveParamerValue consults them before shareData.
     */
    private MobileDictionary inputData;
    /**
     * Fallback parameter values, used only when inputData lacks the name.
     */
    private MobileDictionary shareData;
    private String tplExpress;
    private String preDealerId;
    /**
     * Root list of the item tree that containRes searches.
     */
    private List<VectorDataItem> cfgItems;
    private List<VectorDataInstance> insts;
    private String partInsId;
    private String resInsId;
    private String resId;
    private HashMap<String, List<MobileDictionary>> fromDatas;

    public void setInputData(MobileDictionary inputData) {
        this.inputData = inputData;
    }

    public void setShareData(MobileDictionary shareData) {
        this.shareData = shareData;
    }

    public void setTplExpress(String tplExpress) {
        this.tplExpress = tplExpress;
    }

    public void setPreDealerId(String preDealerId) {
        this.preDealerId = preDealerId;
    }

    public void setCfgItems(List<VectorDataItem> cfgItems) {
        this.cfgItems = cfgItems;
    }

    public void setInsts(List<VectorDataInstance> insts) {
        this.insts = insts;
    }

    public void setPartInsId(String partInsId) {
        this.partInsId = partInsId;
    }

    public void setResInsId(String resInsId) {
        this.resInsId = resInsId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setFromDatas(HashMap<String, List<MobileDictionary>> fromDatas) {
        this.fromDatas = fromDatas;
    }

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    private String tplcode;

    public void setTplcode(String tplcode) {
        this.tplcode = tplcode;
    }

    public void setPboxid(String pboxid) {
        this.pboxid = pboxid;
    }

    public void setOnlyData(Boolean onlyData) {
        this.onlyData = onlyData;
    }

    public void setIsNewMode(Boolean isNewMode) {
        this.isNewMode = isNewMode;
    }

    /**
     * Replaces the whole map. Passing null here undoes the empty default, and getTemplates then
     * returns null.
     */
    public void setTemplates(HashMap<String, SysUIVectorTemplate> templates) {
        this.templates = templates;
    }

    private String pboxid;
    private Boolean onlyData;
    private Boolean isNewMode;

    public MobileDictionary getInputData() {
        return inputData;
    }

    public MobileDictionary getShareData() {
        return shareData;
    }

    public String getTplExpress() {
        return tplExpress;
    }

    public String getPreDealerId() {
        return preDealerId;
    }

    public List<VectorDataItem> getCfgItems() {
        return cfgItems;
    }

    public List<VectorDataInstance> getInsts() {
        return insts;
    }

    public String getPartInsId() {
        return partInsId;
    }

    public String getResInsId() {
        return resInsId;
    }

    public String getResId() {
        return resId;
    }

    public HashMap<String, List<MobileDictionary>> getFromDatas() {
        return fromDatas;
    }

    public String getName() {
        return name;
    }

    public String getTplcode() {
        return tplcode;
    }

    public String getPboxid() {
        return pboxid;
    }

    public Boolean getOnlyData() {
        return onlyData;
    }

    public Boolean getIsNewMode() {
        return isNewMode;
    }

    /**
     * Returns the field itself rather than a copy, so templates a caller adds are seen by every
     * later reader of this argument.
     */
    public HashMap<String, SysUIVectorTemplate> getTemplates() {
        return templates;
    }
}
