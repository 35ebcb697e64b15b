/*
 * Signs users in through three WeChat flows: the browser OAuth flow, the work-account flow and the
 * mini-program flow. Each flow swaps an authorization code for an openid and token, either with
 * `getOauthAccessOpenId` or from the session cache in `reGetToken`. It then gathers profile data
 * and stores the avatar as an attachment. `authByOpenId` either merges the WeChat data into the
 * current user or authorizes a user through `SecurityService`. Per-app credentials come from the
 * static `configMaps` through `getWxCorp`. The HTTP session shares the cached token under
 * "wxopentoken" and the cached profile under "wxopeninfo" between calls.
 */
package cn.fenrovex.agp.module.mobile.wechat.service;

import cn.fenrovex.agp.module.mobile.wechat.EncryptProvider;
import cn.fenrovex.agp.module.mobile.wechat.HttpProvider;
import cn.fenrovex.agp.module.mobile.wechat.QyWxApp;
import cn.fenrovex.agp.module.mobile.wechat.WxAccessArg;
import cn.fenrovex.agp.module.mobile.wechat.WxConfig;
import cn.fenrovex.agp.module.mobile.wechat.WxModel;
import cn.fenrovex.agp.module.mobile.wechat.WxResultCode;
import cn.fenrovex.agp.module.mobile.wechat.WxSendModel;
import cn.fenrovex.agp.module.mobile.wechat.WxService;
import cn.fenrovex.agp.module.mobile.wechat.util.DecryptUtil;
import cn.fenrovex.agp.module.mobile.wechat.util.Util;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.data.MobileString;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.SecurityService;
import cn.fenrovex.agp.service.core.util.AttachHelper;
import cn.fenrovex.agp.service.model.doc.AttachAddArgument;
import cn.fenrovex.agp.service.model.sys.SysUser;
import cn.fenrovex.agp.service.model.sys.SysUserAuthenArgument;

import com.alibaba.fastjson.JSON;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.http.client.ResponseHandler;
import org.apache.http.entity.StringEntity;
import org.springframework.stereotype.Service;

@Service
public class WeixinService {
    private static final Logger log = LoggerFactory.getLogger(WeixinService.class);
    /**
     * Loaded once when the class initializes, from the "plugin" configuration, and keyed by
     * application id; `getWxCorp` and `getWxModel` read it and nothing here rewrites it.
     */
    private static Map<String, WxModel> configMaps = WxModel.load(ConfigManager.configuration("plugin"));

    /**
     * Keys under which WeChat data is put into a user's extension dictionary; `isLogin` reads the
     * WECHATID key to decide whether the current user is already bound to WeChat.
     */
    public final static String WECHATID = "WECHATID";
    public final static String WEIXINNICKNAME = "WEIXINNICKNAME";
    public final static String PHOTOID = "PHOTOID";

    /**
     * 通过code获取openid和人员信息
     *
     * @param code    通过code获取用户openid
     * @return 返回人员信息
     */
    public SysUser getOpenUser(WxConfig.WeixinType type, String code, HttpServletRequest request, WxAccessArg.WxCorp wxCorp) {
        // A null token is only logged. `getAuthAccessUserInfo` returns null for it, so the method
        // then returns null at the userInfo check.
        WxAccessArg.WxUserInfo userInfo = null;
        WxAccessArg.OAuthToken aToken = reGetToken(code, request, type, wxCorp);
        if (aToken == null) {
            log.info("aToken is null");
        }
        // Only the WX type loads profile info, so for any other type userInfo stays null and this
        // method returns null.
        if (type == WxConfig.WeixinType.WX)
            userInfo = getAuthAccessUserInfo(aToken, request, wxCorp.getAppId());
        if (userInfo == null) {
            log.info("userInfo is null");
            return null;
        }
        return authByOpenId(aToken, type, userInfo, wxCorp);
    }

