/*
 * Service names for platform-level services, some in the Platform_Services_ form and others in the
 * Acp.Services.* form. It also provides a run-time lookup of the model service name that a
 * configuration property can override.
 */
package cn.fenrovex.agp.service.model.service;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.utils.StringUtils;

public class PlatformModelServiceConst {

    public static final String ServiceName_PlatformModelService = "Platform_Services_ModelService";// 平台领域业务内核服务
    public static final String ServiceName_PlatformDataSourceService = "Platform_Services_DataSourceService";// 平台数据源内核服务
    public static final String ServiceName_PlatformSecurityService = "Platform_Services_SecurityService";//安全服务
    public static final String ServiceName_PlatformSecurityService2 = "Platform_Services_SecurityService2";//安全服务
    public static final String ServiceName_PlatformComponentService = "Platform_Services_ComponentService";//应用服务
    public static final String ServiceName_PlatformCommonService = "Platform_Services_CommonService";//通用服务
    public static final String ServiceName_PlatformMapService = "Platform_Services_MapService";//地图服务
    public static final String ServiceName_PlatformGpsTaskService = "Platform_Services_GpsTaskService";//Gps任务服务
    /**
     * Same value as AcpModelServiceConst.ServiceName_AcpModelService; it is the default that
     * getAcpModelServiceName returns.
     */
    public static final String ServiceName_AcpModelService = "Acp.Services.ModelService";//平台领域业务内核服务对应的服务名称（默认为"Acp.Services.ModelService"）。
    /**
     * Holds the property key that getAcpModelServiceName reads, although that method passes the
     * literal string rather than this constant.
     */
    public static final String AcpModelServiceSettingName = "AcpModelServiceName";//平台模型结构服务对应的服务名称（默认为"Acp.Services.ModelService"）的属性名。
    public static final String ServiceName_MQIOSService = "HJ_MQ_IOS_IOSService";//MQ接口
    public static final String ServiceName_RouteSearchService = "Acp.Services.RouteSearchService";//路由查询接口
    public static final String ServiceName_SorService = "Acp.Services.SorService";//调用SOR解析服务端
    public static final String ServiceName_PlatformHttpSecurityAuth = "Platform_Services_HttpSecurityAuth";//消息加密解密
    public static final String ServiceName_BatchDataBackupService = "Acp.Services.Gzdl.BatchDataBackupService";//批量数据备份服务
    public static final String ServiceName_GraphPathFindService = "Acp.Services.Gzdl.GraphPathFindService";//手机端图寻路
    public static final String ServiceName_VendorService = "Acp.Services.Gdyhk.VendorService";

    /**
     * Returns the configured AcpModelServiceName, or Acp.Services.ModelService when
     * StringUtils.isBlank reports the value as blank. It mirrors
     * AcpModelServiceConst.getAcpModelServiceName except for that check, so keep both in step when
     * changing the key or the default.
     */
    public static String getAcpModelServiceName(){
        String serviceName = ConfigManager.getProperty(null,"AcpModelServiceName");
        if (StringUtils.isBlank(serviceName)){
            serviceName = ServiceName_AcpModelService;
        }
        return serviceName;
    }
}
