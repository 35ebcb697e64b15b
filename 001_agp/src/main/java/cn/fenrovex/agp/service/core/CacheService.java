/*
 * Defines a region-keyed cache on CacheArg, with default shortcuts that build the CacheArg from
 * key, region and timeout.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.cache.CacheArg;

import java.util.List;

public interface CacheService {

    Boolean add(CacheArg arg);

    Object get(CacheArg arg);

    Boolean remove(CacheArg arg);

    List<Object> find(CacheArg arg);

    default Boolean put(String key, Object v, String region,Integer timeOut ){
        return add(new CacheArg(key,region,timeOut,v));
    }


    default Boolean put(String key, Object v, String region ){
        // Passes a timeout of 0; its meaning is up to the add implementation.
        return add(new CacheArg(key,region,0,v));
    }

    default Boolean evict(String key, String region ){
        return remove(new CacheArg(key,region));
    }

    default Object get(String key, String region ){
        return get( new CacheArg(key,region));
    }

    default List<Object> findByRegion(String region ){
        // A null key with a region asks find for that region's entries.
        CacheArg arg= new CacheArg(null,region);
        return find(arg);
    }

    static CacheService instance(){
        // Looks the implementation up in the container on each call.
        return  ContextManager.find(CacheService.class);
    }

}