    /**
     * Shares `reGetToken`, so a token already cached in the session is returned without using the
     * code.
     */
    public WxAccessArg.OAuthToken getMiniAppToken(WxConfig.WeixinType type, String code, HttpServletRequest request, WxAccessArg.WxCorp wxCorp) {
        return reGetToken(code, request, type, wxCorp);
    }

    public SysUser getMiniAppOpenUser(WxConfig.WeixinType type, WxAccessArg.MiniAppLoginArg arg, WxAccessArg.WxCorp wxCorp) {
        // The request is null here, so the session cache is neither read nor written and each call
        // exchanges the code again. The session key in the result is what decrypts the payload
        // below.
        WxAccessArg.OAuthToken token = reGetToken(arg.getCode(), null, type, wxCorp);

        WxAccessArg.WxUserInfo userInfo = new WxAccessArg.WxUserInfo();
        WxAccessArg.MiniAppUserInfo miniAppUserInfo = decodeMiniAppInfo(arg.getEncryptedData(), arg.getIv(), token.getSessionKey(), WxAccessArg.MiniAppUserInfo.class);
        if (miniAppUserInfo != null) {
            userInfo.setImgId(saveImage(miniAppUserInfo.getOpenId(), miniAppUserInfo.getAvatarUrl(), wxCorp.getAppId()));
            userInfo.setNickName(miniAppUserInfo.getNickName());
            // Gender arrives as a number and is stored as its decimal text, for example 1 becomes
            // "1".
            userInfo.setSex(String.valueOf(miniAppUserInfo.getGender()));
            userInfo.setCountry(miniAppUserInfo.getCountry());
            userInfo.setProvince(miniAppUserInfo.getProvince());
            userInfo.setCity(miniAppUserInfo.getCity());
        }
        return authByOpenId(token.getOpenId(), type, userInfo, wxCorp.getAppId());
    }

    /**
     * 更新电话号码（需要用户点击按钮后获取）
     */
    public SysUser updateMiniAppUserPhone(WxConfig.WeixinType type, WxAccessArg.MiniAppLoginArg arg, WxAccessArg.WxCorp wxCorp) {
        // The code is exchanged again with no request, only to obtain the session key and openid
        // needed to decrypt the phone payload.
        WxAccessArg.OAuthToken token = reGetToken(arg.getCode(), null, type, wxCorp);
        WxAccessArg.MiniAppPhoneInfo miniAppPhoneInfo = decodeMiniAppInfo(arg.getEncryptedData(), arg.getIv(), token.getSessionKey(), WxAccessArg.MiniAppPhoneInfo.class);
        if (miniAppPhoneInfo != null) {
            // 更新人员手机号
            IDB db = IDBFactory.createDataBase();
            // Matches SYS_USERS rows by the WECHATID column equal to the openid. If no row
            // matches, nothing is updated and the login below still runs.
            String sql = String.format("update SYS_USERS set mobile = %s where wechatid = %s", db.buildParamHolder("MOBILE"), db.buildParamHolder("OPENID"));
            Map params = new HashMap();
            params.put(db.buildParameterName("OPENID"), token.getOpenId());
            params.put(db.buildParameterName("MOBILE"), miniAppPhoneInfo.getPhoneNumber());
            db.executeUpdate(sql, params);
        }
        // A null user info is passed, so only the openid goes into the WeChat dictionary and the
        // existing profile fields are left out.
        return authByOpenId(token.getOpenId(), type, null, wxCorp.getAppId());
    }

    /**
     * 小程序解析加密信息并反序列化
     */
    private <T> T decodeMiniAppInfo(String encryptedData, String iv, String sessionKey, Class<T> clz) {
        // Returns null without decrypting if any of the three inputs is blank; callers treat null
        // as "no data".
        if (StringUtils.isBlank(encryptedData) || StringUtils.isBlank(iv) || StringUtils.isBlank(sessionKey))
            return null;
        String decryptString = DecryptUtil.decrypt(encryptedData, iv, sessionKey);
        return JSON.parseObject(decryptString, clz);
    }

