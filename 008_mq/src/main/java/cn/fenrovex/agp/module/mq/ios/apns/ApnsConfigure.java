/*
 * Holds the settings for opening an APNs connection: keystore path and password, socket timeout,
 * retry count, and gateway host and port. Fields start with defaults (timeout 30000, 3 retries, a
 * keystore path under /certificate), and load overwrites any field whose "apns." key is present.
 * When host or port is unset, the getters fall back to Apple's production or development gateway,
 * chosen by the isProduct flag.
 */
package cn.fenrovex.agp.module.mq.ios.apns;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.utils.Convert;

import java.lang.reflect.Field;

import javapns.notification.AppleNotificationServer;

public class ApnsConfigure {

	private  int sslSocketTimeout = 30000;

	private  int retryAttempts = 3;

	private String keyStore = "/certificate/Push.p12";

	private  String certificatePassword = "CERTIFICATE_PASSWORD";
	
	private boolean isProduct;

	// APNs gateway; unset, Apple's production or development host and port (by isProduct)
	private String host;

	private int port;

	public String getHost() {
		return host != null ? host : isProduct ? AppleNotificationServer.PRODUCTION_HOST : AppleNotificationServer.DEVELOPMENT_HOST;
	}

	public int getPort() {
		// A port of 0 or below counts as unset, so the default 0 picks the production or
		// development port by isProduct.
		return port > 0 ? port : isProduct ? AppleNotificationServer.PRODUCTION_PORT : AppleNotificationServer.DEVELOPMENT_PORT;
	}

	public int getSslSocketTimeout() {
		return sslSocketTimeout;
	}

	public  void setSslSocketTimeout(int sslSocketTimeout) {
		this.sslSocketTimeout = sslSocketTimeout;
	}

	public int getRetryAttempts() {
		return retryAttempts;
	}

	public void setRetryAttempts(int retryAttempts) {
		this.retryAttempts = retryAttempts;
	}

	public String getKeyStore() {
		return keyStore;
	}

	public void setKeyStore(String keyStore) {
		this.keyStore = keyStore;
	}

	public String getCertificatePassword() {
		return certificatePassword;
	}

	public void setCertificatePassword(String certificatePassword) {
		this.certificatePassword = certificatePassword;
	}

	public ApnsConfigure(String keyStore, String certificatePassword,
			int sslSocketTimeout, int retryAttempts) {
		this.sslSocketTimeout = sslSocketTimeout;
		this.retryAttempts = retryAttempts;
		this.keyStore = keyStore;
		this.certificatePassword = certificatePassword;
	}
	
	/**
	 * This form keeps the default timeout and retry count.
	 */
	public ApnsConfigure(String keyStore, String certificatePassword) {
		this.keyStore = keyStore;
		this.certificatePassword = certificatePassword;
	}

	public ApnsConfigure() {

	}

	public boolean isProduct() {
		return isProduct;
	}

	public void setProduct(boolean isProduct) {
		this.isProduct = isProduct;
	}
	
	// Fills each declared field from the "apns.<fieldName>" configuration entry when present
	public static ApnsConfigure load(ConfigManager.IConfiguration configs) {
		ApnsConfigure configure = new ApnsConfigure();
		// Keys match field names exactly, such as "apns.retryAttempts" or "apns.isProduct". A
		// value that fails to convert or set is printed, and that field keeps its default.
		for (Field f : ApnsConfigure.class.getDeclaredFields()) {
			String str = configs.get("apns." + f.getName());
			if (str != null) {
				try {
					f.set(configure, Convert.toObject(str, f.getType()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return configure;
	}
	
}
