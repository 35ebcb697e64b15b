/*
 * Thin facade over the platform's default region cache: each call fetches ICacheManager's default
 * IRegionCache and maps a CacheArg's key, value, region and timeout onto it. add and remove return
 * true once the cache call completes, and find gathers the values stored under the arg's region.
 */
package cn.fenrovex.agp.module.datasource.impl;

import cn.fenrovex.agp.platform.core.cache.ICacheManager;
import cn.fenrovex.agp.platform.core.cache.IRegionCache;
import cn.fenrovex.agp.service.core.CacheService;
import cn.fenrovex.agp.service.model.cache.CacheArg;

import java.util.ArrayList;
import java.util.List;

import org.springframework.cache.Cache;
import org.springframework.stereotype.Service;

@Service
public class CacheServiceImpl implements CacheService {

    @Override
    public Boolean add(CacheArg arg) {
        IRegionCache cache = ICacheManager.instance().getDefaultCache();
        // A null or negative timeout stores the entry without an expiry argument; zero or a
        // positive value is passed through.
        if(arg.getTimeOut() == null || arg.getTimeOut() < 0){
            cache.put(arg.getKey(), arg.getValue(), arg.getRegion());
        }else {
            cache.put(arg.getKey(), arg.getValue(), arg.getRegion(), arg.getTimeOut() );
        }
        return true;
    }

    @Override
    public Object get(CacheArg arg) {
        IRegionCache cache = ICacheManager.instance().getDefaultCache();
        return cache.get(arg.getKey(), arg.getRegion(), Object.class);
    }

    @Override
    public Boolean remove(CacheArg arg) {
        IRegionCache cache = ICacheManager.instance().getDefaultCache();
        cache.remove(arg.getKey(), arg.getRegion());
        return true;
    }

    /**
     * 根据region保存的是队列，取key及value中的所有值
     */
    @Override
    public List<Object> find(CacheArg arg) {
        IRegionCache cache = ICacheManager.instance().getDefaultCache();
        // Values for the region's keys are read with the single-argument get, and then the entry
        // stored under the region name itself, if present, is appended last; e.g. keys k1 and k2
        // plus a region entry give three values in that order.
        List<Object> keys = cache.cacheKeys(arg.getRegion());
        List<Object> values = new ArrayList<Object>();
        keys.forEach(o->{
            values.add(cache.get(o).get());
        });

        Cache.ValueWrapper v = cache.get(arg.getRegion());
        if(v != null ){
            values.add(v.get());
        }

        return values;
    }
}
