/*
 * Bundles several DataSourceItemSaveArg entries into one save request, together with a policy
 * group name, a URL, URL parameters, three argument dictionaries and run-mode flags. items is
 * created in the constructor and has no setter, so entries are added through the list that
 * getItems returns. checkBadChar cascades to each entry, which in turn checks its load argument
 * and row maps. Parameter lookup consults only extArg.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p> 文件描述: 数据源数据保存参数类。</p>
 */
public class DataSourceSaveArg implements IParamerValueResolver {

    public DataSourceSaveArg() {
        items = new ArrayList<>();
    }

    /**
     * Final and filled only by callers through getItems. Entries must not be null when
     * checkBadChar runs, since each one is dereferenced.
     */
    final List<DataSourceItemSaveArg> items;

    String policyGroupName;
    String url;
    Map<String, Object> urlParams;
    MobileDictionary extArg;
    MobileDictionary verifyCallArg;
    MobileDictionary afterCallArg;
    /**
     * The primitive flags read false unless set.
     */
    boolean needResDataCached;
    boolean forceUpdate;
    boolean needAsyn;
    /**
     * Independent of the per-item ignoreSaveData flag; this class does not link the two.
     */
    boolean ignoreSaveData;

    @Override
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject<Object> value) {
        // Goes through getExtArg rather than the field, so a subclass that overrides the getter
        // changes the source. verifyCallArg, afterCallArg and the items' own extra arguments are
        // never searched here.
        if (IParamerValueResolver.getValue(getExtArg(), paramerName, paramerNameRange, value)) return true;
        return false;
    }

    public void checkBadChar() {
        // Entries are checked in list order, each through its own load argument and row lists.
        for (final DataSourceItemSaveArg item : this.items) {
            item.checkBadChar();
        }
    }

    /// 多个Update的数据集合
    public List<DataSourceItemSaveArg> getItems() {
        return this.items;
    }

    /// 处理策略组名称
    public String getPolicyGroupName() {
        return this.policyGroupName;
    }

    /// URL
    public String getUrl() {
        return this.url;
    }

    /// URL附带的参数
    public Map<String, Object> getUrlParams() {
        return this.urlParams;
    }

    /// 额外参数
    public MobileDictionary getExtArg() {
        return this.extArg;
    }

    /// 保存时更新的校验参数
    public MobileDictionary getVerifyCallArg() {
        return this.verifyCallArg;
    }

    /// 更新后处理复合策略所需要的参数
    public MobileDictionary getAfterCallArg() {
        return this.afterCallArg;
    }

    /// 是否需要缓存资源数据
    public boolean isNeedResDataCached() {
        return this.needResDataCached;
    }

    /// 是否强迫更新
    public boolean isForceUpdate() {
        return this.forceUpdate;
    }

    /// 是否异步执行
    public boolean isNeedAsyn() {
        return this.needAsyn;
    }

    /// 是否忽略数据更新
    public boolean isIgnoreSaveData() {
        return this.ignoreSaveData;
    }

    /// 处理策略组名称
    public void setPolicyGroupName(String value) {
        this.policyGroupName = value;
    }

    /// URL
    public void setUrl(String value) {
        this.url = value;
    }

    /// URL附带的参数
    public void setUrlParams(Map<String, Object> value) {
        this.urlParams = value;
    }

    /// 额外参数
    public void setExtArg(MobileDictionary value) {
        this.extArg = value;
    }

    /// 保存时更新的校验参数
    public void setVerifyCallArg(MobileDictionary value) {
        this.verifyCallArg = value;
    }

    /// 更新后处理复合策略所需要的参数
    public void setAfterCallArg(MobileDictionary value) {
        this.afterCallArg = value;
    }

    /// 是否需要缓存资源数据
    public void setNeedResDataCached(boolean value) {
        this.needResDataCached = value;
    }

    /// 是否强迫更新
    public void setForceUpdate(boolean value) {
        this.forceUpdate = value;
    }

    /// 是否异步执行
    public void setNeedAsyn(boolean value) {
        this.needAsyn = value;
    }

    /// 是否忽略数据更新
    public void setIgnoreSaveData(boolean value) {
        this.ignoreSaveData = value;
    }
}
