/*
 * Holds a cached WeChat access token and JS API ticket, the values used to sign JS API calls, and
 * the nested JSON carriers for WeChat requests and replies. isOverDue compares the stored creation
 * time and lifetime with the clock, so a caller can tell when to fetch a new token. Reply types
 * extend WxHttpResult, which supplies errcode, errmsg and expires_in to each of them. Menus come
 * in two shapes: WxMenuResult, WxMenuInfo, WxMenuItem and WxMenuButton describe a menu as read
 * back, while WxAddMenuArg and WxAddMenuItem describe a menu to create. WxMenuItem.parseToAddItem
 * converts the first shape into the second. WxUserInfo and OAuthToken each derive one operation id
 * from userId and openId.
 */
package cn.fenrovex.agp.module.mobile.wechat;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mutable bean with Java default serialization, so every field type it holds (String, long, int,
 * Date) has to stay Serializable; createTime is the only field with an initial value.
 */
public class WxAccessArg implements Serializable {
    /**
     * 判断当前token有效性
     */
    public boolean isOverDue() {

        // Treats the token as expired 30 minutes (1,800 s) before its stated end. expiresIn is in
        // seconds: the margin is subtracted first, then the result is scaled to milliseconds, and
        // 1000L makes that product long. Example: expiresIn 7200 and createTime 10:00 give a
        // cutoff of 10:00 + 5,400,000 ms = 11:30, and true after that. When expiresIn is 1800 or
        // less, including the default 0, the cutoff falls at or before createTime, so the result
        // is true almost at once. A null createTime throws NullPointerException.
        return createTime.getTime() + ((expiresIn - 30 * 60) * 1000L) < (new Date()).getTime();
    }

    /**
     * Serialized as "CorpID", the same JSON name WxCorp gives its corpId.
     */
    @JsonProperty("CorpID")
    private String corpId;
    /**
     * 调用js api 的使用签名字符串
     */
    @JsonProperty("NonceStr")
    private String nonceStr;
    /**
     * 调用js api 的使用签名时间戳
     */
    @JsonProperty("TimeStamp")
    private long timestamp;
    /**
     * 调用js api 的使用签名当前路由
     */
    @JsonProperty("Url")
    private String url;
    /**
     * 调用js api 的签名信息
     */
    @JsonProperty("Signature")
    private String signature;
    /**
     * 当前的accessToken
     */
    @JsonProperty("AccessToken")
    private String accessToken;
    /**
     * Js API Ticket
     */
    @JsonProperty("JsApiTicket")
    private String jsApiTicket;

    /**
     * 到期时间
     */
    @JsonProperty("ExpiresIn")
    private int expiresIn;
    /**
     * 签名时间
     */
    @JsonProperty("CreateTime")
    private Date createTime = new Date();

