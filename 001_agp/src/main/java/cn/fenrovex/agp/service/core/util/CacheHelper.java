/*
 * Keeps resource records in a cache region named by the current app id, can mirror writes to the
 * database, and reads records back with index lookup, filtering and ordering. redisSet sets field
 * values on an entity and then writes it through saveToRedis. Without syndb the cache write runs
 * at once; with syndb it runs on a pool after the database save. saveToRedis stores the record
 * JSON under a primary key, plus index entries that point to that key. loadFromRedis uses those
 * index entries to narrow its search; loadFromDb queries the database and refills the cache.
 * fetchFromCache and clearCache put a keyed cache in front of a loader function.
 */
package cn.fenrovex.agp.service.core.util;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.cache.ICacheKey;
import cn.fenrovex.agp.platform.core.cache.ICacheManager;
import cn.fenrovex.agp.platform.core.cache.IRegionCache;
import cn.fenrovex.agp.platform.core.data.BeanHelper;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.transaction.DataSourceTransactionScope;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.paramer.ExpressHelper;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.ExecutorServiceHelper;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.CacheService;
import cn.fenrovex.agp.service.core.DataSourceService;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemSaveArg;
import cn.fenrovex.agp.service.model.datasource.DataSourceSaveArg;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;

import com.alibaba.fastjson.JSON;
import com.greenpineyu.fel.Fel;
import com.greenpineyu.fel.FelEngine;
import com.greenpineyu.fel.context.FelContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

import org.springframework.cache.Cache;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

public class CacheHelper {

  /**
   * Writes one field without database sync; when field is null no property is set and data is only
   * re-cached.
   */
  public static void redisSet(Object resid, Object data, Object field, Object val) {
    CacheHelper.redisSet(resid, data, field, val, false);
  }

  /**
   * Wraps field and val into a one-entry map, or passes null fields when field is null, exactly
   * like the Object overload below.
   */
  public static void redisSet(
      Object resid, Object data, Object field, int val, boolean syndb) {
    CacheHelper.redisSet(
        resid, data, field == null ? null : CollectionUtil.defaultMap(field, val), syndb);
  }

  public static void redisSet(
      Object resid, Object data, Object field, Object val, boolean syndb) {
    CacheHelper.redisSet(
        resid, data, field == null ? null : CollectionUtil.defaultMap(field, val), syndb);
  }

  /**
   * Pool that runs the deferred cache write on the syndb path of redisSet.
   */
  static ExecutorService executorService = ExecutorServiceHelper.newCachedThreadPool("redis");

  /**
   * A list is handled element by element with the same fields map, so each element gets the same
   * values, its own cache write and, under syndb, its own transaction.
   */
  public static void redisSet(Object resid, Object data, Map fields, boolean syndb) {
    if (data instanceof List) {
      for (Object d : (List) data) {
        CacheHelper.redisSet(resid, d, fields, syndb);
      }
      return;
    }
    boolean isHasTimeout = false;
    Integer timeOut = null;
    // A key equal to "timeout" in any letter case is not set on the entity; its value becomes the
    // cache expiry, and under syndb it turns the database operation into a delete. Example:
    // {status:1, TIMEOUT:60} sets status=1 and caches with timeOut 60.
    if (fields != null) {
      for (Object field : fields.keySet()) {
        if (field.toString().equalsIgnoreCase("timeout")) {
          isHasTimeout = true;
          timeOut = Convert.toInteger(fields.get(field));
          continue;
        }
        PropertyValueHelper.setValue(data, field.toString(), fields.get(field));
      }
    }
    // dict may be null for an unknown resource; saveToRedis then builds the key by expanding resid
    // against data.
    IResDataDict dict = ResDataDict.getResDataDict(resid.toString());
    // The caller's context is captured so the runnable can reinstate it on a pool thread before
    // reading the app id used as the cache region.
    AppContext context = AppContext.Current();
    Integer finalTimeOut = timeOut;

    Runnable runnable =
        new Runnable() {
          @Override
          public void run() {
            AppContext.setCurrent(context);
            CacheService cache = CacheService.instance();
            CacheHelper.saveToRedis(cache, resid, dict, data, AppContext.getCurrentAppId(), finalTimeOut);
          }
        };

    if (syndb) {
      Assert.notNull(dict, "无法同步到db.未知资源" + resid);
      // The entity is added, or deleted when a timeout was given. The cache write is then
      // registered to run on the pool after a successful commit, or submitted at once when
      // registration returns false. Exceptions inside the scope are rethrown as AppException.
      try (DataSourceTransactionScope scope = new DataSourceTransactionScope()) {
        List<Map> dataList = new ArrayList<>();
        dataList.add(BeanHelper.entityToMap(data));
        if (isHasTimeout) {
          CacheHelper.doOpDatabase(dataList, resid.toString(), "del");
        } else {
          CacheHelper.doOpDatabase(dataList, resid.toString(), "add");
        }
        if(!DataSourceTransactionScope.registerSucceedSynchronization(o-> executorService.execute(runnable), null)) {
          executorService.execute(runnable);
        }
        scope.commit();
      } catch (Exception e) {
        throw new AppException(e);
      }
    } else {
      // Without syndb the cache write runs synchronously on the calling thread.
      runnable.run();
    }
  }

