package cn.fenrovex.agp.service.model.sys;

/**
 * Login without password (e.g. after a QR code scan): the account and the app/branch it logs into.
 */
public class NoPwdLoginArgument {
	private String userName;
	/**
	 * appid and brhNo together pick the application and branch the account logs into.
	 */
	private String appid;
	private String brhNo;

	public String getUserName() {
		return userName;
	}

	public String getAppid() {
		return appid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setBrhNo(String brhNo) {
		this.brhNo = brhNo;
	}
}
