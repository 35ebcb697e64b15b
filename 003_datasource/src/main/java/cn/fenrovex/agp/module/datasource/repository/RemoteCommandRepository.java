/*
 * Contract for running stored SQL commands by id, resolving chart city names to map geometry,
 * looking up map cities by id or parent id, and dropping cached map data.
 */
package cn.fenrovex.agp.module.datasource.repository;

import cn.fenrovex.agp.service.model.datasource.RemoteCommandArgument;
import cn.fenrovex.agp.service.model.datasource.RemoteCommandResult;
import cn.fenrovex.agp.service.model.map.SysMapCity;

import java.util.List;
import java.util.Map;

public interface RemoteCommandRepository {
    RemoteCommandResult executeSqlCmd(RemoteCommandArgument para);

    List<Map> FetchChartPathData(RemoteCommandArgument para);

    List<SysMapCity> getAllMapCities();

    List<SysMapCity> getCitiesByPid(String pid);

    SysMapCity getCityById(String id);

    void clearCache();

}
