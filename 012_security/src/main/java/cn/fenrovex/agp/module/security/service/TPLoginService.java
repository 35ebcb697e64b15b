/*
 * Declares one contract: send an HTTP request and return the reply as string pairs.
 */
package cn.fenrovex.agp.module.security.service;

import java.util.Map;

public interface TPLoginService {
    /**
     * Http请求
     */
    Map<String, String> doRequest(String requestUrl, Map<String, String> token, String method);
}
