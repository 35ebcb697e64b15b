/*
 * Holds a page's input and shared argument dictionaries and resolves parameter names against them,
 * looking in the shared one first.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

/**
 * <p> 文件描述: 页面/模块初始化参数类。</p>
 */
public class PageInitArg implements IParamerValueResolver {

    private MobileDictionary inputArgument;
    private MobileDictionary sharedArgument;

    @Override
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject value) {
        // An empty name skips both lookups and returns false.
        if (!StringUtils.isEmpty(paramerName)) {
            // Shared arguments take precedence: if both dictionaries hold the name, the shared
            // value is returned and the input value is never read. Presence is tested with
            // containsKey, not by the value.
            if (getSharedArgument() != null && getSharedArgument().containsKey(paramerName)) {
                value.argValue = getSharedArgument().get(paramerName);
                return true;
            }

            // Reached only when the shared dictionary is null or lacks the name.
            if (getInputArgument() != null && getInputArgument().containsKey(paramerName)) {
                value.argValue = getInputArgument().get(paramerName);
                return true;
            }
        }

        value = null;
        return false;
    }

    /**
     * 输入参数
     */

    public MobileDictionary getInputArgument() {
        return this.inputArgument;
    }

    /**
     * 共享的数据
     */

    public MobileDictionary getSharedArgument() {
        return this.sharedArgument;
    }

    /**
     * 输入参数
     */


    public void setInputArgument(MobileDictionary inputArgument) {
        this.inputArgument = inputArgument;
    }

    /**
     * 共享的数据
     */


    public void setSharedArgument(MobileDictionary sharedArgument) {
        this.sharedArgument = sharedArgument;
    }
}