  /**
   * op "add" fills add items and "del" fills delete items; any other op saves an argument with
   * neither set.
   */
  private static void doOpDatabase(List<Map> dataList, String resid, String op) {
    DataSourceItemSaveArg dataSourceItemSaveArg = new DataSourceItemSaveArg();
    dataSourceItemSaveArg.setSourceName(resid);
    if ("add".equals(op)) {
      dataSourceItemSaveArg.setAddItems(dataList);
    } else if ("del".equals(op)) {
      dataSourceItemSaveArg.setDeleteItems(dataList);
    }
    DataSourceSaveArg dataSourceSaveArg = new DataSourceSaveArg();
    dataSourceSaveArg.getItems().add(dataSourceItemSaveArg);
    DataSourceService dataSourceService = DataSourceService.instance();
    dataSourceService.saveEntity(dataSourceSaveArg);
  }

  public static Object redisGet(Object resid, String filters, String orderby, Object data, Class clazz) {
    return CacheHelper.redisGet(resid, filters, orderby, data, clazz, false);
  }

  /**
   * Reads the cache first and queries the database only when syndb is true and the cache gave
   * nothing; a null database result keeps the cache result. A String clazz returns the list as
   * JSON, any other clazz clones it into that class, and a null clazz returns the raw list.
   */
  public static Object redisGet(Object resid, String filters, String orderby, Object data, Class clazz, boolean syndb) {
    CacheService cache = CacheService.instance();
    List<Object> results = CacheHelper.loadFromRedis(cache, resid, filters, orderby, data);
    if (syndb && CollectionUtils.isEmpty(results)) {
      List<Object> dbResults = CacheHelper.loadFromDb(resid, filters, data, orderby);
      if (dbResults != null) {
        results = dbResults;
      }
    }
    if (clazz != null) {
      if (String.class.isAssignableFrom(clazz)) {
        return SerializeFactory.toJson(results);
      }
      return SerializeFactory.clone(results, clazz);
    }
    return results;
  }

  private static FelEngine _engine;

  /**
   * One Fel engine, created on first use, serves all filter evaluations.
   */
  private static FelEngine getFelEngine() {
    if (_engine == null) {
      _engine = Fel.newEngine();
    }
    return _engine;
  }

