/*
 * Enumerates the ways a dictionary field presents or references its value, each with a fixed
 * integer code, and maps codes back to constants. The declaration order does not follow the
 * numeric order of the codes.
 */
package cn.fenrovex.agp.service.model.datasource;

import java.util.HashMap;

public enum ResDictFieldRefType {

	/**
	 *  无类型
	 */
	None(0),

	/**
	 *  键名类型
	 */
	KeyName(1),

	/**
	 *  图像类型
	 */
	Image(2),

	/**
	 *  附件类型
	 */
	Attach(3),

	/**
	 *  勾选类型   
	 */
	Check(11),

	/**
	 *  动态类型   
	 */
	Dynamic(14),

	/**
	 *  富文本   
	 */
	RichText(8),

	/**
	 *  视频类型   
	 */
	Video(12),

	/**
	 *  条形码类型   
	 */
	BarCode(4),

	/**
	 *  二维码类型   
	 */
	QRCode(5),

	/**
	 *  进度条类型   
	 */
	ProcessBar(6),

	/**
	 *  颜色类型   
	 */
	Color(7),

	/**
	 *  字体类型   
	 */
	FontFamily(9),

	/**
	 *  字号类型   
	 */
	FontSize(10),

	/**
	 *  签字类型   
	 */
	Signature(13),

	/**
	 *  排名类型  
	 */
	Ranking(15),

	/**
	 *  问卷类型   
	 */
	Question(16);




    private int intValue;
    /**
     * Code-to-constant map. It has no initializer because enum constants are built before other
     * static initializers run, so an initializer would replace the map the constructors already
     * filled.
     */
    private static HashMap<Integer, ResDictFieldRefType> mappings;
    private static synchronized HashMap<Integer, ResDictFieldRefType> getMappings() {
	    if (mappings == null) {
	        mappings = new HashMap<Integer, ResDictFieldRefType>();
	    }
	    return mappings;
    }

    private ResDictFieldRefType(int value) {
	    intValue = value;
	    getMappings().put(value, this);
    }

    public int getValue() {
        return intValue;
    }
    /**
     * A null code gives None; a code with no matching constant gives null.
     */
    public static ResDictFieldRefType valueOf(Integer value) {
    	if (value == null) return None;
    	return getMappings().get(value);
    }   
    /**
     * Linear scan over all constants; value must be non-null because value.equals is called on it.
     */
    public static ResDictFieldRefType fromValue(Integer value) {
        ResDictFieldRefType[] enumValues = ResDictFieldRefType.values();
        for (ResDictFieldRefType v : enumValues) {
            if (value.equals(v.getValue())) return v;
        }
        return null;
    }
}
