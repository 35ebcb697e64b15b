/*
 * Answers the WeChat server's address check for both official accounts (WX) and enterprise WeChat
 * (QYWX). A request with an echostr is treated as a check. The token of the app's corp is combined
 * with the signature, timestamp and nonce sent with the request. Those values are passed to a new
 * WxService, which produces the reply body.
 */
package cn.fenrovex.agp.module.mobile.wechat.ctrl;

import cn.fenrovex.agp.module.mobile.wechat.CheckServerArg;
import cn.fenrovex.agp.module.mobile.wechat.WxAccessArg;
import cn.fenrovex.agp.module.mobile.wechat.WxConfig;
import cn.fenrovex.agp.module.mobile.wechat.WxService;
import cn.fenrovex.agp.module.mobile.wechat.service.WeixinService;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.IgnoreAuthen;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 功能：微信服务器检测
 */
@Controller
public class WxIndexController {
    @Autowired
    WeixinService weixinService;

    /*
     * 处理根目录，用于微信服务器检测服务地址
     * 格式http://xxxx:xxx/weixin/index.html
     * 返回签名验证值
     */
    @IgnoreAuthen
    @RequestMapping("/weixin/index.html")
    public ResponseEntity<?> index(HttpServletRequest request) {
        String echostr = WebHelper.getParameter(request, "echostr");
        // Without an echostr this is not a check request, so it answers 200 with an empty body.
        if (StringUtils.isBlank(echostr)) {
            return ResponseEntity.ok(null);
        }
        try {
            return ResponseEntity.ok(checkServer(request));
        } catch (Exception e) {
            // Any failure in the check, such as a missing corp, is reported as 400 with the
            // exception message.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("CheckServer error:" + e.getMessage());
        }
    }

    /**
     * 微信服务器接入时，校验信息
     */
    private String checkServer(HttpServletRequest request) throws Exception {
        String appId = WebHelper.getParameter(request, "appid");
        // wt equal to "2" selects enterprise WeChat; any other value, or none, selects the
        // official account.
        WxConfig.WeixinType wxType = StringUtils.equals("2", WebHelper.getParameter(request, "wt")) ? WxConfig.WeixinType.QYWX : WxConfig.WeixinType.WX;
        WxService service = new WxService(wxType, WebHelper.getParameter(request, "agendid"));
        CheckServerArg arg = new CheckServerArg();
        WxAccessArg.WxCorp corp = getCorpFromApp(appId, wxType);
        // The token comes from the stored corp settings, not from the request, so the check
        // verifies against the configured token.
        arg.setToken(corp.getToken());
        arg.setSignature(getParameterOrEmpty(request, "signature"));
        arg.setTimestamp(getParameterOrEmpty(request, "timestamp"));
        arg.setNonce(getParameterOrEmpty(request, "nonce"));
        arg.setEchostr(getParameterOrEmpty(request, "echostr"));
        return service.checkServer(arg);
    }

    private WxAccessArg.WxCorp getCorpFromApp(String appId, WxConfig.WeixinType wxType) {
        return weixinService.getWxCorp(wxType, appId);
    }

    /**
     * Turns a missing or blank parameter into "", so every field of the check argument is
     * non-null.
     */
    private String getParameterOrEmpty(HttpServletRequest request, String name) {
        String val = WebHelper.getParameter(request, name);
        return StringUtils.isBlank(val) ? "" : val;
    }
}
