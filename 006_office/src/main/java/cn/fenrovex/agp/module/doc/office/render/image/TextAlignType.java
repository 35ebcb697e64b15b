/*
 * Names ten text alignments, each mapped to an integer by its declaration position and back
 * through EnumUtil.
 */
package cn.fenrovex.agp.module.doc.office.render.image;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum TextAlignType{
	/**
	 * 无
	 */
	None,
	/**
	 * 左
	 */
	Left,
	
	/**
	 * 中
	 */
	Center,

	/**
	 * 右
	 */
	Right,
	
	/**
	 * 左上
	 */
	LT,
	
	/**
	 * 中上
	 */
	CT,
	
	/**
	 * 右上
	 */
	RT,
	
	/**
	 * 左下
	 */
	LB,
	
	/**
	 * 中下
	 */
	CB,
	
	/**
	 * 右下
	 */
	RB;
	
    /**
     * Inserting or reordering constants shifts these values.
     */
    public int getValue() {
        return this.ordinal();
    }

    /**
     * None is passed to EnumUtil as the default.
     */
    public static TextAlignType valueOf(Integer id) {
        return EnumUtil.valueOf(TextAlignType.class, id, None);
    }
}
