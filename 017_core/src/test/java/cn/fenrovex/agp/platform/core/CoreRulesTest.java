package cn.fenrovex.agp.platform.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.db.ConnectStringElement;
import cn.fenrovex.agp.platform.core.paramer.ExpressHelper;
import cn.fenrovex.agp.platform.utils.RefObject;

class CoreRulesTest {

    @Test
    void contextIsCarriedToAWorkerThreadOnlyWhenSet() throws Exception {
        AppContext.setCurrentAppId("crm_BRH7", null);
        AppContext.setCurrentData("userName", "ann");
        AppContext captured = AppContext.Current();
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try {
            String bare = CompletableFuture.supplyAsync(AppContext::getCurrentAppId, pool).get();
            assertNull(bare);
            String carried = CompletableFuture.supplyAsync(() -> {
                AppContext.setCurrent(captured);
                return AppContext.getCurrentAppIdNoBrno() + "/" + AppContext.getCurrentBrhNo() + "/"
                        + AppContext.getCurrentData("userName");
            }, pool).get();
            assertEquals("crm/7/ann", carried);
        } finally {
            pool.shutdown();
            AppContext.setCurrent(null);
        }
    }

    @Test
    void argumentKeysIgnoreCaseAndPlaceholdersAreFilled() {
        MobileDictionary arg = new MobileDictionary(true);
        arg.put("OrderId", 42);
        arg.put("Name", "O'Neil");
        assertEquals(42, arg.get("orderid"));
        RefObject<Object> value = new RefObject<>();
        assertTrue(arg.tryGetValue("NAME", value));
        assertEquals("O'Neil", value.argValue);
        assertFalse(arg.tryGetValue("missing", value));

        String sql = ExpressHelper.replaceCommand(arg, "select * from t where id=@@orderid@@ and x=@@nothere@@");
        assertEquals("select * from t where id=42 and x=@@nothere@@", sql);
        // a filter's variable is a literal of the SQL: a quote in a name is doubled
        assertEquals("name='O''Neil' and id=42", ExpressHelper.replaceSqlParams("name='@@name@@' and id=@@orderid@@", arg));
    }

    @Test
    void aConnectionSettingIsDescribedWithoutItsPassword() {
        ConnectStringElement setting = new ConnectStringElement();
        setting.fillFromMap(Map.of("name", "crm", "url", "mongodb://ann:s3cret@db.local:27017/crm?authSource=admin&password=s3cret"));
        assertEquals("name=crm;type=Mongo;url=mongodb://ann:***@db.local:27017/crm?authSource=admin&password=***", setting.toString());
    }
}