    /**
     * The session cache wins over the code. A token is stored only when a request exists and both
     * openid and access token are non-empty, so a response without an access token is fetched
     * again on the next call.
     */
    private WxAccessArg.OAuthToken reGetToken(String code, HttpServletRequest request, WxConfig.WeixinType type, WxAccessArg.WxCorp wxCorp) {
        WxAccessArg.OAuthToken aToken = getTokenFromSession(request);
        if (aToken == null) {
            aToken = getOauthAccessOpenId(code, type, wxCorp, request == null ? null : request.getRequestURI());
            if (request != null && aToken != null && !StringUtils.isEmpty(aToken.getOpenId()) && !StringUtils.isEmpty(aToken.getAccessToken())) {
                request.getSession().setAttribute("wxopentoken", aToken);
            }
        }
        log.info("openid:" + (aToken == null ? null : aToken.getOpenId()));
        return aToken;
    }

    /**
     * Only a non-null request has a session to check; with a null request this always returns
     * null.
     */
    private WxAccessArg.OAuthToken getTokenFromSession(HttpServletRequest request) {
        if (request != null) {
            HttpSession session = request.getSession();
            if (session.getAttribute("wxopentoken") != null) {
                return (WxAccessArg.OAuthToken) session.getAttribute("wxopentoken");
            }
        }
        return null;
    }

    /**
     * 按微信类型生成获取code的授权地址
     */
    public String getCodeUrl(String url, WxConfig.WeixinType type, WxAccessArg.WxCorp wxCorp) {
        // For any type other than WX and QYWX the result stays an empty string.
        String CodeUrl = "";
        WxAccessArg.WxCorp corp = wxCorp;
        if (type == WxConfig.WeixinType.WX) {
            CodeUrl = WxConfig.openUrl() + "/connect/oauth2/authorize?appid=" + corp.getCorpId() + "&redirect_uri=" + url + "&response_type=code&scope=snsapi_userinfo&state=1#wechat_redirect";
        } else if (type == WxConfig.WeixinType.QYWX) {
            // The work-account variant differs only in adding `agentid` from the corp's agent id
            // string and a different state value.
            CodeUrl = WxConfig.openUrl() + "/connect/oauth2/authorize?appid=" + corp.getCorpId() + "&redirect_uri=" + url + "&response_type=code&scope=snsapi_userinfo&agentid=" + wxCorp.getAgentIds() + "&state=STATE#wechat_redirect";
        }
        return CodeUrl;
    }

    /**
     * 获取登录用户的openid 和 access token
     *
     * @param type     微信类型
     * @param wxCorp 对象
     */
    private WxAccessArg.OAuthToken getOauthAccessOpenId(String code, WxConfig.WeixinType type, WxAccessArg.WxCorp wxCorp, String requestUrl) {
        try {
            WxAccessArg.WxCorp corp = wxCorp;
            String url = "";
            String token="";
            // Each type builds a different endpoint. WX and MINIAPP send the app id, secret and
            // code straight to the API. QYWX first gets a corp access token from `WxService` and
            // sends that token with the code.
            if (type == WxConfig.WeixinType.WX) {
                url = WxConfig.apiUrl() + "/sns/oauth2/access_token?appid=" + corp.getCorpId() + "&secret=" + corp.getCorpSecret() + "&code=" + code + "&grant_type=authorization_code";
            } else if (type == WxConfig.WeixinType.QYWX) {
                WxService server = new WxService(type, wxCorp.getAgentIds());
                WxAccessArg arg = server.getWxAccessArg(requestUrl, corp);
                token = arg.getAccessToken();
                url = WxConfig.qyApiUrl() + "/cgi-bin/user/getuserinfo?access_token=" + arg.getAccessToken() + "&code=" + code;
            } else if (type == WxConfig.WeixinType.MINIAPP) {
                url = String.format(WxConfig.apiUrl() + "/sns/jscode2session?appid=%1$s&secret=%2$s&js_code=%3$s&grant_type=authorization_code", corp.getCorpId(), corp.getCorpSecret(), code);
            }
            String gethtml = HttpProvider.doGetString(url);
            // Re-encodes the response with the platform default charset and decodes those bytes as
            // UTF-8 before parsing.
            String transHtml = new String(gethtml.getBytes(), "UTF-8");
            WxAccessArg.OAuthToken ac = JSON.parseObject(transHtml, WxAccessArg.OAuthToken.class);
            // The work-account user lookup is answered without an access token. The corp token
            // fetched above is copied in so the token still carries one; the other types leave
            // token empty and skip this.
            if(StringUtils.isEmpty(ac.getAccessToken()) && !StringUtils.isEmpty(token)){
                ac.setAccessToken(token);
            }
            return ac;
        } catch (Exception ex) {
            // Any failure, including network or parse errors, is logged and turned into a null
            // token.
            log.error(ex);
        }
        return null;
    }