    public String getCorpId() {
        return corpId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public String getSignature() {
        return signature;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getJsApiTicket() {
        return jsApiTicket;
    }

    /**
     * Lifetime in seconds, because isOverDue multiplies it by 1000 before comparing it with
     * millisecond clock values.
     */
    public int getExpiresIn() {
        return expiresIn;
    }

    /**
     * Starts as the moment the object was constructed. isOverDue measures the lifetime from this
     * value, so setting a new time restarts the countdown.
     */
    public Date getCreateTime() {
        return createTime;
    }

    @JsonProperty("CorpID")
    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    @JsonProperty("NonceStr")
    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    @JsonProperty("TimeStamp")
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @JsonProperty("Url")
    public void setUrl(String url) {
        this.url = url;
    }

    @JsonProperty("Signature")
    public void setSignature(String signature) {
        this.signature = signature;
    }

    @JsonProperty("AccessToken")
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @JsonProperty("JsApiTicket")
    public void setJsApiTicket(String jsApiTicket) {
        this.jsApiTicket = jsApiTicket;
    }

    @JsonProperty("ExpiresIn")
    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * A value read from JSON overwrites the construction-time default; storing null here makes
     * isOverDue throw.
     */
    @JsonProperty("CreateTime")
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * 小程序的手机号信息
     */
    public static class MiniAppPhoneInfo {
        /**
         * 手机号（带区号）
         */
        private String phoneNumber;
        /**
         * 手机号（不带区号）
         */
        private String purePhoneNumber;
        /**
         * 区号
         */
        private String countryCode;

        private MobileDictionary watermark;

        /**
         * No member of this class has a JSON annotation, so its keys are the plain property names,
         * e.g. phoneNumber and purePhoneNumber.
         */
        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getPurePhoneNumber() {
            return purePhoneNumber;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public MobileDictionary getWatermark() {
            return watermark;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setPurePhoneNumber(String purePhoneNumber) {
            this.purePhoneNumber = purePhoneNumber;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setWatermark(MobileDictionary watermark) {
            this.watermark = watermark;
        }
    }

    /**
     * 小程序的用户信息
     */
    public static class MiniAppUserInfo {
        /**
         * openId
         */
        private String openId;
        /**
         * 用户呢称
         */
        private String nickName;
        /**
         * 性别
         */
        private Integer gender;
        /**
         * 城市
         */
        private String city;
        /**
         * 省份信息
         */
        private String province;
        /**
         * 国家
         */
        private String country;
        /**
         * 头像连接
         */
        private String avatarUrl;
        /**
         * 联合ID
         */
        private String unionId;

        private MobileDictionary watermark;

        public String getOpenId() {
            return openId;
        }

        public String getNickName() {
            return nickName;
        }

        /**
         * Boxed Integer, so a reply without gender leaves null rather than 0; WxUserInfo keeps its
         * sex as a String instead.
         */
        public Integer getGender() {
            return gender;
        }

        public String getCity() {
            return city;
        }

        public String getProvince() {
            return province;
        }

        public String getCountry() {
            return country;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getUnionId() {
            return unionId;
        }

        public MobileDictionary getWatermark() {
            return watermark;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setGender(Integer gender) {
            this.gender = gender;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setUnionId(String unionId) {
            this.unionId = unionId;
        }

        public void setWatermark(MobileDictionary watermark) {
            this.watermark = watermark;
        }
    }

    /**
     * 小程序登录传入的参数
     */
    public static class MiniAppLoginArg {
        /**
         * 返回code
         */
        private String code;
        /**
         * 回调信息
         */
        private String errMsg;
        /**
         * 用户非敏感信息
         */
        private String rawData;
        /**
         * 签名
         */
        private String signature;
        /**
         * 用户敏感信息
         */
        private String encryptedData;
        /**
         * 解密算法的向量
         */
        private String iv;

        /**
         * Plain holder with no JSON annotations; its keys are code, errMsg, rawData, signature,
         * encryptedData and iv as written.
         */
        public String getCode() {
            return code;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getRawData() {
            return rawData;
        }

        public String getSignature() {
            return signature;
        }

        public String getEncryptedData() {
            return encryptedData;
        }

        public String getIv() {
            return iv;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setRawData(String rawData) {
            this.rawData = rawData;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setEncryptedData(String encryptedData) {
            this.encryptedData = encryptedData;
        }

        public void setIv(String iv) {
            this.iv = iv;
        }
    }

    /**
     * Menu entry in the shape used for creation. Children sit directly in subButton, serialized as
     * "sub_button", and each child is itself a WxAddMenuItem. parseToAddItem fills only what the
     * type needs: url for view, key and mediaId for text, mediaId for media types, key for the
     * rest.
     */
    public static class WxAddMenuItem {
        /**
         * 二级菜单
         */
        @JsonProperty("sub_button")
        private List<WxAddMenuItem> subButton;
        /**
         * 菜单的名字
         */
        private String name;
        /**
         * 菜单的类型
         */
        private String type;

        /**
         * Set by parseToAddItem either to the source item's key or, for text entries, to the fixed
         * value "text".
         */
        private String key;
        /**
         * 点击后跳转的url
         */
        private String url;

        /**
         * 素材图片或者文本
         */
        @JsonProperty("media_id")
        private String mediaId;

        /**
         * 跳转到小程序的appId
         */
        @JsonProperty("appid")
        private String appId;

        /**
         * 跳转到小程序的页面
         */
        @JsonProperty("pagepath")
        private String pagepath;

        /**
         * Never null on items built by parseToAddItem, which always assigns a list; leaves get an
         * empty one.
         */
        public List<WxAddMenuItem> getSubButton() {
            return subButton;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getKey() {
            return key;
        }

        public String getUrl() {
            return url;
        }

        public String getMediaId() {
            return mediaId;
        }

        public String getAppId() {
            return appId;
        }

        public String getPagepath() {
            return pagepath;
        }

        @JsonProperty("sub_button")
        public void setSubButton(List<WxAddMenuItem> subButton) {
            this.subButton = subButton;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @JsonProperty("media_id")
        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }

        @JsonProperty("appid")
        public void setAppId(String appId) {
            this.appId = appId;
        }

        @JsonProperty("pagepath")
        public void setPagepath(String pagepath) {
            this.pagepath = pagepath;
        }
    }

    /**
     * Top-level payload for creating a menu. button lists the first-level entries, and each entry
     * can nest further through WxAddMenuItem.subButton.
     */
    public static class WxAddMenuArg {

        /*
          一级菜单
         */
        private List<WxAddMenuItem> button;

        public List<WxAddMenuItem> getButton() {
            return button;
        }

        public void setButton(List<WxAddMenuItem> button) {
            this.button = button;
        }
    }

    public static class NewsInfo implements Serializable {
        /**
         * 标题
         */
        private String title;
        /**
         * 摘要
         */
        private String digest;
        /**
         * 作者
         */
        private String author;

        /**
         * 是否显示封面 0-不显示 1-显示
         */
        @JsonProperty("show_cover")
        private int showCover;
        /**
         * 封面图片地址
         */
        @JsonProperty("cover_url")
        private String coverUrl;
        /**
         * 消息内容的连接地址
         */
        @JsonProperty("content_url")
        private String contentUrl;

        /**
         * 源文件的连接信息
         */
        @JsonProperty("source_url")
        private String sourceUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDigest(String digest) {
            this.digest = digest;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        @JsonProperty("show_cover")
        public void setShowCover(int showCover) {
            this.showCover = showCover;
        }

        @JsonProperty("cover_url")
        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        @JsonProperty("content_url")
        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        @JsonProperty("source_url")
        public void setSourceUrl(String sourceUrl) {
            this.sourceUrl = sourceUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getDigest() {
            return digest;
        }

        public String getAuthor() {
            return author;
        }

        /**
         * Reads 0 when the key is absent from JSON, which the field's own comment defines as not
         * showing the cover.
         */
        public int getShowCover() {
            return showCover;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public String getSourceUrl() {
            return sourceUrl;
        }
    }

    /**
     * Wraps the articles under the key "list", the form WxMenuItem.newsInfo takes; parseToAddItem
     * never reads it.
     */
    public static class News implements Serializable {
        private List<NewsInfo> list;

        public List<NewsInfo> getList() {
            return list;
        }

        public void setList(List<NewsInfo> list) {
            this.list = list;
        }
    }

    public static class WxMenuItem implements Serializable {
        /**
         * 二级菜单
         */
        @JSONField(name = "sub_button")
        private WxMenuButton subButton;
        /**
         * 菜单的名字
         */
        private String name;
        /**
         * 菜单的类型
         */
        private String type;

        /**
         * Copied by parseToAddItem for click and the other types it does not name; for "text" the
         * key is replaced with "text".
         */
        private String key;
        /**
         * 点击后跳转的url
         */
        private String url;

        /**
         * 素材图片或者文本
         */
        private String value;

        /**
         * 新闻类型的菜单
         */
        @JsonProperty("news_info")
        private News newsInfo;

        /**
         * 转换为新增菜单项目
         */
        public WxAddMenuItem parseToAddItem() {
            // Builds a fresh item on each call and leaves this one unchanged; name is copied
            // whatever the type.
            WxAddMenuItem newItem = new WxAddMenuItem();
            newItem.name = name;
            // A parent button has no type: it keeps its name and sub-buttons.
            switch (String.valueOf(type)) {
                // type passes through String.valueOf, so a null type becomes "null" and lands in
                // default instead of throwing NullPointerException. A view entry keeps only its
                // url.
                case "view":
                    newItem.type = "view";
                    newItem.url = url;
                    break;
                // Text entries become click buttons whose mediaId carries the text. Example: type
                // "text", value "Hi" gives type "click", key "text", mediaId "Hi".
                case "text":
                    newItem.type = "click";
                    newItem.key = "text";
                    newItem.mediaId = value;
                    break;
                // All five media-like types collapse to type "media_id" with value as the id.
                // Example: type "img", value "m1" gives type "media_id", mediaId "m1". newsInfo is
                // not consulted, so a news entry must carry its id in value.
                case "video":
                case "news":
                case "photo":
                case "img":
                case "voice":
                    newItem.type = "media_id";
                    newItem.mediaId = value;
                    break;
                // Other types (click, scan, location...) pass through with their key; no url or
                // media id is copied.
                default:
                    // type is copied verbatim, null included.
                    newItem.type = type;
                    newItem.key = key;
                    break;
            }

            // Assigned on every path, so every converted item, parent or leaf, has a non-null
            // list.
            newItem.subButton = new ArrayList<>();
            // The WxMenuButton wrapper and its list may each be absent, so both are checked before
            // looping.
            if (subButton != null && subButton.list != null) {
                for (WxMenuItem sub : subButton.list) {
                    // Recurses once per nesting level and keeps the children's order. A null
                    // element in the list would throw NullPointerException here.
                    WxAddMenuItem newSub = sub.parseToAddItem();
                    newItem.subButton.add(newSub);
                }
            }

            return newItem;
        }
    }

    /**
     * Object wrapper around sub-items under the key "list", matching read-side JSON where
     * "sub_button" holds an object rather than an array.
     */
    public static class WxMenuButton {
        private List<WxMenuItem> list;

        public List<WxMenuItem> getList() {
            return list;
        }

        public void setList(List<WxMenuItem> list) {
            this.list = list;
        }
    }

    /**
     * First-level entries of a menu as read back. Converting each with parseToAddItem yields
     * WxAddMenuItem values of the type WxAddMenuArg.button holds.
     */
    public static class WxMenuInfo implements Serializable {
        /**
         * 菜单的信息
         */
        private List<WxMenuItem> button;

        public List<WxMenuItem> getButton() {
            return button;
        }

        public void setButton(List<WxMenuItem> button) {
            this.button = button;
        }
    }

    /**
     * Menu query reply. Besides errcode and errmsg from WxHttpResult, it carries the menu-open
     * flag as an int and the menu itself, which stays null when "selfmenu_info" is missing.
     */
    public static class WxMenuResult extends WxHttpResult implements Serializable {

        /**
         * 是否开启了自定义菜单功能
         */
        @JsonProperty("is_menu_open")
        private int isMenuOpen;
        /**
         * 菜单详细信息
         */
        @JsonProperty("selfmenu_info")
        private WxMenuInfo selfmenuInfo;

        /**
         * Reads 0 when "is_menu_open" is absent from the reply.
         */
        public int getIsMenuOpen() {
            return isMenuOpen;
        }

        public WxMenuInfo getSelfmenuInfo() {
            return selfmenuInfo;
        }

        @JsonProperty("is_menu_open")
        public void setIsMenuOpen(int isMenuOpen) {
            this.isMenuOpen = isMenuOpen;
        }

        @JsonProperty("selfmenu_info")
        public void setSelfmenuInfo(WxMenuInfo selfmenuInfo) {
            this.selfmenuInfo = selfmenuInfo;
        }
    }

    /**
     * Send reply that lists rejected users, departments and tags, each as a single string. Nothing
     * here splits them, so "u1|u2" arrives whole. With String.split the separator must be written
     * "\\|", since a bare | is a regex operator.
     */
    public static class WxSendResult extends WxHttpResult implements Serializable {
        /**
         * 非法成员列表 多个用竖线分割
         */
        @JsonProperty("invaliduser")
        private String invalidUser;
        /**
         * 非法部门列表 多个用竖线分割
         */
        @JsonProperty("invalidparty")
        private String invalidParty;
        /**
         * 非法标签列表 多个用竖线分割
         */
        @JsonProperty("invalidtag")
        private String invalidTag;

        public String getInvalidUser() {
            return invalidUser;
        }

        public String getInvalidParty() {
            return invalidParty;
        }

        public String getInvalidTag() {
            return invalidTag;
        }

        @JsonProperty("invaliduser")
        public void setInvalidUser(String invalidUser) {
            this.invalidUser = invalidUser;
        }

        @JsonProperty("invalidparty")
        public void setInvalidParty(String invalidParty) {
            this.invalidParty = invalidParty;
        }

        @JsonProperty("invalidtag")
        public void setInvalidTag(String invalidTag) {
            this.invalidTag = invalidTag;
        }
    }

    /**
     * 返回微信的用户信息
     */
    public static class WxUserInfo extends WxHttpResult implements Serializable {
        /**
         * 用户在当前公众号下的唯一标识
         */
        @JsonProperty("openid")
        private String openId;
        /**
         * 用户在当前公号下的用户名称
         */
        @JsonProperty("UserId")
        private String userId;
        /**
         * 用户的呢称
         */
        @JsonProperty("nickname")
        private String nickName;
        /**
         * 用户的性别
         */
        private String sex;
        /**
         * 用户所在省份
         */
        private String province;
        /**
         * 用户所在城市
         */
        private String city;
        /**
         * 用户所在国家
         */
        private String country;
        /**
         * 用户头像地址
         */
        @JsonProperty("headimgurl")
        private String headImgUrl;
        /**
         * 用户在公众号下的联合ID
         */
        @JsonProperty("unionid")
        private String unionId;

        /**
         * 头像的照片
         */
        @JsonProperty("imgid")
        private String imgId;

        /**
         * Bound to the capitalized JSON key "OpenId", which differs from the lowercase "openid"
         * that fills openId.
         */
        @JsonProperty("OpenId")
        private String operationId;

        /**
         * Prefers userId and falls back to openId when StringUtils.isBlank reports userId blank.
         * Example: userId "u1" gives "u1" whatever openId holds, while userId null and openId "o1"
         * gives "o1". Returns null when both are absent.
         */
        public String getOperationId() {
            if (StringUtils.isBlank(userId)) {
                return openId;
            }
            return userId;
        }

        public String getOpenId() {
            return openId;
        }

        public String getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        /**
         * A String here, unlike MiniAppUserInfo.gender, which is an Integer.
         */
        public String getSex() {
            return sex;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public String getUnionId() {
            return unionId;
        }

        public String getImgId() {
            return imgId;
        }

        @JsonProperty("openid")
        public void setOpenId(String openId) {
            this.openId = openId;
        }

        @JsonProperty("UserId")
        public void setUserId(String userId) {
            this.userId = userId;
        }

        @JsonProperty("nickname")
        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        @JsonProperty("headimgurl")
        public void setHeadImgUrl(String headImgUrl) {
            this.headImgUrl = headImgUrl;
        }

        @JsonProperty("unionid")
        public void setUnionId(String unionId) {
            this.unionId = unionId;
        }

        @JsonProperty("imgid")
        public void setImgId(String imgId) {
            this.imgId = imgId;
        }

        @JsonProperty("OpenId")
        public void setOperationId(String operationId) {
            this.operationId = operationId;
        }
    }

    /**
     * 表示OAuth 认证的令牌
     */
    public static class OAuthToken extends WxHttpResult {
        /**
         * 用户在授权应用下的唯一标识
         */
        @JsonProperty("openid")
        private String openId;
        /**
         * 授权的令牌
         */
        @JsonProperty("access_token")
        private String accessToken;
        /**
         * 用户在当前公众号下的ID
         */
        @JsonProperty("UserId")
        private String userId;
        /**
         * 用户的票据
         */
        @JsonProperty("user_ticket")
        private String userTicket;


        /**
         * 兼容字段
         */
        @JsonProperty("OpenId")
        private String operationId;

        /**
         * session_key
         */
        @JsonProperty("session_key")
        private String sessionKey;

        @JsonProperty("unionid")
        private String unionId;

        /**
         * Same rule as WxUserInfo.getOperationId, userId unless blank and otherwise openId; keep
         * the two methods in step.
         */
        public String getOperationId() {
            if (StringUtils.isBlank(userId)) {
                return openId;
            }
            return userId;
        }

        public String getOpenId() {
            return openId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserTicket() {
            return userTicket;
        }

        public String getSessionKey() {
            return sessionKey;
        }

        public String getUnionId() {
            return unionId;
        }

        @JsonProperty("openid")
        public void setOpenId(String openId) {
            this.openId = openId;
        }

        @JsonProperty("access_token")
        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        @JsonProperty("UserId")
        public void setUserId(String userId) {
            this.userId = userId;
        }

        @JsonProperty("user_ticket")
        public void setUserTicket(String userTicket) {
            this.userTicket = userTicket;
        }

        @JsonProperty("OpenId")
        public void setOperationId(String operationId) {
            this.operationId = operationId;
        }

        @JsonProperty("session_key")
        public void setSessionKey(String sessionKey) {
            this.sessionKey = sessionKey;
        }

        @JsonProperty("unionid")
        public void setUnionId(String unionId) {
            this.unionId = unionId;
        }
    }

    /**
     * 上传媒体文件的返回结果
     */
    public static class WxUploadMediaResult extends WxHttpResult {

        /**
         * 素材的类型：图片(image）;语音（voice）;视频（video）；普通文件(file)
         */
        private String type;
        /**
         * 媒体文件上传后，获取时的唯一标识
         */
        @JsonProperty("media_id")
        private String mediaId;
        /**
         * 媒体文件上传时间戳
         */
        @JsonProperty("create_at")
        private String createAt;

        public String getType() {
            return type;
        }

        /**
         * The value WxAttach.upload returns when errcode signals success.
         */
        public String getMediaId() {
            return mediaId;
        }

        /**
         * Kept as the raw "create_at" string; no date or number parsing happens here.
         */
        public String getCreateAt() {
            return createAt;
        }

        public void setType(String type) {
            this.type = type;
        }

        @JsonProperty("media_id")
        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }

        @JsonProperty("create_at")
        public void setCreateAt(String createAt) {
            this.createAt = createAt;
        }
    }

    /**
     * 微信公众号获取ticket结果
     */
    public static class WxTicketResult extends WxHttpResult {
        /**
         * APITICKET信息
         */
        private String ticket;

        /**
         * No annotation, so the JSON key is "ticket"; its lifetime comes from the inherited
         * expires_in.
         */
        public String getTicket() {
            return ticket;
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }
    }

    /**
     * 微信公众号获取token结果
     */
    public static class WxTokenResult extends WxHttpResult {
        /**
         * access_token 信息
         */
        @JsonProperty("access_token")
        private String accessToken;

        /**
         * Read from "access_token". errcode, errmsg and expires_in come from WxHttpResult.
         */
        public String getAccessToken() {
            return accessToken;
        }

        @JsonProperty("access_token")
        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }
    }

    /**
     * 基本公众号返回结果基类
     */
    public static class WxHttpResult implements Serializable {
        /**
         * 错误代码
         */
        @JsonProperty("errcode")
        private int errCode;
        /**
         * 错误信息
         */
        @JsonProperty("errmsg")
        private String errMsg;
        /**
         * 在多长时间内有效
         */
        @JsonProperty("expires_in")
        private int expiresIn;

        /**
         * A primitive int, so a reply without errcode reads as 0. WxAttach.upload treats any value
         * other than WxResultCode.SUCCESS as failure.
         */
        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        /**
         * Reads 0 when "expires_in" is absent. Subclasses such as the token and ticket results
         * inherit it.
         */
        public int getExpiresIn() {
            return expiresIn;
        }

        @JsonProperty("errcode")
        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }

        @JsonProperty("errmsg")
        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        @JsonProperty("expires_in")
        public void setExpiresIn(int expiresIn) {
            this.expiresIn = expiresIn;
        }
    }

    /**
     * Account settings: corp id and secret, callback token, AES key, bound agent ids and a
     * mini-app appId. Only corpId, corpSecret and token carry explicit JSON names.
     */
    public static class WxCorp {

        /**
         * 公司的标识
         */
        @JsonProperty("CorpID")
        private String corpId;
        /**
         * 公司的秘钥
         */
        @JsonProperty("CorpSecret")
        private String corpSecret;
        /**
         * 回调token
         */
        @JsonProperty("Token")
        private String token;
        private String AESKey;
        /**
         * 绑定的agentid
         */
        private String agentIds;
        /**
         * 小程序APPID
         */
        private String appId;

        public String getCorpId() {
            return corpId;
        }

        public String getCorpSecret() {
            return corpSecret;
        }

        public String getToken() {
            return token;
        }

        public String getAESKey() {
            return AESKey;
        }

        /**
         * Held as one string; nothing in this class splits it into separate ids.
         */
        public String getAgentIds() {
            return agentIds;
        }

        public String getAppId() {
            return appId;
        }

        @JsonProperty("CorpID")
        public void setCorpId(String corpId) {
            this.corpId = corpId;
        }

        @JsonProperty("CorpSecret")
        public void setCorpSecret(String corpSecret) {
            this.corpSecret = corpSecret;
        }

        @JsonProperty("Token")
        public void setToken(String token) {
            this.token = token;
        }

        public void setAESKey(String AESKey) {
            this.AESKey = AESKey;
        }

        public void setAgentIds(String agentIds) {
            this.agentIds = agentIds;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }
    }
}
