/*
 * Defines the contract for pluggable OAuth providers covering token checks, issuing, refreshing
 * and sign-out, plus a static helper that finds a provider bean by type and asks it for a redirect
 * URI.
 */
package cn.fenrovex.agp.module.security.oauth;

import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.ioc.SpringUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.sys.OauthInfo;

public interface IOauthProvider {
	
	IUser checkAuthenticate(String authenToken,String appId);
	OauthInfo authenticate(Object args,String appId) ;
	IUser checkToken(OauthInfo token,RefObject<Object> result);
	boolean checkAuthenticate(Object args);

	OauthInfo refushTolen(OauthInfo token);
	boolean quitAuthenticate(String token);
	String parseRedirectUri(String appId, String type);

	static String getRedirectUri(String appId, String type){
		// The type string is used as the Spring bean name.
		IOauthProvider provider = SpringUtil.getBean(type, IOauthProvider.class);
		String url = null;
		// Returns null when type is empty or no provider bean is found.
		if(!StringUtils.isEmpty(type) && provider != null){
			url = provider.parseRedirectUri(appId,type);
		}

		return url;

	}
}
