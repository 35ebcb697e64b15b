/*
 * Names five attach type constants, tagged with EnumUtil.IEnumValue.
 */
package cn.fenrovex.agp.service.model.doc;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum AttachType implements EnumUtil.IEnumValue {
	db_attach, share_file_attach, ftp_attach, file_attach, fastdfs_attach
}
