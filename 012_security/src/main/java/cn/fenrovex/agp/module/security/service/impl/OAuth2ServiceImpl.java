/*
 * Sends a request to a remote endpoint and turns its JSON reply into a map, under the bean name
 * oauth2. A POST passes the parameter map to HttpUtil.post; any other method appends the map to
 * the URL as a query string built by parseParams and calls HttpUtil.get.
 */
package cn.fenrovex.agp.module.security.service.impl;

import cn.fenrovex.agp.module.security.service.TPLoginService;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.HttpUtil;

import com.alibaba.fastjson.JSON;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("oauth2")
public class OAuth2ServiceImpl implements TPLoginService {
    protected static Logger log = LoggerFactory.getLogger(OAuth2ServiceImpl.class);

    @Override
    public Map<String, String> doRequest(String url, Map<String, String> token, String type) {
        String result;
        // Only the exact string POST takes this branch; null, lower-case post or GET all go to the
        // query-string branch.
        if("POST".equals(type)){
            result =  HttpUtil.post(url,token);
        }else{
            url = url + "?" + parseParams(token);
            result =  HttpUtil.get(url);
        }
        // A reply that does not parse as JSON yields an empty map instead of an exception.
        try{
            return JSON.parseObject(result,Map.class);
        }catch (Exception e){
            return new HashMap<>();
        }
    }

    /**
     * Joins entries in map iteration order as key=value with & between them, UTF-8 encoding only
     * the values; {a: "x y", b: null} gives a=x+y&b=null. An empty map gives an empty string, so
     * the URL ends in a bare ?.
     */
    private String parseParams(Map<String, String> map){
        String query ="";
        boolean first = true;
        for(String key : map.keySet()){
            if(first){
                query = key + '=' + URLEncoder.encode(String.valueOf(map.get(key)), StandardCharsets.UTF_8);
            }else{
                query += '&' + key + '=' + URLEncoder.encode(String.valueOf(map.get(key)), StandardCharsets.UTF_8);
            }
            first = false;
        }
        return query;
    }

}
