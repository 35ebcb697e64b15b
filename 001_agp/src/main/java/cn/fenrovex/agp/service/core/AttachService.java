package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.data.MobileBoolean;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.service.model.doc.AttachBuildFromDBArgument;
import cn.fenrovex.agp.service.model.doc.AttachDissectArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchImageArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchResult;
import cn.fenrovex.agp.service.model.doc.AttachSaveAlterRedItemArgument;
import cn.fenrovex.agp.service.model.doc.DocDiffArgument;
import cn.fenrovex.agp.service.model.doc.SaveSysDocItemHtmlArgument;
import cn.fenrovex.agp.service.model.doc.SaveSysDocItemsArgument;
import cn.fenrovex.agp.service.model.doc.SaveSysImageRemarksArgument;
import cn.fenrovex.agp.service.model.doc.SysAttach;
import cn.fenrovex.agp.service.model.doc.SysImageRemarks;

import java.util.List;
import java.util.Map;

/**
 *  Agp 附件服务,该接口主要用于对前端或者接口发布的附件服务
 *<br><p>
 */
public interface AttachService {
	/**
	 * Looks up the implementation in the container on every call. What happens when no bean is
	 * registered depends on ContextManager.
	 */
	public static AttachService instance(){
		 
		return  ContextManager.find(AttachService.class);
	}
	
	/**
	 *  获取附件缩略图
	 * @param blNumber 附件编号
	 * @return
	 */
	public SysAttach fetchAttachThumbnail(String blNumber);
	
	/**
	 *   获取附件内容
	 * @param listArgument 参数对象
	 * @return
	 */
	public AttachFetchResult fetchAttachImage(AttachFetchImageArgument listArgument);
	
	/**

	 * 
	 * 加载图批注
	 * @param blNumber
	 * @return
	 */
	public List<SysImageRemarks> loadImageRemarks(String blNumber);

	/**
	 * 保存图批注数据
	 * @param saveArgument
	 * @return
	 */
	public MobileBoolean saveImageRemarks(SaveSysImageRemarksArgument saveArgument);	
	

    /**
     *   Universal Document Parsing Service
     * @param argument       请求参数
     * @return 文件解析的结果
     */
    public Map dissectFile(AttachDissectArgument argument);


    /**
     *  创建文档
     * @param argument  请求参数
     * @return          创建文档的结果
     */
    public Map buildDocFromDb(AttachBuildFromDBArgument argument);

    /**
     *  批注对象复制操作
     * @param argument  请求的参数
     * @return          返回的结果数据
     */
    public Integer saveAlteRedItem(AttachSaveAlterRedItemArgument argument);

    /**
     * 保存文档
     * @param argument  要保存的文档参数
     * @return          满足的结果
     */
    public Integer saveSysDocItems(SaveSysDocItemsArgument argument);


    /**
     *  保存html文档
     * @param argument 请的参数
     * @param jsonObj   未知的参数
     * @return          保存的结果
     */
    public MobileBoolean saveSysDocItemHtml(SaveSysDocItemHtmlArgument argument, Map<String,Object> jsonObj);

    /**
     * Compares documents as described by the argument; the result type is left open to the
     * implementation.
     */
    public Object docDiff(DocDiffArgument argument);
}
