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

        // The property is named cacheType but holds the runningmode value. The check is
        // case-insensitive, and a missing property does not match.
        String cacheType = context.getEnvironment().getProperty("runningmode");
        if(cacheType !=null && StringUtils.equalsIgnoreCase(cacheType,"release")){
            return true;
        }
        return false;
    }
}
