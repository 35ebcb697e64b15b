/*
 * Checks CacheService over the in-memory cache the program picks when no cacheType is set. The
 * whole sequence sits in a static method that takes the service, so RedisCacheAndSqlLogTest runs
 * the same checks against Redis.
 */
package cn.fenrovex.agp.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.platform.core.cache.ICacheManager;
import cn.fenrovex.agp.service.core.CacheService;
import cn.fenrovex.agp.service.model.cache.CacheArg;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * CacheService over the default (in-memory) cache.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CacheServiceTest {

    @Autowired
    CacheService cache;

    /**
     * Stores, reads, lists and removes region entries, and lets a timed entry expire.
     */
    static void regionEntriesLiveAndExpire(CacheService cache) throws InterruptedException {
        // The third argument is a lifetime: "c" with 1 is gone after the sleep below, while "b"
        // with -1 is still there.
        cache.add(new CacheArg("a", "agptest.region", null, "one"));
        cache.add(new CacheArg("b", "agptest.region", -1, "two"));
        cache.add(new CacheArg("c", "agptest.region", 1, "short"));
        assertEquals("one", cache.get(new CacheArg("a", "agptest.region")));
        // A null key lists every value in the region in no fixed order. The size of 3 holds only
        // when the region starts empty, which is why the method removes what it added.
        List<Object> all = cache.find(new CacheArg(null, "agptest.region"));
        assertEquals(3, all.size());
        assertTrue(all.containsAll(List.of("one", "two", "short")));

        cache.remove(new CacheArg("a", "agptest.region"));
        assertNull(cache.get(new CacheArg("a", "agptest.region")));
        // 1.5 s leaves a margin over the one-second lifetime of "c".
        Thread.sleep(1500);
        assertNull(cache.get(new CacheArg("c", "agptest.region")));
        assertEquals(List.of("two"), cache.find(new CacheArg(null, "agptest.region")));
        cache.remove(new CacheArg("b", "agptest.region"));
    }

    @Test
    void memoryCacheByDefault() throws InterruptedException {
        // The default cache named "default" shows that the in-memory cache was chosen.
        assertEquals("default", ICacheManager.instance().getDefaultCache().getName());
        regionEntriesLiveAndExpire(cache);
    }
}
