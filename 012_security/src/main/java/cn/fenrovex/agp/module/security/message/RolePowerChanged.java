/*
 * Listens on the AGPAppMQ queue for resource-change messages and, when any deleted, updated or
 * inserted entry belongs to one of the role-power resources, clears the cached role power data for
 * the current app. HandleMessage drives the flow: it reads the change set, tests it with
 * hasPowerResId, and on a match calls RolePowerClearCache.
 */
package cn.fenrovex.agp.module.security.message;

import cn.fenrovex.agp.module.datasource.policy.ResDataOperatorProvider;
import cn.fenrovex.agp.module.mq.server.MessageEntryData;
import cn.fenrovex.agp.module.mq.server.MessageSubscriberAttribute;
import cn.fenrovex.agp.module.mq.win.WinMessageSubscriber;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.service.core.util.CacheHelper;
import cn.fenrovex.agp.service.model.datasource.FetchEntityModeArgument;

import java.io.IOException;

import org.springframework.stereotype.Service;

@Service("RolePowerChanged")
@MessageSubscriberAttribute(name = "RolePowerChangedClient", owner = "RolePowerChanged", queueName = "AGPAppMQ", topic = "*")
public class RolePowerChanged extends WinMessageSubscriber {

    /**
     * Resource ids whose changes affect role power data; they are matched by exact, case-sensitive
     * string equality.
     */
    private static final String[] ROLEPOWRESIDS = {"SYSPOWERTREE", "SYS_ROLEOBJLIMIT", "SYS_ROLERESLIMIT"};

    @Override
    protected void HandleMessage(MessageEntryData message) {
        try {
            // GetMessageData can throw IOException, caught below; the cast expects every message
            // on this subscription to carry a ResChangedData.
            ResDataOperatorProvider.ResChangedData resChangedData = (ResDataOperatorProvider.ResChangedData) message.GetMessageData();
            if (hasPowerResId(resChangedData)) {
              RolePowerClearCache();
            }
        } catch (IOException e) {
            // A read failure is only printed and not rethrown, so the cache is left untouched for
            // that message.
            e.printStackTrace();
        }
    }

    /**
     * Scans deleted, then updated, then inserted entries and returns on the first match; null or
     * empty lists are skipped, so a message with no entries yields false.
     */
    private boolean hasPowerResId(ResDataOperatorProvider.ResChangedData resChangedData) {
        if (resChangedData.getDeleted() != null && resChangedData.getDeleted().size() > 0) {
            for (ResDataOperatorProvider.ResChangedEntry entry : resChangedData.getDeleted()) {
                String resId = entry.getResId();
                if (IsPowerResId(resId)) {
                    return true;
                }
            }
        }

        if (resChangedData.getUpdated() != null && resChangedData.getUpdated().size() > 0) {
            for (ResDataOperatorProvider.ResChangedEntry entry : resChangedData.getUpdated()) {
                String resId = entry.getResId();
                if (IsPowerResId(resId)) {
                    return true;
                }
            }
        }

        if (resChangedData.getInserted() != null && resChangedData.getInserted().size() > 0) {
            for (ResDataOperatorProvider.ResChangedEntry entry : resChangedData.getInserted()) {
                String resId = entry.getResId();
                if (IsPowerResId(resId)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean IsPowerResId(String resId) {
        for (String powerResId : ROLEPOWRESIDS) {
            // Calling equals on the constant makes a null resId yield false; SYS_ROLERESLIMIT
            // matches, while sys_roleReslimit does not.
            if (powerResId.equals(resId)) {
                return true;
            }
        }

        return false;
    }

    private void RolePowerClearCache() {
        // The cache key is built from the app id of the current context.
        String appId = AppContext.getCurrentAppId();
        FetchEntityModeArgument arg=new FetchEntityModeArgument();
        arg.setKeyId(appId);
        // keyId and extPara1 together form the argument that clearCache uses to address the
        // fetchRolePowerData entry.
        arg.setExtPara1(false);
        CacheHelper.clearCache( "fetchRolePowerData", arg);
    }
}