    /**
     * 申请oauth lisence 后的用户信息获取
     * (先使用getOauthAccessOpenId获取openid,带token访问getAuthAccessUserInfo)
     */
    private WxAccessArg.WxUserInfo getAuthAccessUserInfo(WxAccessArg.OAuthToken aToken, HttpServletRequest request, String appId) {
        if (aToken == null || StringUtils.isEmpty(aToken.getAccessToken())) {
            return null;
        } else {
            String openid = aToken == null ? null : aToken.getOpenId();
            if (StringUtils.isEmpty(openid))
                return null;
            try {
                // A profile cached in the session is returned before any HTTP call, so once cached
                // it is reused for the rest of the session whatever token is passed.
                if (request.getSession().getAttribute("wxopeninfo") != null) {
                    return (WxAccessArg.WxUserInfo) request.getSession().getAttribute("wxopeninfo");
                }
                String url = WxConfig.apiUrl() + "/sns/userinfo?access_token=" + aToken.getAccessToken() + "&openid=" + openid + "&lang=zh_CN";
                String gethtml = HttpProvider.httpGet(url);
                WxAccessArg.WxUserInfo ac = JSON.parseObject(gethtml, WxAccessArg.WxUserInfo.class);
                // Only a success error code leads to the avatar being stored and the profile being
                // cached; otherwise the code and message are logged and null is returned.
                if (ac.getErrCode() == WxResultCode.SUCCESS) {
                    // 保存头像
                    ac.setImgId(this.saveImage(ac.getOpenId(), ac.getHeadImgUrl(), appId));
                    // 缓存用户信息到会话
                    request.getSession().setAttribute("wxopeninfo", ac);
                    return ac;
                } else {
                    log.info("getuser fail:" + ac.getErrCode() + " " + ac.getErrMsg());
                }
            } catch (Exception ex) {
                log.error(ex);
            }
            return null;
        }
    }

    /**
     * Returns an attachment id. It returns an empty string when there is no image URL, and null
     * when the download yields nothing or any step throws.
     */
    private String saveImage(String openid, String imgUrl, String appId) {
        if (StringUtils.isEmpty(imgUrl))
            return "";
        // The file name depends on both openid and URL. For example, openid "abc" with avatar URL
        // U gives "abc" + sha1(U) + ".png", so the same user with an unchanged avatar finds the
        // stored file and skips the download.
        String fileName = openid + EncryptProvider.sha1(imgUrl, Charset.defaultCharset()) + ".png";
        try {
            String pointIds = checkHeadImageByFileName(fileName, appId);
            if (!StringUtils.isEmpty(pointIds)) {
                return pointIds;
            }
            // Downloads with a 5000 limit passed to `Util.getFileByUrl`; a null buffer ends the
            // method with null.
            byte[] buffer = Util.getFileByUrl(imgUrl, 5000);
            if (buffer == null)
                return null;
            String pointId = GeneralUtil.javaUUID();
            AttachAddArgument arg = new AttachAddArgument();
            arg.setAppId(appId);
            arg.setPointId(pointId);
            arg.setFileName(fileName);
            arg.setFileSize(buffer.length);
            arg.setData(buffer);
            // The whole image is sent as a single package: a count of 1 and index 0.
            arg.setPackageCount(1);
            arg.setPackageNumber(0);
            arg.setSource(imgUrl);
            MobileString mobileString = AttachHelper.getAttachProvide(arg.getRefId(), arg.getAttachType()).addAttach(arg);
            return mobileString.getData();
        } catch (Exception e) {
            log.error(e);
            return null;
        }
    }

