/*
 * Bundles one QR code's configuration with two argument dictionaries and resolves named parameters
 * from them for IParamerValueResolver callers. Input arguments are searched before shared ones, so
 * an input entry hides a shared entry of the same name.
 */
package cn.fenrovex.agp.service.model.ui;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

public class QRCodeArgument implements  IParamerValueResolver {
	private String qrId;
    /**
     * Either dictionary may be left null; resolution then skips it.
     */
    private MobileDictionary inputArgument;
    private MobileDictionary sharedArgument;
    private SysUIQRCode qrCode;
	public QRCodeArgument()
	{
	}
	/**
	 * paramerNameRange is not used. A blank name, or a miss in both dictionaries (including when
	 * both are null), clears value to null and returns false.
	 */
	@Override
	public boolean resolveParamerValue(String paramerName, String[] paramerNameRange, RefObject value) {
		if (StringUtils.isNotBlank(paramerName))
        {
            if (getInputArgument() != null)
            {
                if (getInputArgument().tryGetValue(paramerName,  value))
                {
                    return true;
                }
            }

            if (getSharedArgument() != null)
            {
                if (getSharedArgument().tryGetValue(paramerName,  value))
                {
                    return true;
                }
            }
        }
        value.setArgValue(null);
        return false;
	}
	public void setQrId(String qrId) {
		this.qrId = qrId;
	}
	public void setInputArgument(MobileDictionary inputArgument) {
		this.inputArgument = inputArgument;
	}
	public void setSharedArgument(MobileDictionary sharedArgument) {
		this.sharedArgument = sharedArgument;
	}
	public void setQrCode(SysUIQRCode qrCode) {
		this.qrCode = qrCode;
	}
	public String getQrId() {
		return qrId;
	}
	public MobileDictionary getInputArgument() {
		return inputArgument;
	}
	public MobileDictionary getSharedArgument() {
		return sharedArgument;
	}
	public SysUIQRCode getQrCode() {
		return qrCode;
	}
}
