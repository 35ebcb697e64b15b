/*
 * Lists the supported file kinds and adds an Integer lookup.
 */
package cn.fenrovex.agp.service.model.file;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum FileType implements EnumUtil.IEnumValue {
	pdf, xls, doc, wps, jpg, qrcode, csv;

	/**
	 * Delegates to EnumUtil, passing doc as the fallback argument.
	 */
	public static FileType valueOf(Integer v) {
		return EnumUtil.valueOf(values(), v, FileType.doc);
	}
}
