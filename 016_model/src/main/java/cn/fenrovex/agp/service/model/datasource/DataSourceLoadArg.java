/*
 * Groups one or more DataSourceItemLoadArg entries with a URL and URL parameters into a single
 * load request. Every constructor chains to the no-argument one, so items is always a non-null
 * list that later constructors and addItem append to. checkBadChar and resolveParamerValue both
 * walk items in insertion order and delegate to each entry.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.utils.RefObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p> 文件描述: 数据加载参数。</p>
 */
public class DataSourceLoadArg implements IParamerValueResolver {

    final List<DataSourceItemLoadArg> items;

    String url;
    Map<String, Object> urlParams;

    /// 初始化 DataSourceLoadArg 类型实例。
    public DataSourceLoadArg() {
        items = new ArrayList<>();
    }

    /// <summary>
    /// 初始化 DataSourceLoadArg 类型实例。
    /// </summary>
    /// <param name="loadArgument">数据加载参数</param>
    /// <param name="url">跳转URL</param>
    public DataSourceLoadArg(final DataSourceItemLoadArg loadArgument, final String url) {
        this();
        this.items.add(loadArgument);
        this.url = url;
    }

    /// <summary>
    /// 初始化 DataSourceLoadArg 类型实例。
    /// </summary>
    /// <param name="loadArgument">数据加载参数</param>
    public DataSourceLoadArg(final DataSourceItemLoadArg loadArgument) {
        this();
        this.items.add(loadArgument);
    }

    /**
     * Under Java overload rules, a call with exactly one argument binds to the single-argument
     * constructor instead. A null array throws NullPointerException in the loop, while null
     * elements are added as they are.
     */
    public DataSourceLoadArg(final DataSourceItemLoadArg... loadArgument) {
        this();
        for (DataSourceItemLoadArg item : loadArgument) {
            this.items.add(item);
        }
    }

    public void addItem(final DataSourceItemLoadArg item) {
        this.items.add(item);
    }

    /// <summary>
    /// 验证参数值。
    /// </summary>
    public void checkBadChar() {
        // Entries must not be null here, since each one is dereferenced.
        for (final DataSourceItemLoadArg item : items) {
            item.checkBadChar();
        }
    }

    /// <summary>
    /// 解析参数值。
    /// </summary>
    /// <param name="paramerName">参数名称</param>
    @Override
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject<Object> value) {
        // The first entry that resolves the name wins, and later entries are not consulted; an
        // empty list returns false.
        for (final DataSourceItemLoadArg item : items) {
            if (item.resolveParamerValue(paramerName, paramerNameRange, value)) return true;
        }
        return false;
    }

    /// <summary>
    /// 数据项加载的参数
    /// </summary>
    public List<DataSourceItemLoadArg> getItems() {
        // Returns the list field itself, so changes made through it alter this request.
        return this.items;
    }

    /// <summary>
    /// 跳转的URL
    /// </summary>
    public String getUrl() {
        return this.url;
    }

    /// <summary>
    /// 额外的参数
    /// </summary>
    public Map<String, Object> getUrlParams() {
        return this.urlParams;
    }

    /// <summary>
    /// 跳转的URL
    /// </summary>
    public void setUrl(String value) {
        this.url = value;
    }

    /// <summary>
    /// 额外的参数
    /// </summary>
    public void setUrlParams(Map<String, Object> value) {
        this.urlParams = value;
    }
}
