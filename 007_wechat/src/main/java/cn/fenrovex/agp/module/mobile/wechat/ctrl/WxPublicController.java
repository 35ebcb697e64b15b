/*
 * Runs the WeChat official account (WX) authorization flow. The index handler builds a callback
 * URL under a host that can be supplied or derived. It then redirects to the authorization URL the
 * service builds around it. The callback handler receives the code. When the code is present it
 * sets the current app and branch and resolves the user through the service. It then redirects to
 * the site root with the app, branch and platform in the query.
 */
package cn.fenrovex.agp.module.mobile.wechat.ctrl;

import cn.fenrovex.agp.module.mobile.wechat.WxAccessArg;
import cn.fenrovex.agp.module.mobile.wechat.WxConfig;
import cn.fenrovex.agp.module.mobile.wechat.service.WeixinService;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.IgnoreAuthen;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.RedirectView;

/**
 * 功能：微信公众号授权
 */
@Controller
@IgnoreAuthen
public class WxPublicController {

    /**
     * 日志记录器
     */
    private static Logger log = LoggerFactory.getLogger(WxPublicController.class);

    // 处理的微信类型
    private static final WxConfig.WeixinType wxType = WxConfig.WeixinType.WX;

    @Autowired
    private WeixinService weixinService;

    /**
     * 转向微信的授权登录页面 appid为需要跳转的APP应用ID brhno为传递的机构号
     */
    @RequestMapping("/weixin/public/index.html")
    public ModelAndView publicIndex(@RequestParam("appid") String appid, HttpServletRequest request) {
        // The branch number passes through toStringNotNull before it goes into the callback query.
        String brhno = StringUtils.toStringNotNull(WebHelper.getParameter(request, "brhno"));
        String host = WebHelper.getParameter(request, "host");
        if(StringUtils.isBlank(host)) {
            host = String.format("%s://%s:%s", request.getScheme(), request.getServerName(), request.getServerPort());
        }
        WxAccessArg.WxCorp wxCorp = weixinService.getWxCorp(wxType, appid);
        // 返回地址，code在callback时获取
        String url = String.format(
                "%1$s/weixin/callback/public/index.html?appId=%2$s&brhno=%3$s&wxCorpID=%4$s&host=%1$s",
                host, appid, brhno, wxCorp.getCorpId());
        // The callback URL is percent-encoded so it stays one value inside the authorization URL.
        String redirectUrl = weixinService.getCodeUrl(URLEncoder.encode(url), wxType, wxCorp);
        return new ModelAndView(new RedirectView(redirectUrl));
    }

    /**
     * 回调地址，取用户的code,转向对应APP
     */
    @RequestMapping("/weixin/callback/public/index.html")
    public String publicCodeCallback(HttpServletRequest request, HttpServletResponse response) {
        String code = WebHelper.getParameter(request, "code");
        String appId = WebHelper.getParameter(request, "appId");
        String host = WebHelper.getParameter(request, "host");
        String brhNo = StringUtils.toStringNotNull(WebHelper.getParameter(request, "brhno"));
        // Only a non-blank code leads to setting the app context and resolving the user; otherwise
        // it only logs.
        if (!StringUtils.isBlank(code)) {
            AppContext.setCurrentAppId(appId, brhNo);
            WxAccessArg.WxCorp wxCorp = weixinService.getWxCorp(wxType, appId);
            weixinService.getOpenUser(wxType, code, request, wxCorp);
        } else {
            log.info("获取微信授权code为空");
        }
        // The redirect: prefix makes Spring send a browser redirect to the root with appid, brhno
        // and plt=weixin.
        return String.format("redirect:/?appid=%1$s&brhno=%2$s&plt=weixin", appId, brhNo, host);
    }

}
