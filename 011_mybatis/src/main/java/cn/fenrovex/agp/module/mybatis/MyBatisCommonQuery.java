/*
 * Mapper that runs a full SQL statement taken from a parameter map and returns rows as maps.
 */
package cn.fenrovex.agp.module.mybatis;

import java.util.List;
import java.util.Map;

public interface MyBatisCommonQuery {
    List<Map> selectListByFullSql(Map parameters);
}
