package cn.fenrovex.agp.service.condition;

import cn.fenrovex.agp.platform.utils.StringUtils;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * 运行模式判定条件对象
 *
 */
public class ReleaseRunningModeConditon implements Condition {

    /**
     *  执行模式配置项的名称,以下情况将返回true
     *  1. 执行模式配置项的值为 release
     * @param context {@link ConditionContext}
     * @param metadata {@link AnnotatedTypeMetadata}
     * @return 执行模式为 release 返回 true,否则返回false
     */
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        // A missing runningmode property counts as not release; the comparison ignores case, so
        // "RELEASE" also matches.
        String runningMode =  context.getEnvironment().getProperty("runningmode");
        return runningMode !=null && StringUtils.equalsIgnoreCase(runningMode, "release");
    }
}
