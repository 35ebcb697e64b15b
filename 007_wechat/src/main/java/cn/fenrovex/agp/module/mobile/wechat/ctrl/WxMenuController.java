/*
 * Provides admin endpoints that manage the WeChat menu and media of an app's corp. Each handler
 * follows the same path. It reads appid, agentid and wt from the request, and wt "2" means
 * enterprise WeChat while anything else means the official account. It looks up the corp through
 * WeixinService and builds a new WxService for that type and agent. It then writes the result as
 * plain text to the response. Failures are caught and written as text with a prefix, not as an
 * HTTP error status. The copy handler reads the current menu, converts each top-level item to the
 * create form, and submits it again.
 */
package cn.fenrovex.agp.module.mobile.wechat.ctrl;

import cn.fenrovex.agp.module.mobile.wechat.WxAccessArg;
import cn.fenrovex.agp.module.mobile.wechat.WxConfig;
import cn.fenrovex.agp.module.mobile.wechat.WxResultCode;
import cn.fenrovex.agp.module.mobile.wechat.WxService;
import cn.fenrovex.agp.module.mobile.wechat.service.WeixinService;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 功能：微信菜单操作
 */
@Controller
@RequestMapping("/weixin/menu")
public class WxMenuController {
    @Autowired
    WeixinService weixinService;

    /**
     * 添加菜单，需要预先有菜单配置
     */
    @RequestMapping("addmenu")
    public void addMenu(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Exceptions inside the try become a text message; only a failure of the writer itself
        // leaves the method.
        try {
            String appid = WebHelper.getParameter(request, "appid");
            String agentId = WebHelper.getParameter(request, "agentid");
            WxConfig.WeixinType wxType = StringUtils.equals("2", WebHelper.getParameter(request, "wt")) ? WxConfig.WeixinType.QYWX : WxConfig.WeixinType.WX;
            WxAccessArg.WxCorp corp = getCorpFromApp(appid, wxType);
            WxService service = new WxService(wxType, agentId);
            // The empty second argument passes no menu body, so the menu content must come from
            // existing configuration.
            String result = service.addMenu(corp, "");
            // The service returns the result code as a string, so success is tested against the
            // text form of WxResultCode.SUCCESS.
            if (String.valueOf(WxResultCode.SUCCESS).equals(result)) {
                //新增菜单成功
                response.getWriter().write("add menu ok");
            } else {
                response.getWriter().write("add menu fail:" + result);
            }
        } catch (Exception ex) {
            response.getWriter().write("AddMenu error:" + ex.getMessage());
        }
    }

