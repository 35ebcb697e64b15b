/*
 * Carries one data source's save request: row maps to add, update and delete, together with flags,
 * a reload argument and an extra-argument dictionary. checkBadChar first checks the optional load
 * argument. It then walks every row of the update, add and delete lists and passes each string
 * cell to WebHelper.checkBadHtmlChar, except cells whose field is listed for the resource in
 * allowXmlTagFields and cells whose key ends with _OLD. resolveParamerValue looks up parameters
 * only in extArgument. The remaining members are plain accessors.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.CaseMap;
import cn.fenrovex.agp.platform.utils.RefObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * <p> 文件描述: 单个数据源数据保存参数类。</p>
 */
public class DataSourceItemSaveArg implements IParamerValueResolver {

    String dataSourceId;
    String sourceName;
    String resId;
    /**
     * Boxed, so unlike the primitive flags below it stays null when never set.
     */
    Boolean canAdd;
    List<Map> addItems;
    List<Map> updateItems;
    List<Map> deleteItems;
    MobileDictionary extArgument;
    /**
     * The primitive flags read false until a setter changes them.
     */
    boolean needReloadData;
    boolean validate;
    DataSourceItemLoadArg loadArgument;
    String url;
    String relateDocIds;
    boolean ignoreSaveData;

    @Override
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject<Object> refObject) {
        // Returns exactly what IParamerValueResolver.getValue reports for extArgument; the row
        // lists and the load argument are not searched.
        if (IParamerValueResolver.getValue(extArgument, paramerName, paramerNameRange, refObject)) return true;
        return false;
    }

    public void checkBadChar() {
        if (loadArgument != null) {
            loadArgument.checkBadChar();
        }
        // The allow list is looked up once per call by resId and shared by all three row lists. A
        // resource with no entry yields null, and then every string cell is checked.
        List<String> allowFields = allowXmlTagFields.get(resId);
        // A null list is skipped, so a request that holds only deletes is checked on its delete
        // rows alone.
        if (updateItems != null) {
            updateItems.forEach(x -> {
                checkDataBadChar(x, allowFields);
            });
        }
        if (addItems != null) {
            addItems.forEach(x -> {
                checkDataBadChar(x, allowFields);
            });
        }
        if (deleteItems != null) {
            deleteItems.forEach(x -> {
                checkDataBadChar(x, allowFields);
            });
        }
    }

    private void checkDataBadChar(Map data, List<String> allowFields) {
        for (Object key : data.keySet()) {
            String k = key == null ? "" : key.toString();
            Object val = data.get(key);
            // A cell is checked only when its value is a String, its uppercased key is not in
            // allowFields, and its key does not end with the case-sensitive suffix _OLD. Example
            // with resId SYS_ROLE: key powerStr uppercases to POWERSTR and is skipped, key
            // NAME_OLD is skipped, key name_old is checked, and an Integer value is never checked.
            // A null key is treated as the empty string.
            if (val instanceof String && (allowFields == null || !allowFields.contains(k.toUpperCase())) && !k.endsWith("_OLD")) {
                WebHelper.checkBadHtmlChar((String) val);
            }
        }
    }

    /// 允许包含标签的字段，不做检查，Map表示的是 Key=> 资源ID Value=>字段列表
    private static final Map<String, List<String>> allowXmlTagFields = new CaseMap();

    static {
        // SYS_ROLE is the only entry, and its POWERSTR field may hold markup. Field names must be
        // written in uppercase, because checkDataBadChar uppercases the key before the List
        // contains test.
        allowXmlTagFields.put("SYS_ROLE", Arrays.asList("POWERSTR"));
    }

    /// 数据源ID
    public String getDataSourceId() {
        return this.dataSourceId;
    }

    /// 数据源名称
    public String getSourceName() {
        return this.sourceName;
    }

    /// 资源ID
    public String getResId() {
        return this.resId;
    }

    /// 允许插入操作
    public Boolean getCanAdd() {
        return this.canAdd;
    }

    /// 保存项对应的要新增的行集合
    public List<Map> getAddItems() {
        return this.addItems;
    }

    /// 保存项对应的要更新的行集合
    public List<Map> getUpdateItems() {
        return this.updateItems;
    }

    /// 保存项对应的要删除的行集合
    public List<Map> getDeleteItems() {
        return this.deleteItems;
    }

    /// <summary>
    /// 额外的参数
    /// </summary>
    public MobileDictionary getExtArgument() {
        return this.extArgument;
    }

    /// 运行后是否重新加载数据源
    public boolean isNeedReloadData() {
        return this.needReloadData;
    }

    /// 在Update的时候运行校验
    public boolean isValidate() {
        return this.validate;
    }

    /// 执行刷新数据的加载条件
    public DataSourceItemLoadArg getLoadArgument() {
        return this.loadArgument;
    }

    /// 更新对应的URL地址
    public String getUrl() {
        return this.url;
    }

    ///关联单据ID
    public String getRelateDocIds() {
        return this.relateDocIds;
    }

    /// 是否忽略更新数据
    public boolean isIgnoreSaveData() {
        return this.ignoreSaveData;
    }

    public void setDataSourceId(String value) {
        this.dataSourceId = value;
    }

    public void setSourceName(String value) {
        this.sourceName = value;
    }

    public void setResId(String value) {
        this.resId = value;
    }

    public void setCanAdd(Boolean value) {
        this.canAdd = value;
    }

    public void setAddItems(List<Map> value) {
        this.addItems = value;
    }

    public void setUpdateItems(List<Map> value) {
        this.updateItems = value;
    }

    public void setDeleteItems(List<Map> value) {
        this.deleteItems = value;
    }

    public void setExtArgument(MobileDictionary value) {
        this.extArgument = value;
    }

    public void setNeedReloadData(boolean value) {
        this.needReloadData = value;
    }

    public void setValidate(boolean value) {
        this.validate = value;
    }

    public void setLoadArgument(DataSourceItemLoadArg value) {
        this.loadArgument = value;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public void setRelateDocIds(String value) {
        this.relateDocIds = value;
    }

    public void setIgnoreSaveData(boolean value) {
        this.ignoreSaveData = value;
    }
}
