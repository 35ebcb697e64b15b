package cn.fenrovex.agp.module.security.util;

/**
 * 三方登入的 HTTP 请求
 */
public class HttpUtil {

    /**
     * GET 请求，返回响应正文
     */
    public static String doGet(String url) {
        // The fully qualified name is needed because this class has the same simple name.
        return cn.fenrovex.agp.platform.utils.HttpUtil.get(url);
    }
}
