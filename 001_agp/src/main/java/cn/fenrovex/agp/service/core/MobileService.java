/*
 * Declares mobile-side operations: updating user WX data, checking a pad IMEI code, sending a
 * message and checking for an app update. instance() resolves the implementation through
 * ContextManager.find.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.mobile.MobileAdviceArgument;
import cn.fenrovex.agp.service.model.mobile.UpdateUserWXArgument;
import cn.fenrovex.agp.service.model.mobile.VersionData;
import cn.fenrovex.agp.service.model.sms.MobileMessageArgument;

public interface MobileService {
    static MobileService instance() {
        return ContextManager.find(MobileService.class);
    }
    MobileBoolean updateUserWx(UpdateUserWXArgument userWXArgument);
    /**
     * Both checks take a MobileAdviceArgument; the IMEI check answers with a MobileString and the
     * update check with VersionData.
     */
    MobileString checkPadIMEICode(MobileAdviceArgument adviceArgument);
    MobileBoolean sendMessage(MobileMessageArgument messageArgument);
    VersionData checkUpdate(MobileAdviceArgument messageArgument);
}