    /**
     * 根据微信accesstoken userinfo
     * 对应人员列表
     * 处理openid身份验证
     *
     * @param aToken   微信accesstoken
     * @param type     微信个人号，公众号，企业号
     * @param wxUserInfos 微信用户信息
     * @param wxCorp 对象
     * @return 人员信息对象
     */
    private SysUser authByOpenId(WxAccessArg.OAuthToken aToken, WxConfig.WeixinType type, WxAccessArg.WxUserInfo wxUserInfos, WxAccessArg.WxCorp wxCorp) {
        // Converts the token form into the openid form, taking the app id from the corp.
        if (aToken == null) {
            log.info("\u5fae\u4fe1aToken\u4e3a\u7a7a");
            return null;
        }
        return authByOpenId(aToken.getOpenId(), type, wxUserInfos, wxCorp.getAppId());
    }

    /**
     * The profile fields are added only when profile info is supplied, and a missing image id
     * triggers `saveImage` first. Either way the dictionary always holds WECHATID.
     */
    public SysUser authByOpenId(String openid, WxConfig.WeixinType type, WxAccessArg.WxUserInfo wxUserInfos, String appid) {
        SysUser user = null;
        if (StringUtils.isEmpty(openid)) {
            log.info("\u5fae\u4fe1openid\u4e3a\u7a7a");
            return null;
        }
        MobileDictionary wechatDic = new MobileDictionary();
        wechatDic.put(WeixinService.WECHATID, openid);
        if (wxUserInfos != null) {
            if (StringUtils.isEmpty(wxUserInfos.getImgId())) {
                wxUserInfos.setImgId(saveImage(wxUserInfos.getOpenId(), wxUserInfos.getHeadImgUrl(), appid));
            }
            wechatDic.put(PHOTOID, wxUserInfos.getImgId());
            wechatDic.put(WEIXINNICKNAME, wxUserInfos.getNickName());
            wechatDic.put("GENDER", wxUserInfos.getSex());
        }
        try {
            // A current user who has an id and a WECHATID has the new WeChat values merged into
            // their existing extension data. No authorization call is made in that case.
            if (isLogin()) {
                user = (SysUser) AppContext.getCurrentUser();
                MobileDictionary extArgument = user.getExtArgument();
                if (extArgument == null) {
                    extArgument = new MobileDictionary();
                }
                extArgument.putAll(wechatDic);
                extArgument.put(WeixinService.WECHATID, openid);
                user.setExtArgument(extArgument);
                AppContext.setCurrentUser(user);
            } else {
                SysUserAuthenArgument arg = new SysUserAuthenArgument();
                arg.setAuthAppId(appid);
                // Sets "0" for the valid-code flag and uses the openid as the WeChat id. The user
                // owner falls back to WX when type is null.
                arg.setNeedValidCode("0");
                arg.setWeiXinId(openid);
                arg.setUserOwner(type == null ? WxConfig.WeixinType.WX.toString() : type.toString());
                arg.setExtArg(wechatDic);
                SecurityService securityService = ContextManager.find(SecurityService.class);
                Object result = securityService.authorizeUser(arg);
                if (result != null) {
                    user = (SysUser) result;
                    log.info("\u5fae\u4fe1\u521d\u59cb\u767b\u5f55\u6210\u529f");
                    // 附加上微信参数
                    user.getExtArgument().putAll(wechatDic);
                    AppContext.setCurrentUser(user);
                }
            }
        } catch (Exception ex) {
            log.error(ex);
        } finally {
            // This runs both when authorization returns null and when it throws. The context then
            // gets a user with no id that carries only the WeChat data. Because it has no id,
            // `isLogin` reports false for it, so the next call tries authorization again.
            if (user == null) {
                // 未认证时仅在上下文中放入带微信参数的临时用户
                try {
                    SysUser sysUser = new SysUser();
                    MobileDictionary extArgument = new MobileDictionary();
                    extArgument.putAll(wechatDic);
                    sysUser.setExtArgument(extArgument);
                    AppContext.setCurrentUser(sysUser);
                } catch (Exception e) {
                    log.error("\u8bbe\u7f6e\u5fae\u4fe1\u521d\u59cb\u5316\u7528\u6237\u51fa\u9519");
                }
            }
        }
        return user;
    }

