/*
 * Builds slider puzzle images and checks answers, keeping the expected offset in the session under
 * SliderLeftValueKey between the build and the check.
 */
package cn.fenrovex.agp.module.security.sliderimage;

import cn.fenrovex.agp.platform.core.rest.WebHelper;

import org.springframework.stereotype.Service;

@Service
public class SliderImageService {
    public static String SliderLeftValueKey = "SliderLeftValueKey";
    /**
     * 生成验证码图片
     * @return
     */

    public SliderImageBuildResult buildImage(SliderImageBuildArgument argument){
        try {
            // The true horizontal offset is saved in the session and then blanked in the reply, so
            // the client gets the images but not the answer.
            SliderImageBuildResult result = SliderImageUtils.pictureTemplatesCut(argument.getImageBase64(),argument.getTemplateBase64());
            WebHelper.setSessionAttr(SliderLeftValueKey,result.getWidthRandom());
            result.setWidthRandom(null);
            return result;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 验证图片验证码
     * @param argument
     * @return
     */
    public Boolean checkImage(SliderImageCheckArgument argument){
        Integer leftParam = argument.getLeft();
        Object leftValue = WebHelper.getSessionAttr(SliderLeftValueKey);
        // The stored offset is removed before comparing, so each build allows one check; a second
        // check finds null and returns false.
        WebHelper.setSessionAttr(SliderLeftValueKey, null);
        // Passes when the gap is under 5: a stored 120 accepts 116 to 124 and rejects 115 or 125.
        if (leftParam != null && leftValue != null && Math.abs(leftParam -(Integer) leftValue) < 5){
            return true;
        }
        return  false;
    }
}
