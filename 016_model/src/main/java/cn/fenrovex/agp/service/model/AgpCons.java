/*
 * Picks a service implementation name from configuration, reading "service.<name>" keys and
 * falling back to a built-in default when the key is absent.
 */
package cn.fenrovex.agp.service.model;

import cn.fenrovex.agp.platform.core.config.ConfigManager;

public class AgpCons {

	public static String getAgpModelServiceName() {
		// Outside release mode the debug name wins even when a configured value exists.
		if (ConfigManager.isRelease() == false) {
			// 开发环境使用
			return "debugAgpModelServiceImpl";
		}

		return getProperty("service.agpModelService", "agpModelServiceImpl");
	}

	public static String getServiceName(String serviceInterface) {
		// For example "orderService" reads key "service.orderService" and defaults to
		// "orderServiceImpl".
		return getProperty("service." + serviceInterface, serviceInterface + "Impl");
	}

	private static String getProperty(String key, String def) {
		String v = ConfigManager.getProperty(key);
		if (v == null) {
			return def;
		}
		return v;
	}
}
