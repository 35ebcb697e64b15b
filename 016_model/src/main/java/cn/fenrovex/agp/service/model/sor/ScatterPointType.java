/*
 * Three fiber-event kinds; valueOf(Integer) maps a code through EnumUtil, passing LOSS as the
 * fallback.
 */
package cn.fenrovex.agp.service.model.sor;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum ScatterPointType implements EnumUtil.IEnumValue {
	LOSS, BREAK, END;

	public static ScatterPointType valueOf(Integer i) {
        return EnumUtil.valueOf(values(), i, LOSS);
    }
}
