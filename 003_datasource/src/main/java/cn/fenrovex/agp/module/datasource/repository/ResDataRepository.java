package cn.fenrovex.agp.module.datasource.repository;

import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemLoadArg;
import cn.fenrovex.agp.service.model.datasource.SelectResult;

/**
 * Entity data source queries: one selectEntity overload takes the resource dictionary explicitly,
 * the other only the load argument.
 */
public interface ResDataRepository {
    /**
     * 查询列表数据源
     * @param para 数据源加载参数
     */
    SelectResult selectEntity(DataSourceItemLoadArg para);

    /**
     * 查询列表数据源
     *
     * @param tableInfo 实体资源数据字典
     * @param para 数据源加载参数
     */
    SelectResult selectEntity(IResDataDict tableInfo, DataSourceItemLoadArg para);

    /**
     * 获取唯一关键字
     * @param keyName 主键字段名
     * @param tableName 表名
     * @return 返回唯一关键字
     */
    String getUniqueId(String keyName, String tableName);
}