    /**
     * 获取微信上的已有菜单
     */
    @RequestMapping("getmenu")
    public void getMenu(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String appid = WebHelper.getParameter(request, "appid");
            String agentId = WebHelper.getParameter(request, "agentid");
            WxConfig.WeixinType wxType = StringUtils.equals("2", WebHelper.getParameter(request, "wt")) ? WxConfig.WeixinType.QYWX : WxConfig.WeixinType.WX;
            WxAccessArg.WxCorp corp = getCorpFromApp(appid, wxType);
            WxService service = new WxService(wxType, agentId);
            // The raw menu text from the service is written as it is.
            String menus = service.getMenu(corp);
            response.getWriter().write(menus);
        } catch (Exception ex) {
            response.getWriter().write("GetMenu error:" + ex.getMessage());
        }
    }
    /**
     * 获取微信上的全部菜单
     */
    @RequestMapping("getallmenu")
    public void getAllMenu(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String appid = WebHelper.getParameter(request, "appid");
            String agentId = WebHelper.getParameter(request, "agentid");
            WxConfig.WeixinType wxType = StringUtils.equals("2", WebHelper.getParameter(request, "wt")) ? WxConfig.WeixinType.QYWX : WxConfig.WeixinType.WX;
            WxAccessArg.WxCorp corp = getCorpFromApp(appid, wxType);
            WxService service = new WxService(wxType, agentId);
            // The full menu result is an object, serialized to JSON below.
            WxAccessArg.WxMenuResult result = service.getAllMenu(corp);
            // the menu items have no getters: written from their fields
            response.getWriter().write(JSON.toJSONString(result, new SerializeConfig(true)));
        } catch (Exception ex) {
            response.getWriter().write("GetMenu error:" + ex.getMessage());
        }
    }
    @RequestMapping("getmlist")
    public void getMediaList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String appid = WebHelper.getParameter(request, "appid");
            String agentId = WebHelper.getParameter(request, "agentid");
            WxConfig.WeixinType wxType = StringUtils.equals("2", WebHelper.getParameter(request, "wt")) ? WxConfig.WeixinType.QYWX : WxConfig.WeixinType.WX;
            WxAccessArg.WxCorp corp = getCorpFromApp(appid, wxType);
            WxService service = new WxService(wxType, agentId);
            // The media list is written as the raw string the service returns.
            String result = service.getMediaList(corp);
            response.getWriter().write(result);
        } catch (Exception ex) {
            response.getWriter().write("GetMenu error:" + ex.getMessage());
        }
    }
    /**
     * 读取微信上的已有菜单，转换后重新创建
     */
    @RequestMapping("copymenu")
    public void copyMenuFromWeb(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String appid = WebHelper.getParameter(request, "appid");
            String agentId = WebHelper.getParameter(request, "agentid");
            WxConfig.WeixinType wxType = StringUtils.equals("2", WebHelper.getParameter(request, "wt")) ? WxConfig.WeixinType.QYWX : WxConfig.WeixinType.WX;
            WxAccessArg.WxCorp corp = getCorpFromApp(appid, wxType);
            WxService service = new WxService(wxType, agentId);
            WxAccessArg.WxMenuResult data = service.getAllMenu(corp);
            // With no menu, or no button list, it returns without writing anything, so the
            // response body is empty.
            if (data == null || data.getSelfmenuInfo() == null || data.getSelfmenuInfo().getButton() == null)
                return;
            // Progress lines are written as each stage finishes, so a later failure still leaves
            // the earlier lines in the output.
            response.getWriter().write("完成获取菜单\n");
            WxAccessArg.WxAddMenuArg newData = new WxAccessArg.WxAddMenuArg();
            // The button list starts empty and receives one converted item per top-level button,
            // in the same order.
            newData.setButton(new ArrayList<>());
            for (WxAccessArg.WxMenuItem item : data.getSelfmenuInfo().getButton()) {
                WxAccessArg.WxAddMenuItem newItem = item.parseToAddItem();
                newData.getButton().add(newItem);
            }
            // the create form's names (sub_button, media_id, appid) are its Jackson names
            String menuData = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL).writeValueAsString(newData);
            response.getWriter().write("完成转换菜单\n");
            String result = service.addMenu(corp, menuData);
            if (String.valueOf(WxResultCode.SUCCESS).equals(result)) {
                //新增菜单成功
                response.getWriter().write("完成创建菜单\n");
            } else {
                // On failure the generated menu JSON is echoed after the result code to help find
                // the rejected field.
                response.getWriter().write("创建菜单失败:" + result + "\n" + menuData);
            }
        } catch (Exception ex) {
            response.getWriter().write("同步菜单异常:" + ex.getMessage());
        }
    }
    /**
     * 删除微信上的已有菜单
     */
    @RequestMapping("delmenu")
    public void delMenu(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String appid = WebHelper.getParameter(request, "appid");
            String agentId = WebHelper.getParameter(request, "agentid");
            WxConfig.WeixinType wxType = StringUtils.equals("2", WebHelper.getParameter(request, "wt")) ? WxConfig.WeixinType.QYWX : WxConfig.WeixinType.WX;
            WxAccessArg.WxCorp corp = getCorpFromApp(appid, wxType);
            WxService service = new WxService(wxType, agentId);
            // The delete result string is written as it is, whether it signals success or not.
            String result = service.delMenu(corp);
            response.getWriter().write(result);
        } catch (Exception ex) {
            response.getWriter().write("delmenu error:" + ex.getMessage());
        }
    }
    /**
     * Shared by every handler; the corp depends on both the app id and the WeChat type.
     */
    private WxAccessArg.WxCorp getCorpFromApp(String appid, WxConfig.WeixinType wxType) {
        return weixinService.getWxCorp(wxType, appid);
    }
}
