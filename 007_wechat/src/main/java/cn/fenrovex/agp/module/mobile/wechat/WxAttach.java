/*
 * Uploads a file as WeChat temporary media. It builds the URL from WxConfig.qyApiUrl(), posts the
 * file through HttpProvider, parses the reply into WxUploadMediaResult and returns its media id.
 */
package cn.fenrovex.agp.module.mobile.wechat;

import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;

import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;

public class WxAttach {

    Logger log = LoggerFactory.getLogger(WxAttach.class);

    private final static String api_url = "/cgi-bin/media/upload?access_token={0}&type={1}";

    /**
     * 上传媒体文件
     */
    public String upload(String token, String type, HttpProvider.TransportFile file) {
        String url = MessageFormat.format(WxConfig.qyApiUrl() + api_url, token, type);

        String result = HttpProvider.doPostFile(url, file);

        WxAccessArg.WxUploadMediaResult httpResult = JSONObject.parseObject(result, WxAccessArg.WxUploadMediaResult.class);
        // Any errcode other than WxResultCode.SUCCESS logs the file's metadata, then throws with
        // the raw reply, so failure surfaces as a RuntimeException rather than a return value.
        if (httpResult.getErrCode() != WxResultCode.SUCCESS) {
            log.info("name={0},filename={1},contenttype={2},datalength={3}", file.getName(), file.getFileName(), file.getContentType(), file.getData().length);
            throw new RuntimeException("上传临时素材失败：" + result);
        }

        return httpResult.getMediaId();

    }

}
