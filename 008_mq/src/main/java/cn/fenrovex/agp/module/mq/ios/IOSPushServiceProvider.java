/*
 * Reads iOS push device rows from the SYS_IOSDEVICE table and resolves a user from an auth token.
 * Both fetch methods open a database through IDBFactory and return null when that table is
 * missing, while an empty list means no rows matched. They collect each row map through a callback
 * and fill one IOSPushDevice per row with fillByMap.
 */
package cn.fenrovex.agp.module.mq.ios;

import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.data.MobileList;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.core.SecurityService;
import cn.fenrovex.agp.service.model.mq.IOSPushDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("IOSPushServiceProvider")
public class IOSPushServiceProvider {

	public MobileList<IOSPushDevice> fetchDeviceByGroup(MobileString group) {
		IDB db = IDBFactory.createDataBase();
		if (!db.hasTable("SYS_IOSDEVICE")) return null;
		MobileList<IOSPushDevice> list = new MobileList();
		// The group text is split on "/". "A/B/C" gives appid "A" and groupName "C", while "G"
		// gives "G" for both and adds no APPID clause.
		String[] groups = group.getData().split("/");
		String appid = groups[0];
		String groupName = groups[groups.length - 1];
		// Values are bound through named placeholders built by the database and filled from the
		// args map below.
		String groupNameHolder = db.buildParamHolder("groupName");
		String appidHolder = db.buildParamHolder("appid");
		String sql = String.format("SELECT * FROM SYS_IOSDEVICE WHERE (GROUPNAME=%s OR APPID=%s)", new Object[] { groupNameHolder, groupNameHolder });
		if (groups.length > 1) {
			sql = sql + String.format(" AND APPID=%s", new Object[] { appidHolder });
		}
		Map<String, Object> args = new HashMap();
		args.put("groupName", groupName);
		args.put("appid", appid);
		List<Map> ms = new ArrayList();
		db.selectMap(sql, args, res -> {
			ms.add(res);
		});
		if (ms != null) {
			for (Map m : ms) {
				IOSPushDevice model = new IOSPushDevice();
				model.fillByMap(m);
				list.add(model);
			}
		}
		return list;
	}
	
	public MobileList<IOSPushDevice> fetchAuthDevice() {
		IDB db = IDBFactory.createDataBase();
		if (!db.hasTable("SYS_IOSDEVICE")) return null;
		MobileList<IOSPushDevice> list = new MobileList();
		
		// Only devices with a stored auth token are returned.
		String sql = "SELECT * FROM SYS_IOSDEVICE WHERE AUTHTOKEN IS NOT NULL";
		List<Map> ms = new ArrayList();
		db.selectMap(sql, null, res -> {
			ms.add(res);
		});
		if (ms != null) {
			for (Map m : ms) {
				IOSPushDevice model = new IOSPushDevice();
				model.fillByMap(m);
				list.add(model);
			}
		}
		return list;
	}
	
	public IUser getCurrentUserByAuthTokens(String appid, String authToken){
		try {
			// Refreshes the user for this token and app through SecurityService. Any failure is
			// printed and yields null.
			SecurityService securityService = ContextManager.find(SecurityService.class);
			return securityService.refreshAuthorizeUser(authToken, appid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
