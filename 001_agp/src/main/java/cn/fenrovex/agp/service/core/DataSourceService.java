/*
 * Declares the data-source service contract: loading and saving data sources and entities, entity
 * update and delete through an operator provider, resource code and unique id generation, merging
 * and grouping of results, a result cache, map city lookups and KML import. Callers get the
 * implementation through instance(), which asks ContextManager for one registered bean.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.repository.core.IOperatorProvider;
import cn.fenrovex.agp.repository.core.OperatorArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceLoadArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceSaveArg;
import cn.fenrovex.agp.service.model.datasource.DeleteResArgument;
import cn.fenrovex.agp.service.model.datasource.FetchEntityModeArgument;
import cn.fenrovex.agp.service.model.datasource.FetchResCodeResult;
import cn.fenrovex.agp.service.model.datasource.GetUserRangeArgument;
import cn.fenrovex.agp.service.model.datasource.IDataSourceItemLoadArg;
import cn.fenrovex.agp.service.model.datasource.RemoteCommandArgument;
import cn.fenrovex.agp.service.model.datasource.RemoteCommandResult;
import cn.fenrovex.agp.service.model.datasource.SelectListResult;
import cn.fenrovex.agp.service.model.datasource.SelectResult;
import cn.fenrovex.agp.service.model.datasource.SysUserRange;
import cn.fenrovex.agp.service.model.datasource.UpdateResArgument;
import cn.fenrovex.agp.service.model.datatemplate.ImportKmlArgument;
import cn.fenrovex.agp.service.model.map.SysMapCity;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DataSourceService {
    /**
     * Resolves through ContextManager.findOne on each call; the result is not held here.
     */
    static DataSourceService instance() {
        return ContextManager.findOne(DataSourceService.class);
    }
    SelectListResult selectDataSource(DataSourceLoadArg loadArg);
    SelectListResult selectEntity(DataSourceLoadArg loadArg);
    SelectListResult saveDataSource(DataSourceSaveArg saveArg);
    SelectListResult saveEntity(DataSourceSaveArg saveArg);
    void deleteEntity(IOperatorProvider provider, String resId, Object keyValues);
    void updateEntity(IOperatorProvider provider, String resId, Object entity, Set<String> ignoreFields, boolean recursive);
    /**
     * Same as the overload above, plus the exeLogic flag.
     */
    void updateEntity(IOperatorProvider provider, String resId, Object entity, Set<String> ignoreFields, boolean recursive, boolean exeLogic);
    SysUserRange getUserRange(GetUserRangeArgument rangeArg);
    String fetchResCode(DataSourceSaveArg saveArg);
    FetchResCodeResult checkResCode(DataSourceSaveArg saveArg);
    RemoteCommandResult executeSqlCmd(RemoteCommandArgument cmdArg);
    MobileString fetchUniqueId(FetchEntityModeArgument modeArg);
    /**
     * Two overloads share this name. This one works from a load argument and a select result with
     * a list of entity items, while the one below copies onto a single target object.
     */
    void mergeResultPreValue(IDataSourceItemLoadArg loadArg, SelectResult result, List entityItems, boolean isConstraint);
    /**
     * Copies the properties of preObj that target lacks onto target.
     */
    void mergeResultPreValue(Object target, Object preObj, boolean needOld);
    void groupResult(String keyFieldId, List dataList, List newDataItems);
    /**
     * Cache entries are addressed by the pair of resource id and condition map. getCacheResult
     * takes that same pair back, along with the class the value is expected as.
     */
    void addCacheResult(String resId, Map condition, Object value, Integer period);
    <T> T getCacheResult(String resId, Map condition, Class<T> tClass);
    IOperatorProvider createOperatorProvider();
    Object createEntityCode(OperatorArg arg);
    Object createIncrease(OperatorArg arg);
    DBService.ISqlBuilder createSqlBuilder();
    List<Map> FetchChartPathData(RemoteCommandArgument cmdArg);
    List<SysMapCity> getAllMapCities();
    BaseViewService getBaseViewService(String serviceType, String viewId);
    void clearCache();
    boolean importKml(String parent, ImportKmlArgument importKmlArgument);
    Map<String, String> selectResName(FetchEntityModeArgument argument);
    Map<String, String> selectResKey(FetchEntityModeArgument argument);
    String loadMapCity(String pAreaCode);
    Object DeleteRes(DeleteResArgument argument);
    Object UpdateRes(UpdateResArgument argument);

    /**
     * Single-method callback that takes a name and a parameter map.
     */
    interface InitPageHandle {
        void init(String name, Map<String, Object> param);
    }
}
