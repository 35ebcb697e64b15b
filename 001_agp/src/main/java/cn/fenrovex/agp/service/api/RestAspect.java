/*
 * Intercepts calls on RestApi-marked beans and sends them through a configured IApiInvoker bean
 * instead of running the local method body. The around advice names the call after the method's
 * first interface. It unwraps Result replies that the method does not declare, and runs the local
 * method if any exception occurs. The before and after advice share per-thread timing.
 */
package cn.fenrovex.agp.service.api;

import cn.fenrovex.agp.platform.core.app.Result;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class RestAspect {
    static final Logger log = LoggerFactory.getLogger(RestAspect.class);

    /**
     * Written by doBefore and read by doAfter on the same thread.
     */
    ThreadLocal<Long> beginTime = new ThreadLocal<>();

    /** 定义一个切入点. */
    @Pointcut("@within(cn.fenrovex.agp.service.api.RestApi)||@annotation(cn.fenrovex.agp.service.api.RestApi)")
    public void restService(){

    }

    @Around("restService()")
    public Object exec(ProceedingJoinPoint joinPoint) throws Throwable {
        try{
            MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
            Method method = methodSignature.getMethod();
            // A declaring class with no interface throws here, which drops to the local call in
            // the catch block.
            Class<?> provide = method.getDeclaringClass().getInterfaces()[0];
            String apiInvokerName = ConfigManager.getProperty("service.serviceApiInvoker");
            // The default equals the bean name Spring gives RestApiInvoker.
            apiInvokerName = StringUtils.isEmpty(apiInvokerName)?"restApiInvoker":apiInvokerName;
            IApiInvoker apiInvoker = ContextManager.find(apiInvokerName, IApiInvoker.class);
            Object obj;
            // Zero or one argument goes as the raw array. More arguments become a map in parameter
            // order, e.g. (String a, int b) gives {a, b}, or arg0, arg1 when names are not
            // compiled in.
            if(joinPoint.getArgs().length <=1){
                obj = apiInvoker.invoke(provide.getSimpleName(), method.getName(), joinPoint.getArgs());
            }else{
                Map<String, Object> map = new LinkedHashMap<>();
                for (int i=0;i<method.getParameters().length;i++){
                    map.put(method.getParameters()[i].getName(), joinPoint.getArgs()[i]);
                }
                obj = apiInvoker.invoke(provide.getSimpleName(), method.getName(), map);
            }

            // E.g. a Result reply to a method declaring String returns only its data.
            if(Result.class.isAssignableFrom(method.getReturnType()) || !(obj instanceof Result)){
                return obj;
            }else{
                return ((Result)obj).getData();
            }

        }catch(Exception e){
            log.warn(e);
            return joinPoint.proceed();
        }
    }

    @Before("restService()")
    public void doBefore(JoinPoint joinPoint) {
        // 记录调用开始时间
        beginTime.set(System.currentTimeMillis());
    }

    @After("restService()")
    public void doAfter(JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        // Elapsed milliseconds since doBefore on this thread.
        log.info("{} statistic time:{}, note:{}", method.getName(), System.currentTimeMillis() - beginTime.get());
    }
}