    private String checkHeadImageByFileName(String imageName, String appId) throws Exception {
        IDB dataBase = IDBFactory.createDataBase();
        Map paramMap = new HashMap<>();
        paramMap.put("docname", imageName);
        paramMap.put("APPID", appId);
        // Looks up the DOCID of a stored file with the same name within the same app, letting
        // `saveImage` reuse an earlier upload.
        String sql = String.format("select DOCID from SYS_FILEINFO where DOCNAME = %s and APPID = %s", dataBase.buildParamHolder("docname"), dataBase.buildParamHolder("APPID"));
        if (dataBase != null) {
            List resultList = dataBase.selectObjs(sql, paramMap);
            if (resultList.size() > 0) {
                Object res = resultList.get(0);
                // Only the first row is used. A row can come back either as an array, whose first
                // column is the DOCID, or as the single value itself.
                if (res instanceof Object[]) {
                    return ((Object[]) res)[0].toString();
                } else {
                    return res.toString();
                }
            }
        }
        // An empty string means no stored file was found, which leads `saveImage` to download the
        // image.
        return "";
    }

    private List<String> selectAllWechatIds() {
        IDB dataBase = IDBFactory.createDataBase();
        String sql = "select WECHATID from SYS_USERS where WECHATID is not null";
        List<String> ids = new ArrayList<>();
        dataBase.selectMap(sql, null, map -> {
            ids.add(Convert.toString(map.get(WeixinService.WECHATID)));
        });
        return ids;
    }

    public boolean isLogin() {
        IUser user = AppContext.getCurrentUser();
        // True only when the current user has a non-empty id and a non-blank WECHATID. A user
        // built from WeChat data alone, without an id, counts as not logged in.
        if (user == null || StringUtils.isEmpty(user.getId())) {
            return false;
        } else {
            MobileDictionary ext = user.getExtArgument();
            return !(ext == null || StringUtils.isBlank(ext.get(WeixinService.WECHATID, String.class)));
        }
    }

    private void setCurrentAppId(String appId, String brhNo) {
        if (AppContext.getCurrentAppId() == null && StringUtils.isEmpty(AppContext.getCurrentAppId())) {
            AppContext.setCurrentAppId(appId, brhNo);
        }
    }

    /**
     * 不指定agentId获取微信配置
     */
    public WxAccessArg.WxCorp getWxCorp(WxConfig.WeixinType type, String appId) {
        // A null agent id is passed on; under QYWX the app collection then decides which app is
        // returned.
        return getWxCorp(type, appId, null);
    }

    public WxModel getWxModel(String appId) {
        return configMaps.get(appId);
    }


