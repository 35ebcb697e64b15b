/*
 * A Spring MVC controller under /api/uiservice. Most endpoints pass their input to UIServiceImpl
 * for progress-rate tracking, system preference saving, deletion and lookup, dynamic form fields
 * and unused table columns. Three endpoints build their own result. servicedate formats the
 * database clock. getAllRes and getRefAIdDatas turn AgpModelService dictionaries into lists of
 * name/value maps through instanceMapData. Parameters without @RequestBody are bound from request
 * parameters.
 */
package cn.fenrovex.agp.module.datasource.ctrl;

import cn.fenrovex.agp.module.datasource.impl.UIServiceImpl;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.utils.DateUtil;
import cn.fenrovex.agp.service.core.AgpModelService;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.model.IgnoreAuthen;
import cn.fenrovex.agp.service.model.datasource.StatusGroup;
import cn.fenrovex.agp.service.model.dynamicfield.FetchDynamicFieldArgument;
import cn.fenrovex.agp.service.model.dynamicfield.FetchDynamicFieldResult;
import cn.fenrovex.agp.service.model.sys.SaveSysPreferenceArgument;
import cn.fenrovex.agp.service.model.sys.SaveSysPreferenceListArgument;
import cn.fenrovex.agp.service.model.sys.SysPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/api/uiservice")
public class UIServiceCtrl {

    @Autowired
    UIServiceImpl uiService;

    @RequestMapping("fetchProgressMessageRate")
    @ResponseBody
    public Object fetchProgressMessageRate(String userid) {
        return uiService.fetchProgressRate(userid);
    }

    @RequestMapping("appendProgressRate")
    @ResponseBody
    public void appendProgressRate(@RequestParam(required = false) String userid, int rate, int status, String remark) {
        // When no userid is sent, the current session user's id is used; with no current user,
        // null reaches the service.
        if(userid == null ) {
            if(AppContext.getCurrentUser() != null) {
                userid = AppContext.getCurrentUser().getId();
            }
        }
        uiService.appendProgressRate(userid, rate, status, remark);
    }

    @RequestMapping("saveAllSysPreferences")
    @ResponseBody
    public void saveAllSysPreferences(@RequestBody SaveSysPreferenceListArgument extSysPreferences) {
        uiService.saveAllSysPreferences(extSysPreferences);
    }

    @RequestMapping("saveSysPreferences")
    @ResponseBody
    public FetchDynamicFieldResult saveSysPreferences(@RequestBody SaveSysPreferenceArgument saveArgument) {
        return uiService.saveSysPreferences(saveArgument);
    }

    @RequestMapping("delectSysPreferences")
    @ResponseBody
    public void delectSysPreferences(@RequestBody SaveSysPreferenceArgument saveArgument) {
        uiService.delectSysPreferences(saveArgument);
    }

    @RequestMapping("servicedate")
    @ResponseBody
    @IgnoreAuthen
    public Object getServiceDate() {
        // Time is taken from the database rather than the JVM clock and formatted as yyyy-MM-dd
        // HH:mm:ss, so clients see the database server's time.
        return DateUtil.formatDate(DbHelper.createDataBase().getDbTime(), "yyyy-MM-dd HH:mm:ss");
    }

    @RequestMapping("getAllRes")
    @ResponseBody
    public Object getAllRes(String appId) {
        List<IResDataDict> resDataDicts = AgpModelService.instance().fetchAllResDictForDynamic(appId, true);
        List<Map<String, String>> result = new ArrayList<>();
        instanceMapData(result, "状态组", "SYSSTGRP");
        if(resDataDicts != null) {
            for(IResDataDict dict : resDataDicts) {
                instanceMapData(result, dict.getDisplay(), dict.getResId());
            }
        }
        return result;
    }

    @RequestMapping("getRefAIdDatas")
    @ResponseBody
    public Object getRefAIdDatas(String appId) {
        List<StatusGroup> statusGroups = AgpModelService.instance().fetchAllStatusGroupForDynamic(appId, true);
        List<Map<String, String>> result = new ArrayList<>();
        if(statusGroups != null) {
            for(StatusGroup dict : statusGroups) {
                instanceMapData(result, dict.getStgrpname(), dict.getStatusgrpid());
            }
        }
        return result;
    }

    @RequestMapping("getTableUnUseColumns")
    @ResponseBody
    public Object getTableUnUseColumns(String resId) {
        return uiService.getTableUnUseColumns(resId);
    }

    @RequestMapping("getFormDynamicFields")
    @ResponseBody
    public Object getFormDynamicFields(@RequestBody FetchDynamicFieldArgument argument) {
        return uiService.getFormDynamicFields(argument);
    }

    @RequestMapping("getUserPreferences")
    @ResponseBody
    public Object getUserPreferences(@RequestBody SysPreferences argument) {
        return uiService.getUserPreferences(argument);
    }

    /**
     * LinkedHashMap keeps name before value when the map is serialized. A null container is
     * skipped silently and nothing is added.
     */
    private void instanceMapData(List<Map<String, String>> container, String name, String value) {
        if(container != null) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("name", name);
            map.put("value", value);
            container.add(map);
        }
    }
}
