/*
 * Calls a service method in one of two ways. Locally, it finds a bean in the context and picks a
 * public method by reflection; remotely, it posts the arguments as JSON to a configured server.
 * Locally, invoke uses findMethod to match argument values to parameter types, then repacks a lone
 * trailing value for varargs methods. Remotely, invokeRest builds the URL with
 * PathFileHelper.unionFilePath and parses the reply with SerializeFactory.
 */
package cn.fenrovex.agp.platform.core.app;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.rest.RestClient;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.JSON;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.ClassUtils;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Calls a method of a service bean by bean name and method name.
 */
public class ServiceInvoke {

    /**
     * Invokes the public method of the named bean whose parameters accept the arguments.
     */
    public static Object invoke(String serviceName, String method, Object... args) {
        Object service = ContextManager.find(serviceName, Object.class);
        if (service == null)
            throw new AppException("未找到服务:" + serviceName);
        // A null varargs array counts as no arguments, so only methods with zero parameters can
        // match.
        Object[] arguments = args == null ? new Object[0] : args;
        Method m = findMethod(service.getClass(), method, arguments);
        if (m == null)
            throw new AppException(String.format("服务%s未找到方法%s", serviceName, method));
        Class<?>[] types = m.getParameterTypes();
        int last = types.length - 1;
        // Varargs methods come only from findMethod's same-count fallback. If the last value is
        // not already the array, it is wrapped, so log(String...) called with "hi" gets new
        // String[]{"hi"}. The clone leaves the caller's array intact.
        if (m.isVarArgs() && arguments[last] != null && !types[last].isInstance(arguments[last])) {
            arguments = arguments.clone();
            Object packed = Array.newInstance(types[last].getComponentType(), 1);
            Array.set(packed, 0, arguments[last]);
            arguments[last] = packed;
        }
        try {
            m.setAccessible(true);
            return m.invoke(service, arguments);
        } catch (InvocationTargetException e) {
            // Unchecked exceptions of the target pass through unwrapped; checked ones become
            // AppException.
            Throwable t = e.getTargetException();
            if (t instanceof RuntimeException)
                throw (RuntimeException) t;
            throw new AppException(t);
        } catch (IllegalAccessException e) {
            throw new AppException(e);
        }
    }

    /**
     * Returns the first public method with this name and exact parameter count whose types accept
     * every argument, where null fits any non-primitive. Otherwise it returns the first varargs
     * method of that count, even if it does not accept the values.
     */
    private static Method findMethod(Class<?> cls, String name, Object[] args) {
        Method varMatch = null;
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name))
                continue;
            Class<?>[] types = m.getParameterTypes();
            if (types.length != args.length)
                continue;
            boolean ok = true;
            for (int i = 0; i < types.length && ok; i++) {
                ok = args[i] == null ? !types[i].isPrimitive() : ClassUtils.isAssignableValue(types[i], args[i]);
            }
            if (ok)
                return m;
            if (varMatch == null && m.isVarArgs())
                varMatch = m;
        }
        return varMatch;
    }

    /**
     * Calls a service of a remote server over REST: POST &lt;service.serverUrl&gt;/api/&lt;provide&gt;/&lt;functionName&gt;
     * with the argument as JSON body (several arguments as arg0, arg1...); the JSON answer is parsed.
     */
    @SuppressWarnings("unchecked")
    public static Object invokeRest(String provide, String functionName, Object[] invokeArgument) {
        String serverUrl = ConfigManager.getProperty("service.serverUrl");
        if (StringUtils.isBlank(serverUrl))
            throw new AppException("未配置service.serverUrl");
        RestClient client = ContextManager.find(RestClient.class);
        if (client == null)
            client = new RestClient();
        // Backslashes are replaced because unionFilePath joins with File.separator, which is a
        // backslash on Windows; provide "user" and functionName "get" give
        // <serverUrl>/api/user/get.
        String url = PathFileHelper.unionFilePath(serverUrl, "api", provide, functionName).replace('\\', '/');
        Map<String, Object> params = new LinkedHashMap<>();
        // A single non-null argument that becomes a JSON object is spread as top-level fields, and
        // a scalar or list goes under arg0. Several arguments, or a lone null, become arg0, arg1
        // and so on.
        if (invokeArgument != null && invokeArgument.length == 1 && invokeArgument[0] != null) {
            Object json = JSON.toJSON(invokeArgument[0]);
            if (json instanceof Map)
                params.putAll((Map<String, Object>) json);
            else
                params.put("arg0", json);
        } else if (invokeArgument != null) {
            for (int i = 0; i < invokeArgument.length; i++)
                params.put("arg" + i, invokeArgument[i]);
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        String response = client.exchange(url, HttpMethod.POST, headers, params);
        // A blank reply yields null without parsing.
        return StringUtils.isBlank(response) ? null : SerializeFactory.parseJson(response);
    }
}
