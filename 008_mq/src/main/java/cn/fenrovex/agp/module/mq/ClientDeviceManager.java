/*
 * Collects push device tokens from the IOSPushServiceProvider found in ContextManager. Tokens can
 * be looked up by device group, by user ids or by role ids. The user and role lookups walk every
 * authorised device and resolve its user from the device's app id and auth token, one provider
 * call per device.
 */
package cn.fenrovex.agp.module.mq;

import cn.fenrovex.agp.module.mq.ios.IOSPushServiceProvider;
import cn.fenrovex.agp.module.mq.ios.IOSServiceProvider;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.mq.IOSPushDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 推送客户端消息类
 *
 */
public class ClientDeviceManager {
	
	private static IOSPushServiceProvider getIOSPushServiceProvider() {
		return ContextManager.find(IOSPushServiceProvider.class);
	}
	private static IOSServiceProvider getIOSServiceProvider() {
		return ContextManager.find(IOSServiceProvider.class);
	}
	

	/**
	 * 获取group的token
	 * @param group
	 * @return
	 * @throws Exception 
	 */
	public static List<String> getTokensByGroup(String group) throws Exception {
		List<String> tokens = new ArrayList<>();
		// The group name is wrapped in MobileString before the provider call; a null device list
		// yields an empty token list.
		List<IOSPushDevice> entitys = getIOSPushServiceProvider().fetchDeviceByGroup(new MobileString(group));
		if (entitys != null) {
			tokens = entitys.stream().map(IOSPushDevice::getDeviceToken).collect(Collectors.toList());
		}
		return tokens;
	}
	
	/**
	 * 多用户
	 * @param userIds
	 * @return
	 * @throws Exception 
	 */
	public static List<String> getTokensByUserIds(String userIds[]) throws Exception {
		List<String> tokens = new ArrayList<>();
		IOSPushServiceProvider provider = getIOSPushServiceProvider();
		List<IOSPushDevice> entitys = provider.fetchAuthDevice();
		if (entitys != null) {
			for(IOSPushDevice device : entitys) {
				IUser user = provider.getCurrentUserByAuthTokens(device.getAppId(), device.getAuthToken());
				if (user != null) {
					// A device is kept when the resolved user's id equals one of the given ids;
					// devices whose token resolves to no user are skipped.
					if (Arrays.asList(userIds).contains(user.getId())) {
						tokens.add(device.getDeviceToken());
					}
				}
			}
		}
		return tokens;
	}
	
	/**
	 * 多角色
	 * @param roleIds
	 * @return
	 * @throws Exception 
	 */
	public static List<String> getTokensByRoleIds(String roleIds[]) throws Exception {
		List<String> tokens = new ArrayList<>();
		IOSPushServiceProvider provider = getIOSPushServiceProvider();
		List<IOSPushDevice> entitys = provider.fetchAuthDevice();
		if (entitys != null) {
			for(IOSPushDevice device : entitys) {
				IUser user = provider.getCurrentUserByAuthTokens(device.getAppId(), device.getAuthToken());
				if (user != null) {
					for(String roleId : roleIds) {
						if (user.hasRole(roleId)) {
							tokens.add(device.getDeviceToken());
							// The break stops at the first matching role, so a device whose user
							// has several of the roles adds its token once.
							break;
						}
					}
				}
			}
		}
		return tokens;
	}

}
