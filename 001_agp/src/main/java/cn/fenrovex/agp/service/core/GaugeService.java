/*
 * Declares fetching gauge data in two response shapes from the same GaugeRequest, with instance()
 * resolving the implementation through ContextManager.find.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.gauge.FusionGaugeResponse;
import cn.fenrovex.agp.service.model.gauge.GaugeRequest;
import cn.fenrovex.agp.service.model.gauge.GaugeResponse;

public interface GaugeService {
    static GaugeService instance() {
        return ContextManager.find(GaugeService.class);
    }
    GaugeResponse fetchGaugeData(GaugeRequest request);
    FusionGaugeResponse fetchFusionGaugeData(GaugeRequest request);
}
