/*
 * Central registry of service-name strings and model-provider codes, plus one method that picks
 * the model service name from configuration at run time. When a deployment may override the model
 * service name, callers should use getAcpModelServiceName rather than ServiceName_AcpModelService
 * directly.
 */
package cn.fenrovex.agp.service.model.service;

import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.utils.StringUtils;

public class AcpModelServiceConst {
	public static final String ServiceName_AcpModelService = "Acp.Services.ModelService";// 领域业务内核服务
    /**
     * The constant name and its value both read DataDourceService, so any code that registers or
     * looks up this service must use the same spelling.
     */
    public static final String ServiceName_DataDourceService = "Acp.Services.DataDourceService";//数据源服务
    public static final String ServiceName_RemoteCommandService = "Acp.Services.RemoteCommandService";//远程访问命令服务
    public static final String ServiceName_AttachService = "Acp.Services.AttachService";//附件服务
    public static final String ServiceName_AttachTimerService = "Acp.Services.AttachTimerService";//附件清理服务
    public static final String ServiceName_TreeService = "Acp.Services.TreeService";//树控件服务
    public static final String ServiceName_ReportService = "Acp.Services.ReportService";//报表服务
    public static final String ServiceName_ChartService = "Acp.Services.ChartService";//图表服务
    public static final String ServiceName_GaugeService = "Acp.Services.GaugeService";//Gauge服务
    public static final String ServiceName_ToExcelService = "Acp.Services.ToExcelService";//转换Excel服务
    public static final String ServiceName_TopoService = "Acp.Services.TopoService";//Topo服务
    public static final String ServiceName_VectorService = "Acp.Services.VectorService";//VectorService
    public static final String ServiceName_PersistentService = "Acp.Services.PersistentService";//持久化服务
    public static final String ServiceName_PowerService = "Acp.Services.PowerService";//电量任务服务
    /**
     * The constant is named DataImpExpService but its value is Acp.Services.DataTemplateService,
     * so trace this service by searching for the value, not the constant name.
     */
    public static final String ServiceName_DataImpExpService = "Acp.Services.DataTemplateService";//数据导入导出数据模板服务
    public static final String ServiceName_CreateRenderFileService = "Acp.Services.CreateRenderFileService";//根据模板和数据生成文件服务
    public static final String ServiceName_QuestionService = "Acp.Services.QuestionService";//随手拍服务变更接口
    public static final String ServiceName_VideoService = "Acp.Services.VideoService";//对接视频服务
    public static final String ServiceName_QRCodeService = "Acp.Services.QRCodeService";//二维码服务
    public static final String Servicename_MobileDeviceService = "Acp.Services.MobileDeviceService";//移动终端设备服务接口

    public static final String Servicename_MobileMessageService = "Acp.Services.MobileMessageService";//登录信息服务接口
    
    public static final String ServiceName_OcrApiBusiCard = "Acp.Services.OcrApiBusiCard"; //名片识别
    public static final String ServiceName_OcrApiBankCard = "Acp.Services.OcrApiBankCard"; //银行卡识别
    public static final String ServiceName_OcrApiIDCard = "Acp.Services.OcrApiIDCard"; //身份证识别
    
    public static final String ServiceName_OfflineDataService = "Acp.Services.OffLineDataService"; //离线数据接口
    public static final String ServiceName_ExtCallUrlService = "Acp.Services.ExtCallUrlService"; //外部调用地址接口

    public static final String AcpModelProvider_Code = "code"; // 基于代码元存储实现方式;
    public static final String AcpModelProvider_SQLite = "sqlite";//基于SQLite元存储实现方式;
    public static final String AcpModelProvider_Publishing = "publishing";//基于内存元存储实现方式;

    public static final String AcpModelProviderSettingName = "AcpModelServiceInstProviderName";//设置领域业务元服务（提供者）的属性名

    public static final String ServiceName_MarkService = "Acp.Services.MarkService";//手写批注服务
    
    public static final String ServiceName_IOSPushService = "Acp.Services.IOSPushService";//iOS PUSH消息模型
    
    public static final String ServiceName_PublishService = "Acp.Services.PublishService";//发布接口获取地址
    
    public static final String ServiceName_WsService = "Acp.Services.WsService";
    
    
    
    /**
     * Reads the AcpModelServiceName property and falls back to ServiceName_AcpModelService when it
     * is empty. For example, an empty property value gives Acp.Services.ModelService, while a
     * configured value is returned as is. The key is a literal here that matches
     * PlatformModelServiceConst.AcpModelServiceSettingName, so renaming one requires renaming the
     * other.
     */
    public static String getAcpModelServiceName(){
        String serviceName = ConfigManager.getProperty(null,"AcpModelServiceName");
        // This uses isEmpty, while PlatformModelServiceConst.getAcpModelServiceName uses isBlank
        // for the same property, so the two methods can disagree on a value that the two checks
        // treat differently.
        if (StringUtils.isEmpty(serviceName)){
            serviceName = ServiceName_AcpModelService;
        }
        return serviceName;
    }
    
}
