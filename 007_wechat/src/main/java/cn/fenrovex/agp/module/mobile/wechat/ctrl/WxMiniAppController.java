/*
 * Exposes the mini program (MINIAPP) JSON endpoints: login by code, phone update and subscription
 * messages. Each endpoint reads appid from the request parameters, not the JSON body. It uses that
 * appid to look up the corp for the mini program type. It then passes the body argument and corp
 * to WeixinService. Results are returned as the response body.
 */
package cn.fenrovex.agp.module.mobile.wechat.ctrl;

import cn.fenrovex.agp.module.mobile.wechat.WxAccessArg;
import cn.fenrovex.agp.module.mobile.wechat.WxConfig;
import cn.fenrovex.agp.module.mobile.wechat.WxSendModel;
import cn.fenrovex.agp.module.mobile.wechat.service.WeixinService;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.service.model.IgnoreAuthen;
import cn.fenrovex.agp.service.model.sys.SysUser;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 功能：小程序接口
 */
@Controller
@IgnoreAuthen
@RequestMapping("/api/miniapp")
public class WxMiniAppController {
    // 处理的微信类型
    private static final WxConfig.WeixinType wxType = WxConfig.WeixinType.MINIAPP;

    @Autowired
    private WeixinService wxService;

    private static Logger log = LoggerFactory.getLogger(WxMiniAppController.class);

    private static final String MINIAPP_OPENID_SESSION = "MINIAPP_OPENID_SESSION";

    /**
     * 通过code获取对应的openid并登录
     */
    @RequestMapping("login")
    public @ResponseBody Object login(@RequestBody WxAccessArg.MiniAppLoginArg arg, HttpServletRequest request) throws Exception {
        // The app id comes from the request parameters while the login data comes from the JSON
        // body; both are needed.
        String appid = WebHelper.getParameter(request, "appid");
        WxAccessArg.WxCorp wxCorp = wxService.getWxCorp(wxType, appid);
        SysUser user = wxService.getMiniAppOpenUser(wxType, arg, wxCorp);
        // A null user means login failed and is turned into an AppException; a non-null user is
        // returned as JSON.
        if (user != null) {
            return user;
        }
        throw new AppException("微信授权登录失败");
    }

    /**
     * 更新小程序用户手机号码
     */
    @RequestMapping("updateUserPhone")
    public @ResponseBody Object updateUserPhone(@RequestBody WxAccessArg.MiniAppLoginArg arg, HttpServletRequest request)
            throws Exception {
        String appid = WebHelper.getParameter(request, "appid");
        WxAccessArg.WxCorp wxCorp = wxService.getWxCorp(wxType, appid);
        // Stays null unless the update returns a user, so a failed update yields a null body.
        SysUser userInfo = null;
        // 更新用户失败不影响登录
        try {
            // Any exception from the update is swallowed, so a phone update failure never fails
            // the request.
            userInfo = wxService.updateMiniAppUserPhone(wxType, arg, wxCorp);
        } catch (Exception e) {
            // 失败时返回null
        }
        return userInfo;
    }

    /**
     * 发送小程序订阅消息
     */
    @RequestMapping("sendMsg")
    public @ResponseBody Object sendMsg(@RequestBody WxSendModel.WxSendClientModel arg, HttpServletRequest request) throws Exception {
        String appid = WebHelper.getParameter(request, "appid");
        WxAccessArg.WxCorp wxCorp = wxService.getWxCorp(wxType, appid);
        // Exceptions from sending propagate to the caller; reaching the next line means the send
        // call returned normally.
        wxService.sendSubscribeMsg(wxType, wxCorp, arg);
        return new MobileBoolean(true);
    }

}