  /**
   * Region choice: with no filters the whole appId.resid region is read. With a known resource an
   * index narrows the region. With an unknown resource, resid is a template expanded with data and
   * no filter is applied.
   */
  public static List<Object> loadFromRedis(
      CacheService cache, Object resid, String filters, String orderby, Object data) {
    List<Object> strs = null;
    boolean needFilter = false;
    if (StringUtils.isEmpty(filters)) {
      String region = String.format("%s.%s", AppContext.getCurrentAppId(), resid);
      strs = cache.findByRegion(region);
    } else {
      String appId = AppContext.getCurrentAppId();
      IResDataDict res = ResDataDict.getResDataDict(resid.toString(), true);
      if (res != null) {
        String resIndexStr = CacheHelper.getResIndex(res);
        Set<String> resIndexs =
            CollectionUtil.toSet(StringUtils.split(resIndexStr, new String[] {";", ","}, true));
        // The primary key column joins the configured indexes, so a filter on the key alone can
        // address a single record.
        resIndexs.add(res.getKeyColumnName());
        String key = "";
        String resIndex = null;
        Map<String, Object> m = CacheHelper.toDataByFilter(filters, data);
        // Picks the index whose key, built from the filter values, is longest. In search mode
        // toIndexKey stops at the first missing field. Example: index a.b with a=1 gives "1"; with
        // a=1 and b=2 it gives "1.2"; with a missing it gives "" and is never chosen.
        for (String t : resIndexs) {
          String indexKey = CacheHelper.toIndexKey(t, m, true);
          if (indexKey != null && indexKey.length() > key.length()) {
            key = indexKey;
            resIndex = t;
          }
        }

        // No match reads the whole resource; the key column reads appId.resid.key; any other index
        // reads appId.resid_index.key, matching how saveToRedis names index entries.
        String region =
            StringUtils.isEmpty(resIndex)
                ? String.format("%s.%s", AppContext.getCurrentAppId(), resid)
                : resIndex.equalsIgnoreCase(res.getKeyColumnName())
                    ? String.format("%s.%s.%s", appId, resid, key)
                    : String.format("%s.%s.%s", appId, resid + "_index", key);
        boolean useIndex =
            !StringUtils.isEmpty(resIndex) && !resIndex.equalsIgnoreCase(res.getKeyColumnName());
        strs = cache.findByRegion(region);
        // Index entries hold the record's cache key, so each one is looked up again under appId to
        // get the record JSON.
        if (useIndex) {
          List<Object> resolved = new ArrayList<>();
          for (Object k : strs) {
            Object t = cache.get(k.toString(), appId);
            resolved.add(t);
          }
          strs = resolved;
        }
        // The filter must still run when no index matched, or when the chosen index fields do not
        // cover every filter parameter. Example: index a.b with parameters {a, c} still filters.
        needFilter =
            StringUtils.isEmpty(resIndex)
                || !CollectionUtil.toSet(resIndex.split("\\.")).containsAll(m.keySet());
      } else {
        String keyPrefix = ExpressHelper.replaceCommand(data, resid.toString());
        String region = String.format("%s.%s", AppContext.getCurrentAppId(), keyPrefix);
        strs = cache.findByRegion(region);
      }
    }

    List<Object> objs = new ArrayList<>();
    strs.forEach((s) -> objs.add(SerializeFactory.parseJson(s.toString())));

    List<Object> results = objs;
    // 数据根据filter过滤
    if (needFilter) {
      // Converts the SQL-like filter to Fel: a lone = (not part of <=, >=, != or ==) becomes ==,
      // and lowercase " and "/" or " become &&/||. Example: "loc=1 and t>=2" becomes "loc==1 &&
      // t>=2".
      results = new ArrayList<Object>();
      // f.loc=@loc and t=1
      String filterStr = CacheHelper.replaceParams(filters, data);

      // 数据过滤器
      String fliter = filterStr.replaceAll("(?<![<>!=])=(?!=)", "==");
      fliter = fliter.replace(" and ", " && ");
      fliter = fliter.replace(" or ", " || ");

      for (Object o : objs) {
        // Each record is evaluated over its property map; it is kept only when the result converts
        // to true.
        FelContext ctx = new ExpressHelper.CaseMapContext(BeanHelper.entityToMap(o));
        if (Convert.toBoolean(CacheHelper.getFelEngine().eval(fliter, ctx))) {
          results.add(o);
        }
      }
    }

    // 根据orderby排序
    String orderbyStr = CacheHelper.replaceParams(orderby, data);
    // The expanded orderby is used as one property path read from each record; empty results or an
    // empty orderby skip sorting.
    if (!results.isEmpty() && !StringUtils.isEmpty(orderbyStr)) {
      results = CollectionUtil.orderBy(results, t1 -> PropertyValueHelper.getValue(t1, orderbyStr));
    }
    return results;
  }