    public WxAccessArg.WxCorp getWxCorp(WxConfig.WeixinType type, String appId, String agentId) {
        WxAccessArg.WxCorp corp = new WxAccessArg.WxCorp();
        String corpId = "";
        String secret = "";
        String token = "";
        String aesKey = "";
        // A blank or unknown app id, or an unlisted type, leaves every credential empty. The corp
        // still carries the given appId.
        if (!StringUtils.isBlank(appId)) {
            WxModel wxModel = configMaps == null ? null : configMaps.get(appId);
            if (wxModel != null) {
                // Token and AES key are filled only for WX; the other types leave them empty.
                if (type == WxConfig.WeixinType.WX) {
                    corpId = wxModel.getWxCorpId();
                    secret = wxModel.getWxSecret();
                    token = wxModel.getWxToken();
                    aesKey = wxModel.getWxAESKey();
                } else if (type == WxConfig.WeixinType.QYWX) {
                    String qyAgentId = wxModel.getAgentIds();
                    String qyCorpId = wxModel.getQyCorpId();
                    String qySecret = wxModel.getQySecret();
                    // The collection is built from the configured agent ids, corp ids and secrets,
                    // and the app for the requested agent supplies the corp id and secret. The
                    // full configured agent id string is stored on the corp, and `getCodeUrl` and
                    // `getOauthAccessOpenId` later read it.
                    QyWxApp.QyWxAppCollection apps = new QyWxApp.QyWxAppCollection(qyAgentId, qyCorpId, qySecret);
                    QyWxApp app = apps.getApp(agentId);
                    corpId = app.getCorpId();
                    secret = app.getSecretId();
                    corp.setAgentIds(qyAgentId);
                } else
                if (type == WxConfig.WeixinType.MINIAPP) {
                    corpId = wxModel.getMiniAppId();
                    secret = wxModel.getMiniSecret();
                }
            }
        }
        corp.setCorpId(corpId);
        corp.setCorpSecret(secret);
        corp.setToken(token);
        corp.setAESKey(aesKey);
        corp.setAppId(appId);
        return corp;
    }

    public boolean sendSubscribeMsg(WxConfig.WeixinType type, WxAccessArg.WxCorp wxCorp, WxSendModel.WxSendClientModel model) {
        WxService wxService = new WxService(type, null);
        // The access token is obtained through `WxService` with no agent id and no request URL;
        // the same token goes both in the URL and in the body.
        WxAccessArg accessArg = wxService.getWxAccessArg(null, wxCorp);
        String url = String.format(WxConfig.apiUrl() + "/cgi-bin/message/subscribe/send?access_token=%s", accessArg.getAccessToken());
        Map<String, Object> data = new HashMap<>();
        data.put("access_token", accessArg.getAccessToken());
        data.put("template_id", model.getMediaID());
        // The literal "@all" is expanded into every stored WECHATID joined with commas. Any other
        // value is sent as given.
        if(!StringUtils.isBlank(model.getToUsers()) && "@all".equals(model.getToUsers())) {
            List<String> wxIds = this.selectAllWechatIds();
            data.put("touser", StringUtils.join(",", wxIds));
        }
        else
            data.put("touser", model.getToUsers());
        // The model's description must be a JSON object text; it becomes the template's data map.
        data.put("data", JSON.parseObject(model.getDescription(), Map.class));
        StringEntity entity = new StringEntity(JSON.toJSONString(data), StandardCharsets.UTF_8);
        ResponseHandler<String> handler = HttpProvider.getStringResponseHandler();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=utf-8");
        String result = HttpProvider.doPost(url, entity, handler, headers);
        Map resp = JSON.parseObject(result, Map.class);
        Object code = resp.get("errcode");
        Object msg = resp.get("errmsg");
        // Throws `AppException` only when errcode is not the string "0" and errmsg is not "ok". If
        // either one matches, the call counts as success.
        if(!"0".equals(code) && !"ok".equals(msg)){
            throw new AppException(String.format("\u6d88\u606f\u53d1\u9001\u5931\u8d25\uff1a%s, %s", resp.get("errcode"), resp.get("errmsg")));
        }
        else
            return true;
    }

}
