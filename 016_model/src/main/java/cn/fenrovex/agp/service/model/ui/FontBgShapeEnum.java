/*
 * Enumerates the shapes a text background can take; valueOf(Integer) maps an id to a constant,
 * passing NULL to EnumUtil as the default.
 */
package cn.fenrovex.agp.service.model.ui;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum FontBgShapeEnum implements EnumUtil.IEnumValue {
	NULL,
	/**
	 * Circle
	 */
	Circle,
	/**
	 * Rectangle
	 */
	Rectangle,
	/**
	 * RoundedRectangle
	 */
	RoundedRectangle;
	
	public static FontBgShapeEnum valueOf(Integer id) {
		return EnumUtil.valueOf(FontBgShapeEnum.values(), id, FontBgShapeEnum.NULL);
	}

}
