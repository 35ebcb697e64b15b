/*
 * Serves the mobile client's calls on behalf of the logged-in user. updateUserWx takes the current
 * user from AppContext and stores the given open id on that user's row with a parameterised
 * update. sendMessage hands its argument to the SmsService singleton and returns that service's
 * answer unchanged. The two device methods throw UnsupportedOperationException, so a caller gets
 * an exception instead of a result.
 */
package cn.fenrovex.agp.module.mobile.wechat.service;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.app.NeedLoginException;
import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.MobileService;
import cn.fenrovex.agp.service.core.SmsService;
import cn.fenrovex.agp.service.model.mobile.MobileAdviceArgument;
import cn.fenrovex.agp.service.model.mobile.UpdateUserWXArgument;
import cn.fenrovex.agp.service.model.mobile.VersionData;
import cn.fenrovex.agp.service.model.sms.MobileMessageArgument;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 移动端服务：绑定当前用户的微信 openid，短信交由短信服务发送
 */
@Service
public class MobileServiceImpl implements MobileService {

    /**
     * Writes the open id into the current user's SYS_USERS.WECHATID; true when a row was updated.
     */
    @Override
    public MobileBoolean updateUserWx(UpdateUserWXArgument userWXArgument) {
        IUser user = AppContext.getCurrentUser();
        // A missing user or a blank id is refused with NeedLoginException before any database
        // work, so the update can never run without a USERID.
        if (user == null || StringUtils.isBlank(user.getId()))
            throw new NeedLoginException("saveOpenId: no user is logged in");
        IDB db = IDBFactory.createDataBase();
        // The same logical name feeds the placeholder in the SQL text and, below, the key in
        // params; changing one name without the other leaves the placeholder without a value.
        String sql = String.format("update SYS_USERS set WECHATID = %s where USERID = %s", db.buildParamHolder("OPENID"), db.buildParamHolder("USERID"));
        Map<String, Object> params = new HashMap<>();
        params.put(db.buildParameterName("OPENID"), userWXArgument.getOpenId());
        params.put(db.buildParameterName("USERID"), user.getId());
        // executeUpdate gives the row count: a user id that matches no row gives 0 and so false,
        // with no exception thrown.
        return new MobileBoolean(db.executeUpdate(sql, params) > 0);
    }

    @Override
    public MobileBoolean sendMessage(MobileMessageArgument messageArgument) {
        return SmsService.instance().sendMessage(messageArgument);
    }

    /**
     * Nothing in the platform calls the device checks and nothing tells what they check.
     */
    @Override
    public MobileString checkPadIMEICode(MobileAdviceArgument adviceArgument) {
        throw new UnsupportedOperationException("checkPadIMEICode");
    }

    /**
     * Like the IMEI check, this throws on every call, so it never returns a VersionData.
     */
    @Override
    public VersionData checkUpdate(MobileAdviceArgument messageArgument) {
        throw new UnsupportedOperationException("checkUpdate");
    }
}
