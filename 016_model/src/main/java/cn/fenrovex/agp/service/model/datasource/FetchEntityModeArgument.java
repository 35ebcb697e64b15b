/*
 * Holds the inputs of an entity fetch (key ID, provider, prefix, one extra parameter and a cache
 * flag) and supplies its own cache key through ICacheKey.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.cache.ICacheKey;

public class FetchEntityModeArgument implements ICacheKey {
    @Override
    public String getCacheKey(Object target, String method, Object... params) {
        // An explicitly set cacheKey is returned unchanged and overrides the computed one.
        if (cacheKey != null) return cacheKey;
        String appId = AppContext.getCurrentAppId();
        // Otherwise the key combines the current app ID, the method name, extPara1 and keyId, in
        // that order. provider, prefix, target and params do not affect it, so two calls that
        // differ only in provider share a key.
        return ICacheKey.createCacheKey(new Object[]{appId, method, extPara1, keyId});
    }

    private String keyId;
    public String getKeyId(){ return keyId;}
    private String provider;
    public String getProvider(){ return provider;}
    private String prefix;
    public String getPrefix(){ return prefix;}
    private Object extPara1;
    public Object getExtPara1(){ return extPara1;}


    private boolean enableCache;
    public boolean isEnableCache() {
        return enableCache;
    }

    private String cacheKey;
    public String getCacheKey(){ return cacheKey;}


    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setExtPara1(Object extPara1) {
        this.extPara1 = extPara1;
    }

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }
}
