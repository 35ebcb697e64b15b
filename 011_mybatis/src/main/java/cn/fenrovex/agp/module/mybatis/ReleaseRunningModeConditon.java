package cn.fenrovex.agp.module.mybatis;

import cn.fenrovex.agp.platform.utils.StringUtils;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * 运行模式 runningmode 为 release 时匹配
 */
public class ReleaseRunningModeConditon implements Condition {
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {

        // The check is case-insensitive, and a missing property does not match.
        String runningMode = context.getEnvironment().getProperty("runningmode");
        if(runningMode !=null && StringUtils.equalsIgnoreCase(runningMode,"release")){
            return true;
        }
        return false;
    }
}
