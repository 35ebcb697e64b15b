/*
 * Shared base for providers that log in through a remote service. It fetches the RestClient from
 * the IoC context and wraps Map or JSON results for key lookups. It forwards XML parsing and
 * per-app auth settings to XmlUtil and AppHelper, and builds the server base URL used in callback
 * addresses. httpClientExecute logs each request and returns the response body, or null on
 * failure.
 */
package cn.fenrovex.agp.module.security.oauth;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.rest.RestClient;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.core.util.XmlUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.util.AppHelper;
import cn.fenrovex.agp.service.model.sys.SysAppAuthCfg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * 网络登入方式的提供者
 */
public abstract class NetOauthProvider implements IOauthProvider {

    /**
     * One static logger serves every subclass, so their messages appear under this class's name.
     */
    protected static Logger log = LoggerFactory.getLogger(NetOauthProvider.class);

    /**
     * 获取Http 请求工具的
     *
     * @return RestClient
     */
    protected RestClient getRestClient() {
        return ContextManager.find(RestClient.class);
    }

    /**
     * 获取 OGNL 数据查封装工具
     *
     * @param args 结构的原始数据
     * @return
     */
    protected IWrapper getOgnlWrapper(Object args) {
        return new Wrapper(args);
    }

    protected static SysAppAuthCfg getSysAppAuthCfg(String appId) {
        return AppHelper.getSysAppAuthCfg(appId);
    }

    /**
     * All typed defaults go through get. getString casts directly, so the stored value must be a
     * String or null.
     */
    protected interface IWrapper {

        public <T> T get(String expression);

        default String getString(String expression) {

            return (String) get(expression);
        }

        default Long getLong(String expression) {
            Object obj = get(expression);
            return Convert.toLong(obj);
        }

        default Integer getInt(String expression) {
            Object obj = get(expression);
            return Convert.toInteger(obj);

        }
    }

    public class Wrapper implements IWrapper {
        private Object obj;

        public Wrapper(Object obj) {
            this.obj = obj;
        }

        @Override
        public <T> T get(String expression) {
            // The expression is a single top-level key, not a path. A Map is read directly. A
            // String is parsed as JSON on every call, so {"id":5} with "id" gives 5, while a JSON
            // array or any other type gives null.
            if (obj instanceof Map) {
                Map map = (Map) obj;
                return (T) map.get(expression);
            } else if (obj instanceof String) {
                Object parsed = JSONObject.parse(obj.toString());
                return parsed instanceof Map ? (T) ((Map) parsed).get(expression) : null;
            }

            return null;
        }
    }


    protected static Map<String, Map<String, String>> parseRowData(String xml) {
        return XmlUtil.parseRowData(xml);
    }

    /**
     * 解析简单的xml
     *
     * @param xml
     * @return
     */
    protected static Map<String, String> parseParam(String xml) {
        return XmlUtil.parseParam(xml);
    }

    /**
     * 解析简单的xml
     *
     * @param xml
     * @return
     */
    protected static List<Element> parseParamToElem(String xml) {
        return XmlUtil.parseParamToElem(xml);
    }

    protected String httpClientExecute(String requestMode, String url, HttpHeaders requestHeaders, Map<String, Object> params) throws Exception {

        RestClient rest = getRestClient();

        String response = null;
        try {

            StringBuilder sb = new StringBuilder();
            // Headers are flattened to name:v1,v2 ; text only for the log line and are passed to
            // exchange unchanged. Since this runs inside the try, null headers end in a null
            // result.
            for (Map.Entry<String, List<String>> en : requestHeaders.entrySet()) {
                sb.append(en.getKey()).append(":").append(StringUtils.join(",", en.getValue())).append(" ; ");
            }
            log.info("三方请求：" + requestMode + " url:" + url + " header:" + sb.toString() + " 参数：" + JSON.toJSONString(params) + " ");
            // Only a mode equal to POST, ignoring case, sends POST; any other mode is sent as GET.
            response = rest.exchange(url, StringUtils.equalsIgnoreCase("POST", requestMode) ? HttpMethod.POST : HttpMethod.GET, requestHeaders, params);
        } catch (Exception ee) {
            // Failures are logged and swallowed, so callers get null, not an exception.
            log.error(ee);
        }
        return response;
    }

    @Override
    public String parseRedirectUri(String appId, String uri) {
        return null;
    }

    /**
     * The base is the app's serverUrl property, else the current request's scheme and server name,
     * else localhost. The port is always appended, taken from the current request or 8088 when
     * there is none. So with no setting and no request the result is localhost on 8088 with a
     * trailing slash.
     */
    protected static String getServerUrl(String appId) {
        String serverUrl = ConfigManager.getProperty(appId, "serverUrl");

        int port = 8088;
        if (WebHelper.getCurrentRequest() != null)
            port = WebHelper.getCurrentRequest().getServerPort();

        if (serverUrl == null) {
            if (WebHelper.getCurrentRequest() != null)
                serverUrl = WebHelper.getCurrentRequest().getScheme() + "://" + WebHelper.getCurrentRequest().getServerName();
            if (serverUrl == null)
                serverUrl = "http://localhost";
        }
        return serverUrl + ":" + port + "/";
    }

}
