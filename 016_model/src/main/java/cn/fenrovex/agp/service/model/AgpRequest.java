/*
 * Request entity that carries an extensible map of extra parameters and exposes them through the
 * parameter-resolver contract. A caller passes a name and an optional range, and the value found
 * in the map, or null, comes back through the reference object.
 */
package cn.fenrovex.agp.service.model;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 请求参数实体.
 */
public class AgpRequest implements IParamerValueResolver, Serializable {

    /**
     * 序列
     */
    private static final long serialVersionUID = 1L;

    /**
     * 可扩展参数集合.
     */
    private HashMap<String, Object> extDatas;


    /**
     * 重写接口
     *
     * @param paramerName       参数名称
     * @param paramerNameRange  参数名称范围集合
     * @param refObject         参数值实体
     * @return boolean
     */
    @Override
    public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject refObject) {
        //　目前无需为range名称，获取ext中的数据
        if (extDatas != null && !StringUtils.isBlank(paramerName) && (paramerNameRange == null || paramerNameRange.length == 0)) {
            // Only a non-blank name with a null or empty range is looked up; a missing map or any
            // range skips straight to the failure path.
            refObject.argValue = extDatas.get(paramerName);
            if (null != refObject.argValue) {
                return true;
            }
        }
        // Every failure path, including a key mapped to null, clears argValue, so the caller never
        // reads a value left from an earlier call.
        refObject.argValue = null;
        return false;
    }

    /**
     * 获取可扩展参数集合.
     *
     * @return 可扩展参数集合
     */
    public HashMap<String, Object> getExtDatas() {
        return this.extDatas;
    }

    /**
     * 设置可扩展参数集合.
     *
     * @param extDatas 可扩展参数集合
     */
    public void setExtDatas(HashMap<String, Object> extDatas) {
        // The map is stored by reference, so later changes the caller makes to it are seen by
        // resolveParamerValue.
        this.extDatas = extDatas;
    }
}
