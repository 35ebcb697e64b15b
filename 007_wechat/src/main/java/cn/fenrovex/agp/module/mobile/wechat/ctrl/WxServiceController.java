/*
 * Exposes HTTP endpoints under /api/weixin that connect a WeChat or enterprise WeChat client to
 * the platform. They build page-signing parameters, copy media uploaded to WeChat into the
 * attachment store, record the session's OpenID, resolve the login user from an OAuth code, and
 * send messages. Every endpoint reads the WeChat type from the "wt" parameter. All except
 * saveOpenId take the app id from the request or the current context and ask the injected
 * WeixinService for WxCorp credentials. Signing, media download and sending then go through a
 * WxService built fresh for each request.
 */
package cn.fenrovex.agp.module.mobile.wechat.ctrl;

import cn.fenrovex.agp.module.mobile.wechat.HttpProvider.TransportFile;
import cn.fenrovex.agp.module.mobile.wechat.WxAccessArg;
import cn.fenrovex.agp.module.mobile.wechat.WxAccessArg.OAuthToken;
import cn.fenrovex.agp.module.mobile.wechat.WxAccessArg.WxCorp;
import cn.fenrovex.agp.module.mobile.wechat.WxConfig.WeixinType;
import cn.fenrovex.agp.module.mobile.wechat.WxModel;
import cn.fenrovex.agp.module.mobile.wechat.WxSendModel;
import cn.fenrovex.agp.module.mobile.wechat.WxSendModel.WxSendClientModel;
import cn.fenrovex.agp.module.mobile.wechat.WxSendType;
import cn.fenrovex.agp.module.mobile.wechat.WxService;
import cn.fenrovex.agp.module.mobile.wechat.service.WeixinService;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.AssertHelper;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.MobileService;
import cn.fenrovex.agp.service.core.util.AttachHelper;
import cn.fenrovex.agp.service.model.IgnoreAuthen;
import cn.fenrovex.agp.service.model.doc.AttachAddArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchArgument;
import cn.fenrovex.agp.service.model.doc.AttachFetchResult;
import cn.fenrovex.agp.service.model.mobile.UpdateUserWXArgument;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/weixin")
public class WxServiceController {
	/**
	 * Shared by all requests; it resolves WxCorp credentials and, in getLoginUser, the OAuth user.
	 */
	@Autowired
    WeixinService service;
	private static Logger log = LoggerFactory.getLogger(WxServiceController.class);
	private Map<String,WxModel> configMaps ;
	@RequestMapping("getConfigArg")
	@ResponseBody
	public Object getConfigArg(HttpServletRequest request){
		String url = WebHelper.getParameter(request, "url", true);
		String agentId = WebHelper.getParameter(request, "agentid");
		WeixinType requestType = getWxType(request);
		// The corp lookup takes the request type, the app id after fallback, and the agent id
		// exactly as received.
		WxCorp corp = service.getWxCorp(requestType,getAppIdFromRequest(request),agentId);
		WxService server = new WxService(requestType,agentId);
		// The signing parameters are computed for the page URL supplied by the client, then logged
		// as JSON before being returned.
		WxAccessArg result = server.getWxAccessArg(url,corp);
		log.info("签名配置参数:"+JSON.toJSONString(result));
		return result;		
	}
	
	/**
	 * 将微信上传的文件存入文件库中
	 * @param request
	 * @return
	 */
	@RequestMapping("uploadByWx")
	@ResponseBody
	public Object uploadByWx(HttpServletRequest request){
		WeixinType requestType = getWxType(request);
		String media_id = WebHelper.getParameter(request, "mid");
		String pointId = WebHelper.getParameter(request, "id");
		String resid = WebHelper.getParameter(request, "resid");
		String resinsid = WebHelper.getParameter(request, "resinsid");
		String agentId = WebHelper.getParameter(request, "agentid");
		String src = WebHelper.getParameter(request, "src");
		// Only the media id and the point id are checked; resid, resinsid, src and agentid are
		// passed through as received.
		AssertHelper.notEmpty(media_id);
		AssertHelper.notEmpty(pointId);
		// Acts as an out parameter. getByteData may fill in the file name; if it does not, the
		// attachment keeps the initial empty name.
		RefObject<String> fileName = new RefObject<String>("");
		WxCorp corp = service.getWxCorp(requestType,getAppIdFromRequest(request),agentId);
		WxService server = new WxService(requestType,agentId);
		byte[] buff = server.getByteData(corp,media_id,fileName);
		// A null or zero-length download is rejected, so no empty attachment is ever stored.
		if(buff != null && buff.length > 0){
			 AttachAddArgument arg = new AttachAddArgument();
			 arg.setPointId(pointId);
			 arg.setRefId(resid);
			 arg.setRefAId(resinsid);
			 // The whole downloaded file is stored as a single package.
			 arg.setPackageCount(1);
			 arg.setData(buff);
			 arg.setFileName(fileName.getArgValue());
			 arg.setSource(src);
			 try {
				 // The provider is chosen from the ref id and whatever attach type the argument
				 // holds, since none is set above. Any failure while saving is rethrown as an
				 // AppException carrying the original message.
				 return AttachHelper.getAttachProvide(arg.getRefId(), arg.getAttachType()).addAttach(arg);
			 } catch (Exception e) {
				 throw new AppException("保存附件失败:" + e.getMessage());
			 }
		}else{
			throw new AppException("无法读取文件流！");
		}
	}
	