  /**
   * Adds the expanded filter and orderby as text to a SELECT on the dictionary's storage table and
   * runs it on the "Default" database. Each row is cached under the current app id. The rows come
   * back as a list via a JSON round trip, or null when there are none.
   */
  public static List<Object> loadFromDb(Object resid, String filters, Object data, String orderby) {
    IResDataDict dict = ResDataDict.getResDataDict(resid.toString());
    String tableName = dict.getStorageName();
    String sql = "SELECT * FROM " + tableName;
    String filterStr = CacheHelper.replaceParams(filters, data);
    if (StringUtils.isNotBlank(filterStr)) {
      sql += " WHERE " + filterStr;
    }
    String orderbyStr = CacheHelper.replaceParams(orderby, data);
    if (StringUtils.isNotBlank(orderbyStr)) {
      sql += " order by " + orderbyStr;
    }
    IDB dataBase = DbHelper.createDataBase("Default");
    List<Map<String,Object>> resultList = dataBase.selectMaps(sql, null);

    List<Object> list = null;
    if (!CollectionUtils.isEmpty(resultList)) {
      CacheService cache = CacheService.instance();
      String appId = AppContext.getCurrentAppId();
      for (Map<String,Object> result : resultList) {
        CacheHelper.saveToRedis(cache, resid, dict, result, appId);
      }
      list = JSON.parseArray(JSON.toJSONString(resultList), Object.class);
    }
    return list;
  }

  public static void saveToRedis(
      CacheService cache, IResDataDict dict, Object data, String region) {
    // resid is taken from the dictionary, so both overloads reach the same write.
    CacheHelper.saveToRedis(cache, dict == null ? null : dict.getResId(), dict, data, region, null);
  }

  public static void saveToRedis(
      CacheService cache, Object resid, IResDataDict dict, Object data, String region) {
    CacheHelper.saveToRedis(cache, resid, dict, data, region, null);
  }

  /**
   * With a dictionary the record JSON is stored under resId.keyValue, and for each index an entry
   * resId_index.indexValue holds that record key. The entry is skipped when it is empty or equals
   * the record key. Example: id=7, index a.b, a=1, b=2 give "res.7" and "res_index.1.2" → "res.7";
   * a missing gives "res_index..2", because non-search mode keeps empty slots.
   */
  public static void saveToRedis(
          CacheService cache, Object resid, IResDataDict dict, Object data, String region, Integer timeOut) {
    String key;
    if (dict != null) {
      key = Convert.toString(PropertyValueHelper.getValue(data, dict.getKeyColumnName()));
      key = String.format("%s.%s", dict.getResId(), key);

      String dataStr = SerializeFactory.toJson(data);
      cache.put(key, dataStr, region, timeOut);
      Logger.info(CacheHelper.class, String.format("更新缓存key:%s timeOut:%s value:\r\n%s", key, timeOut, dataStr));

      String resIndexStr = CacheHelper.getResIndex(dict);
      String[] resIndexs = StringUtils.split(resIndexStr, new String[] {";", ","}, true);
      for (String resIndex : resIndexs) {
        String ikey = CacheHelper.toIndexKey(resIndex, data, false);
        // 索引中保存数据id
        ikey =
            StringUtils.isEmpty(ikey)
                ? null
                : String.format("%s.%s", dict.getResId() + "_index", ikey);
        if (!StringUtils.isEmpty(ikey) && !ikey.equals(key)) {
          cache.put(ikey, key, region, timeOut);
        }
      }
    } else {
      // Without a dictionary, resid is a template expanded with data to form the key, and no index
      // entries are written.
      key = ExpressHelper.replaceCommand(data, resid.toString());

      String dataStr = SerializeFactory.toJson(data);
      cache.put(key, dataStr, region, timeOut);
      Logger.info(CacheHelper.class, String.format("更新缓存key:%s timeOut:%s value:\r\n%s", key, timeOut, dataStr));
    }
  }

