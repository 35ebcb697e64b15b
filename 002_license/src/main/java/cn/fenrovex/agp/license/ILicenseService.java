/*
 * Defines the license service contract on top of the platform's own license interface, plus two
 * plain holders. ValidateArg carries what a check compares, and LicenseArg carries a license's
 * terms.
 */
package cn.fenrovex.agp.license;

import java.util.Date;

public interface ILicenseService extends cn.fenrovex.agp.platform.core.app.ILicenseService {

	public static final String LICENSEFILENAME = "license.lic";

	/**
	 * Filled by LicenseServiceImpl from the current app context and the info.version property,
	 * then compared field by field with the decoded license.
	 */
	public static class ValidateArg {
		String version;
		String appId;
		String brhNo;
		String license;

		public String getVersion() {
			return version;
		}

		public String getAppId() {
			return appId;
		}

		public String getBrhNo() {
			return brhNo;
		}

		public String getLicense() {
			return license;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public void setBrhNo(String brhNo) {
			this.brhNo = brhNo;
		}

		public void setLicense(String license) {
			this.license = license;
		}

	}

	/**
	 * Holds the same terms that the implementation reads from a decoded SaltCode. Mode selects
	 * host binding, and start and end bound the validity period.
	 */
	public static class LicenseArg {
		String version;
		String appIds;
		String mode;
		String saltKey;
		Date start;
		Date end;

		public String getVersion() {
			return version;
		}

		public String getAppIds() {
			return appIds;
		}

		public String getMode() {
			return mode;
		}

		public String getSaltKey() {
			return saltKey;
		}

		public Date getStart() {
			return start;
		}

		public Date getEnd() {
			return end;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public void setAppIds(String appIds) {
			this.appIds = appIds;
		}

		public void setMode(String mode) {
			this.mode = mode;
		}

		public void setSaltKey(String saltKey) {
			this.saltKey = saltKey;
		}

		public void setStart(Date start) {
			this.start = start;
		}

		public void setEnd(Date end) {
			this.end = end;
		}

	}

}
