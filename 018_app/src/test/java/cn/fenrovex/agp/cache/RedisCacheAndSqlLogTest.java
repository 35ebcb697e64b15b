/*
 * Starts the program with Redis as the cache and SQL data logging on, then checks three things.
 * Cache entries land in Redis under "region.key", stored as JSON that names the class and given an
 * expiry. Role powers read back from Redis give the same answer as when they were first loaded. A
 * statement run while a user is set in AppContext is written to SYSDATALOG with its parameters
 * filled in, and the test polls for this because the row is not written at once.
 */
package cn.fenrovex.agp.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.TestLogin;
import cn.fenrovex.agp.module.mq.redis.RedisPool;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.service.core.CacheService;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.model.cache.CacheArg;
import cn.fenrovex.agp.service.model.sys.SysUser;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

import redis.clients.jedis.Jedis;

/**
 * The program with cacheType=redis (CacheService kept in the Redis of 127.0.0.1:6379) and
 * enableSqlDataLog=1 (statements of a signed-in user of the example app go to SYSDATALOG).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {"cacheType=redis", "enableSqlDataLog=1"})
class RedisCacheAndSqlLogTest {

    @Autowired
    CacheService cache;

    @Autowired
    DBService dbService;

    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    TestRestTemplate http;

    @Test
    void cacheServiceKeepsEntriesInRedis() throws InterruptedException {
        // Wrapped in a HashMap because the stored JSON is expected to name java.util.HashMap,
        // which the class of Map.of is not.
        cache.add(new CacheArg("k", "agptest.redis", 60, new HashMap<>(Map.of("NAME", "x"))));
        // Try-with-resources hands the connection back to the pool.
        try (Jedis jedis = RedisPool.getJedis()) {
            // the JSON names the class put in
            assertEquals("{\"@type\":\"java.util.HashMap\",\"NAME\":\"x\"}", jedis.get("agptest.redis.k"));
            // A positive TTL shows the 60 s lifetime became a Redis expiry.
            assertTrue(jedis.ttl("agptest.redis.k") > 0);
        }
        assertEquals("x", ((Map) cache.get(new CacheArg("k", "agptest.redis"))).get("NAME"));
        cache.remove(new CacheArg("k", "agptest.redis"));
        // The same sequence as the in-memory test, now passing through Redis.
        CacheServiceTest.regionEntriesLiveAndExpire(cache);
    }

    @Test
    void rolePowersReadBackAsTheyWereCached() throws InterruptedException {
        // Clears the cached powers, so the first pass loads them from the database and the second
        // reads the cached copy.
        TestLogin.forgetRolePowers();
        HttpHeaders json = new HttpHeaders();
        json.setContentType(MediaType.APPLICATION_JSON);
        TestRestTemplate admin = TestLogin.admin(http);
        // the first answer loads the powers into Redis, the second reads them from there
        for (int i = 0; i < 2; i++) {
            String range = admin.postForObject("/api/datasourceservice/getUserRange", new HttpEntity<>("{\"resId\":\"customer\"}", json), String.class);
            // The null check lets a missing answer fail this assertion with the body as its
            // message instead of throwing.
            assertEquals("1", range == null ? null : JSON.parseObject(range).getString("permitAdd"), range);
        }
    }

    @Test
    void statementsOfASignedInUserGoToTheDataLog() throws InterruptedException {
        // Removes this user's earlier log rows, so the poll below finds only the row this run
        // writes.
        jdbc.update("delete from SYSDATALOG where USERNAME = 'sqllog-tester'");
        AppContext.setCurrentAppId("demo", null);
        SysUser user = new SysUser();
        MobileDictionary ext = new MobileDictionary();
        // The log's USERNAME is expected to come from LOGINUSERID, which the queries below filter
        // on.
        ext.put("LOGINUSERID", "sqllog-tester");
        user.setExtArgument(ext);
        AppContext.setCurrentUser(user);
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("id", "NO-SUCH-ID");
            // No row needs to match; only the statement itself is logged.
            dbService.getSqlService().selectMaps(null, "select NAME from customer where ID = :id", params);
        } finally {
            // Clears the thread's app and user even when the query throws, so later code on this
            // thread runs without them.
            AppContext.setCurrent(null);
        }
        List<String> bodies = List.of();
        // Polls up to 50 times at 100 ms, about 5 s, and stops as soon as rows of OPTYPE 6 appear.
        for (int i = 0; i < 50 && bodies.isEmpty(); i++) {
            Thread.sleep(100);
            bodies = jdbc.queryForList("select LOGBODY from SYSDATALOG where USERNAME = 'sqllog-tester' and OPTYPE = 6", String.class);
        }
        // Exactly one row, with :id replaced by the quoted value and surrounding spaces trimmed.
        assertEquals(List.of("select NAME from customer where ID = 'NO-SUCH-ID'"), bodies.stream().map(String::trim).toList());
    }
}
