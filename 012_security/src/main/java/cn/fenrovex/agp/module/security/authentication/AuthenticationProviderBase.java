/*
 * Base for authentication providers: each subclass gets a logger named after its concrete class,
 * basic user-code and password checks, and secret encode/decode hooks that subclasses may
 * override.
 */
package cn.fenrovex.agp.module.security.authentication;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.util.SecurityHelper;

public abstract class AuthenticationProviderBase implements IAuthenticationProvider {
	protected Logger log;
	public AuthenticationProviderBase(){
		log = LoggerFactory.getLogger(this.getClass());
	}
	
	public boolean userCodeValide(String usercode) {
		if (StringUtils.isBlank(usercode)) {
			return false;
		}
		// Rejects any code containing one of these characters, including space and single quote;
		// for example "a-b" fails while "ab_1" passes.
		String fs = " ',;:?(){}+-|\\%*&~`!^";
		int index = StringUtils.indexOfAny(usercode, fs.toCharArray());
		if (index >= 0) {
			return false;
		}
		if (usercode.length() > 100) {
			return false;
		}
		return true;
	}

	public boolean passwordValide(String password) {
		if (StringUtils.isBlank(password)) {
			return false;
		}
		return true;
	}

	/**
	 * userName is unused here; both hooks only pass the password and mode to SecurityHelper, and
	 * subclasses overriding them may use it.
	 */
	protected String encodeSecret(String userName, String passWord, String secretMode) {
		return SecurityHelper.encodeSecret(passWord, secretMode);
	}

	protected String decodeSecret(String userName, String passWord, String secretMode) {
		return SecurityHelper.decodeSecret(passWord, secretMode);
	}

}
