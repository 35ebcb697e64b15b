package cn.fenrovex.agp.service.model.sys;

import cn.fenrovex.agp.platform.core.app.IUser;

/**
 * An OAuth access token with what came with it: lifetime in seconds, refresh token, client id,
 * token type, id (jti), open id, and the local user it was issued to.
 */
public class OauthInfo {
	private String token;
	private Integer expiresIn;
	private String refreshToken;
	private String clientId;
	private String tokenType;
	private String jti;
	private String openId;
	private IUser tagUser;

	public String getToken() {
		return token;
	}

	public String getClientId() {
		return clientId;
	}

	public String getOpenId() {
		return openId;
	}

	public IUser getTagUser() {
		return tagUser;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setExpiresIn(Integer expiresIn) {
		this.expiresIn = expiresIn;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public void setJti(String jti) {
		this.jti = jti;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setTagUser(IUser tagUser) {
		this.tagUser = tagUser;
	}
}
