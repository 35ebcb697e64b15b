/*
 * Checks whether the current app may run. It looks up the app's stored license code, RSA-decrypts
 * it, parses the JSON into a SaltCode, and compares its version, app ids, host binding and
 * validity dates with the running environment. The public validateLicense() builds a ValidateArg
 * from AppContext and configuration, then passes it through the private overloads. Those overloads
 * turn any decoding failure into a false result. getSaltKey() produces this host's fingerprint
 * from HostHelper, serialized to JSON and encoded with CryptoTools. The class holds no fields.
 */
package cn.fenrovex.agp.license.impl;

import cn.fenrovex.agp.license.ILicenseService;
import cn.fenrovex.agp.license.util.HostHelper;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.CryptoTools;
import cn.fenrovex.agp.platform.utils.Endecrypt;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.sys.SaltCode;
import cn.fenrovex.agp.service.model.sys.SaltKey;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class LicenseServiceImpl implements cn.fenrovex.agp.license.ILicenseService {

	/**
	 * The license.privatekey property wins; the built-in key text applies only when that property
	 * is missing or empty.
	 */
	private String getPrivateKey() {
		String key = ConfigManager.getProperty("license.privatekey");
		if (!StringUtils.isEmpty(key))
			return key;
		return "YOUR_LICENSE_RSA_PRIVATE_KEY";
	}

	/**
	 * Any failure in collecting, serializing or encoding is rethrown unchecked as AppException.
	 */
	public String getSaltKey() {
		try {
			SaltKey key = getSaltKeyObj();
			String json = SerializeFactory.toJson(key);
			CryptoTools crytoTools = new CryptoTools();
			String saltkey = crytoTools.encode(json);
			return saltkey;
		} catch (Exception e) {
			throw new AppException (e);
		}
	}

	/*
	 * 生成SaltKey
	 */
	SaltKey getSaltKeyObj() {
		// The host-binding checks in validateLicense compare against these same four values, so
		// both sides must come from this method.
		SaltKey key = new SaltKey();
		key.setMachine(HostHelper.getHostName());
		key.setCpu(HostHelper.getCpuSize());
		key.setMemsize((int) HostHelper.getTotalMem());
		key.setHardcode(HostHelper.getBiosCode());
		return key;
	}

	public boolean validateLicense() {
		// The license code is read from the app's SysAppCfg; it is null when no config object is
		// found.
		String appLicenseInfo = this.getAppLicenseInfo(AppContext.getCurrentAppIdNoBrno(), AppContext.getCurrentBrhNo());

		if (StringUtils.isEmpty(appLicenseInfo))
			return true;

		if (!StringUtils.isEmpty(appLicenseInfo)) {
			ValidateArg arg = new ValidateArg();
			arg.setAppId(AppContext.getCurrentAppIdNoBrno());
			arg.setBrhNo(AppContext.getCurrentBrhNo());
			arg.setVersion(ConfigManager.getProperty("info.version"));
			arg.setLicense(appLicenseInfo);

			// A missing license, a decode error or any mismatched term falls through to the log
			// line and false.
			if (validateLicense(arg))
				return true;
		}
		Logger.info(LicenseServiceImpl.class, "授权码无效");
		return false;
	}

	private String decodeRSA(String text) {
		try {
			// Decrypts with the key from getPrivateKey(). Checked errors become AppException, so
			// callers see a single unchecked type.
			return Endecrypt.decryptBigRSA(text, getPrivateKey());
		} catch (Exception e) {
			throw new AppException (e);
		}
	}

	private Object getLinceseInfo(String license) {
		try {
			String codeStr = decodeRSA(license);
			// The decrypted text must be JSON matching SaltCode, or parsing fails and is rethrown.
			SaltCode key = (SaltCode) SerializeFactory.parseJson(codeStr, SaltCode.class);
			return key;
		} catch (Exception e) {
			throw new AppException (e);
		}
	}

	private boolean validateLicense(ValidateArg arg) {
		if (arg.getLicense() == null)
			return false;
		try {
			// getLinceseInfo throws on a malformed license; the catch below turns that into false
			// rather than letting it propagate.
			SaltCode key = (SaltCode) getLinceseInfo(arg.getLicense());
			return validateLicense(arg, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void main(String[] args) {
		LicenseServiceImpl licenseService = new LicenseServiceImpl();
		// Decodes a fixed license string with the configured or built-in key and discards the
		// result.
		SaltCode key = (SaltCode) licenseService.getLinceseInfo("XQFXnDTHv8wsozHNJZ1ZeXB2eaM6hvw4KjgltwXGEpDFCE+qkcr7qG+HNTPB8DsbcLL43swUL1G2LLo5TB8ACMAesSTcnWNHm+hrkuxnbjGingfNUbvuvzX3ddwU5eKG5FMLpGMCWByEvuTJrLrVKev4xh2FwyA1CMiotu/q0eQ2WDr81GrSzMa4XUROdN4FdikmvOHpGaQRksafehJ+qBirOURkuMQc1wNUZeG0f5x6yZGkVej7p4jpTYV40IcVtJAvoMPgtDwlqbxZ21Ti9daJYiSADpCeTvdNPRvQqYMVBPRXSduqLxE25rhTlp0RlNZx7Va94QXD62r6VYcOmq==");
		
	}
	
	/**
	 * Each non-empty term in the license narrows acceptance. An empty version, app id list or
	 * mode, and a null start or end, impose no constraint.
	 */
	private boolean validateLicense(ValidateArg arg, SaltCode key) {
		if (!StringUtils.isEmpty(key.getVersion())) {
			if (!StringUtils.equals(arg.getVersion(), key.getVersion())) {
				Logger.info(LicenseServiceImpl.class, "版本号不匹配：" + arg.getVersion() + " " + key.getVersion());
				return false; 
			}
		}
		if (!StringUtils.isEmpty(key.getAppIds())) {
			// Example: appIds "a,b" accepts app a or b, and any other app id fails here.
			List<String> list = StringUtils.splitRemoveEmpty(key.getAppIds(), ",");
			if (!list.contains(arg.getAppId())) {
				Logger.info(LicenseServiceImpl.class, "APPID不匹配：" + list.toString() + " " + arg.getAppId());
				return false;
			}
		}
		if (!StringUtils.isEmpty(key.getMode())) {
			// Mode matching ignores case. "infinite" returns at once, so the date checks below are
			// skipped as well.
			if (key.getMode().toLowerCase().equals("infinite")) { // 无限制
				return true;
			}
			// A mode value not listed below compares nothing and goes straight on to the date
			// checks.
			SaltKey hostKey = getSaltKeyObj();
			// "all" requires the host name and all hardware values to match. "hard" drops the host
			// name, so a renamed machine with the same hardware still passes.
			if (key.getMode().toLowerCase().equals("all")) { // 机器及硬件都匹配
				if (!StringUtils.equals(hostKey.getMachine(), key.getMachine()))
					return false;
				if (!StringUtils.equals(hostKey.getCpu(), key.getCpu()))
					return false;
				if (!StringUtils.equals(hostKey.getMemsize(), key.getMemsize()))
					return false;
				if (!StringUtils.equals(hostKey.getHardcode(), key.getHardcode()))
					return false;
			} else if (key.getMode().toLowerCase().equals("machine")) { // 机器名匹配
				if (!StringUtils.equals(hostKey.getMachine(), key.getMachine()))
					return false;
			}
			else if (key.getMode().toLowerCase().equals("hard")) { // 硬件匹配
				if (!StringUtils.equals(hostKey.getCpu(), key.getCpu()))
					return false;
				if (!StringUtils.equals(hostKey.getMemsize(), key.getMemsize()))
					return false;
				if (!StringUtils.equals(hostKey.getHardcode(), key.getHardcode()))
					return false;
			}

		}
		// Both bounds are inclusive: a time equal to start is not before it, and a time equal to
		// end is not after it.
		Date now = GeneralUtil.Now();
		if (key.getStart() != null) {
			if (now.before(key.getStart())) {
				Logger.info(LicenseServiceImpl.class, "授权时间不匹配" + now + " " + key.getStart());
				return false;
			}
		}

		if (key.getEnd() != null) {
			if (now.after(key.getEnd())) {
				Logger.info(LicenseServiceImpl.class, "授权时间不匹配" + now + " " + key.getEnd());
				return false;
			}
		}
		return true;
	}

	private String getAppLicenseInfo(String appId, String brhNo) {
		SysAppCfg sysApp = SysAppCfg.getSysAppCfg(appId, true);
		if (sysApp == null) {
			Logger.info(LicenseServiceImpl.class, "授权码认证:未到APP配置对象");
			return null;
		}
		// The stored saltcode is the encrypted license text, returned unchanged.
		return sysApp.getSaltcode();
	}

}
