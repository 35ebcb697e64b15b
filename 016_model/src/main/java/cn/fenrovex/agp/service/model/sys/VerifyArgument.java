/*
 * Holds a verification code together with the app ID and authentication type it applies to,
 * through plain setters and getters; authType is an int that reads 0 until set.
 */
package cn.fenrovex.agp.service.model.sys;

public class VerifyArgument
{
    /**
     * 认证码
     */
    private String code;
    /**
     * 应用ID
     */
    private String authAppId;
    /**
     * 认证类型
     */
    private int authType;
	public void setCode(String code) {
		this.code = code;
	}
	public void setAuthAppId(String authAppId) {
		this.authAppId = authAppId;
	}
	public void setAuthType(int authType) {
		this.authType = authType;
	}
	public String getCode() {
		return this.code;
	}
	public String getAuthAppId() {
		return this.authAppId;
	}
	public int getAuthType() {
		return this.authType;
	}
    
}