  static String getResIndex(Object resid) {
    // Looks up the dictionary the same way loadFromRedis does, then returns its redisKey, the
    // index list separated by ";" or ",".
    IResDataDict resDict = ResDataDict.getResDataDict(Convert.toString(resid), true);
    return CacheHelper.getResIndex(resDict);
  }

  static String getResIndex(IResDataDict resDict) {
    return resDict == null ? null : resDict.getRedisKey();
  }

  /**
   * Joins the data's values for each dot-separated field with dots, then drops the trailing dot.
   */
  static String toIndexKey(String indexStr, Object data, boolean isRegionSearch) {
    if (indexStr == null) return null;
    Map map = BeanHelper.entityToMap(data);
    String[] fields = indexStr.split("\\.");
    String v = "";
    for (String field : fields) {
      Object o = map.get(field);
      if (o == null && isRegionSearch) {
        break;
      }
      v += (o == null ? "" : o) + ".";
    }
    v = v.length() > 0 ? v.substring(0, v.length() - 1) : v;
    return v;
  }

  /**
   * Its keys are the filter's parameter names, which decide whether an index fully covers the
   * filter.
   */
  private static Map<String, Object> toDataByFilter(String filters, Object data) {
    return ExpressHelper.getSqlParams(filters, data);
  }

  private static String replaceParams(String exp, Object data) {
    return ExpressHelper.replaceSqlParams(exp, data);
  }
  /**
   * Same as the full form, with timeOut 0, so no expiry is set.
   */
  public static <T, K extends ICacheKey> T fetchFromCache(String methodName, K argument, Function<K, T> fetchFromDB, boolean acceptNull) {
    return fetchFromCache(methodName, argument, fetchFromDB, acceptNull, 0);
  }
  /**
   * @param methodName     调用方法名
   * @param argument       参数缓存接口实现
   * @param fetchFromDB    根据参数从数据库获取数据的函数
   * @param acceptNull     是否可以接受空值，同时判断是否把空值写入缓存
   * @param timeOut        过期时间
   * @param <T>            返回类型
   * @param <K>            参数类型
   */
  public static <T, K extends ICacheKey> T fetchFromCache(String methodName,
                                                          K argument,
                                                          Function<K, T> fetchFromDB,
                                                          boolean acceptNull,
                                                          int timeOut) {
    // A stored null counts as a hit only when acceptNull is true. On a miss the loader runs; its
    // result is stored (null only when acceptNull is true) and expires after timeOut when
    // positive. When the argument disables caching, the loader always runs and nothing is read or
    // stored.
    IRegionCache cache = ICacheManager.instance().getDefaultCache();
    // The key comes from the argument itself, with a null first parameter and the argument as the
    // sole element.
    String key = argument.getCacheKey(null, methodName, new Object[] {argument});
    if (argument.isEnableCache()) {
      Cache.ValueWrapper wrapper = cache.get(key);
      if (null != wrapper && (acceptNull || null != wrapper.get())) {
        return (T) wrapper.get();
      }
    }
    T t = fetchFromDB.apply(argument);
    if ((null != t || acceptNull) && argument.isEnableCache()) {
      cache.put(key, t);
      if (timeOut > 0)
        cache.expire(key, timeOut);
    }
    return t;
  }

  public static <T, K extends ICacheKey> void clearCache(String methodName, K argument) {
    IRegionCache cache = ICacheManager.instance().getDefaultCache();
    String key = argument.getCacheKey(null, methodName, new Object[] {argument});
    // Clears by giving the same key fetchFromCache uses an expiry of 1, so the entry remains until
    // that expiry elapses.
    cache.expire(key, 1);
  }
}
