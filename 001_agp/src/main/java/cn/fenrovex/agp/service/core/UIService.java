/*
 * Declares progress tracking and per-user system preference storage, with the implementation found
 * through ContextManager. The static progress helpers look it up on every call and do nothing when
 * none is registered.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.dynamicfield.FetchDynamicFieldResult;
import cn.fenrovex.agp.service.model.sys.SaveSysPreferenceArgument;
import cn.fenrovex.agp.service.model.sys.SaveSysPreferenceListArgument;
import cn.fenrovex.agp.service.model.sys.SysPreferences;

import java.util.List;

public interface UIService {

	static UIService instance(){
		return ContextManager.find(UIService.class);
	}

	void startProgressRate(String ProgressId);

	int fetchProgressRate(String ProgressId);
    void appendProgressRate(String userid, int updateRate, int status, String desc);

	/**
	 * 保存系统偏好设置
	 */
	void saveAllSysPreferences(SaveSysPreferenceListArgument saveSysPreferenceListArgument);

	/**
	 * Unlike the void bulk save, saving one preference returns a FetchDynamicFieldResult.
	 */
	FetchDynamicFieldResult saveSysPreferences(SaveSysPreferenceArgument arg);

	void delectSysPreferences(SaveSysPreferenceArgument arg);

	List<SysPreferences> getUserPreferences(String userId, String appId);

	List<SysPreferences> getUserPreferences(SysPreferences sysPreferences);

	/**
	 * Returns 0 when no UIService is registered, so callers can poll before an implementation
	 * exists.
	 */
	static int progressMessageRate(String key){
		var s = ContextManager.find(UIService.class);
		if (s == null){
			return 0;
		}
		return  s.fetchProgressRate(key);
	}
	/**
	 * Drops the update without error when no implementation is registered.
	 */
	static void progressAppendRate(String userid, int updateRate, int status, String desc){
		var s = ContextManager.find(UIService.class);
		if (s != null) {
			s.appendProgressRate(userid,updateRate,status,desc);
		}
	}
}