	/**
	 * 保存OpenId
	 * @param request
	 * @return
	 */
	@RequestMapping("saveOpenId")
	@ResponseBody
	public Object saveOpenId(HttpServletRequest request){
		WeixinType requestType = getWxType(request);
		// Relies on an OAuthToken kept in the session under "wxopentoken". A missing token or a
		// blank OpenID fails the request.
		OAuthToken aToken = getTokenFromSession(request);
		if(aToken == null || StringUtils.isBlank(aToken.getOpenId()))
			throw new AppException("SaveOpenId error:openid is empty");
		// MobileService is looked up from the container rather than injected. Only the OpenID is
		// set on the update argument.
		MobileService mobileService = ContextManager.find(MobileService.class);
		UpdateUserWXArgument arg = new UpdateUserWXArgument();
		arg.setOpenId(aToken.getOpenId());
		mobileService.updateUserWx(arg);
		return aToken.getOpenId();
	}
	/**
	 * 获取当前微信登录用户
	 * @param request
	 * @return
	 */
	@RequestMapping("getLoginUser")
	@IgnoreAuthen
	@ResponseBody
	public Object getLoginUser(HttpServletRequest request){
		WeixinType requestType = getWxType(request);
		String code = WebHelper.getParameter(request, "code");
		// Uses the lookup overload without an agent id. The "code" parameter is handed to
		// getOpenUser together with the request.
		WxCorp wxCorp = service.getWxCorp(requestType,getAppIdFromRequest(request));
		return service.getOpenUser(requestType,code,request,wxCorp);
	}
	
	@RequestMapping("sendMsg")
	@ResponseBody
	public Object sendMsg(HttpServletRequest request,@RequestBody WxSendClientModel clientModel) {
		WeixinType requestType = getWxType(request);
    	String agentId = WebHelper.getParameter(request, "agentid");
    	// An agent id in the query string takes precedence; the one in the body is used only when
    	// the query value is blank.
    	if(StringUtils.isBlank(agentId)) {
    		agentId = clientModel.getAgentID();
    	}
		String appId = getAppIdFromRequest(request);
		WxCorp corp = service.getWxCorp(requestType,appId,agentId);
		WxService server = new WxService(requestType,agentId);
		WxSendModel model = new WxSendModel();
		model.initDataFromClient(clientModel);
		// A media id is treated as an attachment point id. The stored file is loaded and attached
		// as a part named "media", and the request fails if the file is missing or empty.
		if(!StringUtils.isBlank(model.getMediaID())){
			AttachFetchArgument arg = new AttachFetchArgument();
			arg.setPointId(model.getMediaID());
			AttachFetchResult attachResult = AttachHelper.getAttachProvide(arg.getRefId(), arg.getAttachType()).loadAttach(arg);
			if(attachResult == null || attachResult.getData() == null || attachResult.getData().length <= 0)
				throw new AppException("文件不存在");
			TransportFile file = new TransportFile();
			file.setName("media");
			file.setFileName(attachResult.getFileName());
			file.setData(attachResult.getData());
			file.setContentType(getContentType(attachResult.getExttype()));
			model.setMediaFile(file);
		}
		if(WxSendType.News.equals(model.getSendType())){
			String picId = model.getPicID();
			// a picture id that is not already a URL is turned into a link to the attachment image service
			if(!StringUtils.isBlank(picId) && !picId.startsWith("http://") && !picId.startsWith("https://")){
				// The host comes from the "url" parameter when given. Otherwise the request URL is
				// cut before the first "/api/weixin", matched case-insensitively, so
				// ".../ctx/api/weixin/sendMsg" yields ".../ctx".
				String host = WebHelper.getParameter(request, "url", true);
				if(StringUtils.isBlank(host)){
					String url = request.getRequestURL().toString();
					host = url.substring(0,url.toLowerCase().indexOf("/api/weixin"));
				}
				// The link carries the app id, the original picture id and the current branch,
				// config and member ids from AppContext, all inserted unencoded.
				model.setPicID(String.format("%s/api/fetchattachimage?appid=%s&pointid=%s&brhno=%s&cfgid=%s&acpmemberid=%s", 
						host,appId,model.getPicID(),AppContext.getCurrentBrhNo(),AppContext.getCfgId(),AppContext.getAcpMemberId()));
			}
		}
		return server.sendMsg(corp,model);
	}
	
	private OAuthToken getTokenFromSession(HttpServletRequest request){
		Object token = request.getSession().getAttribute("wxopentoken");
		// Any non-null attribute is cast, so a value of another type throws ClassCastException.
		return token != null ? (OAuthToken)token : null;
	}
	
	private String getAppIdFromRequest(HttpServletRequest request){
		String appId = WebHelper.getParameter(request, "appid");
		// A missing or blank "appid" falls back to the app id of the current context.
		return StringUtils.isBlank(appId) ? AppContext.getCurrentAppId() : appId;
	}
	
	/**
	 * Matches extensions including the leading dot and is case-sensitive, so ".JPG" falls through
	 * to application/octet-stream.
	 */
	private String getContentType(String extType){
		switch (extType) {
		case ".jpg": return "application/x-jpg";
		case ".jpeg": return "image/jpeg";
		case ".jpe": return "image/jpeg";
		case ".png": return "application/x-png";
		case ".mp4": return "video/mpeg4";
		default: return "application/octet-stream";
		}
	}
	
	private WeixinType getWxType(HttpServletRequest request){
		// Only a "wt" of exactly "2" selects QYWX; any other value, or none, selects WX.
		return "2".equals(WebHelper.getParameter(request, "wt")) ? WeixinType.QYWX : WeixinType.WX;
	}
}
