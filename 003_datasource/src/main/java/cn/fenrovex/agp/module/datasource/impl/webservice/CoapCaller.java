/*
 * Performs a CoAP request through the IRestTemplate bean named coapTemplate and records the final
 * URL, the encoded parameters and the response in a WebServiceResult. GET and DELETE send the
 * parameters in the query string; POST and PUT send them as the body. Status 1 marks a completed
 * call, and any other method returns the result with nothing filled in.
 */
package cn.fenrovex.agp.module.datasource.impl.webservice;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.rest.IRestTemplate;
import cn.fenrovex.agp.platform.utils.AssertHelper;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.webservice.WebServiceResult;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.HttpMethod;

public class CoapCaller
{    
    public static WebServiceResult callService(String url, String method, Map<String, String> paras,Map<String, String> headers)
    {
        WebServiceResult result=new WebServiceResult();
        AssertHelper.notEmpty(url, "url 不能为空！");
        AssertHelper.notEmpty(method, "method 不能为空！");
        
        IRestTemplate restTemplate=ContextManager.find("coapTemplate",IRestTemplate.class);
        AssertHelper.notNull(restTemplate,"Coap模块无法加载！");
        HttpMethod m = RestfulCaller.getRequestMethod(method);        
        if(m==HttpMethod.GET||m==HttpMethod.DELETE)
        {
        	//处理地址栏参数
            int queryStart=url.indexOf("?");            
            // A query already on the URL is merged into paras, and a caller's map is changed in
            // place. For example, "r?a=1" with {b=2} leaves paras holding both a and b, with url
            // cut to "r" before re-encoding.
            if(queryStart>0)
            {                
                String queryString=url.substring(queryStart+1);
                if(paras==null)
                	paras=new LinkedHashMap<String,String>();
                paras.putAll(RestfulCaller.encodeParas(queryString));
            	url=url.substring(0,queryStart);
            }
            String postParas= RestfulCaller.encodeGetParas(paras);
            
            if(StringUtils.isNotBlank(postParas))
            	url = url.indexOf("?")>0? url+"&"+postParas :url+"?"+postParas;
            
            result.setUrl(url);
            result.setParams(postParas);
            
            String data = m==HttpMethod.DELETE ? restTemplate.delete(url) : restTemplate.get(url);
            result.setData(data);
            result.setStatus(1);
        }
        else if(m==HttpMethod.POST||m==HttpMethod.PUT)
        {
        	
            // For POST and PUT, the encoded parameters become the request body and the URL is used
            // exactly as given.
            String postParas= RestfulCaller.encodeGetParas(paras);
            String data = m==HttpMethod.PUT ? restTemplate.put(url,postParas) : restTemplate.post(url,postParas);
            result.setUrl(url);
            result.setParams(postParas);
            result.setData(data);
            result.setStatus(1);
        }
        return result;
    }
}
