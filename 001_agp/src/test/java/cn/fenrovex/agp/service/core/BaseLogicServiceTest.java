package cn.fenrovex.agp.service.core;

import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;

import org.junit.jupiter.api.Test;

/**
 * The loop guard of app logic: a break point passed too often within one call aborts it.
 */
class BaseLogicServiceTest {

    @Test
    void aBreakPointCountsThePassesOfOneCall() {
        for (int call = 0; call < 3; call++) {
            AppContext.setCurrent(null);
            for (int i = 0; i < 10000; i++)
                BaseLogicService.breakPoint("loop");
        }
        assertThrows(AppException.class, () -> BaseLogicService.breakPoint("loop"));
    }
}
