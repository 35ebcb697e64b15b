/*
 * Exposes build and check endpoints for a slider puzzle, both marked IgnoreAuthen. Each call takes
 * the app id from the body, falling back to the current app when it is empty, and writes a session
 * flag under the key from getVaildCodeKey. Build resets that flag to false; check stores its
 * result there.
 */
package cn.fenrovex.agp.module.security.sliderimage;

import cn.fenrovex.agp.module.security.HttpSecurityServiceImpl;
import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.IgnoreAuthen;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 滑块验证码接口
 */
@RestController
@RequestMapping("/api/sliderimage")
public class SliderImageController {

    @Autowired
    SliderImageService sliderImageService;

    /**
     * 获取验证码
     */

    @RequestMapping("/build")
    @IgnoreAuthen
    public SliderImageBuildResult buildSliderImage(@RequestBody SliderImageBuildArgument argument){
        String appId = argument.getAppId();
        if (StringUtils.isEmpty(appId)){
            appId = AppContext.getCurrentAppId();
        }
        String key = HttpSecurityServiceImpl.getVaildCodeKey(appId);
        // Resetting before building means a new puzzle starts unsolved, even if an earlier check
        // passed.
        WebHelper.setSessionAttr(key, false);
        return sliderImageService.buildImage(argument);
    }

    /**
     * 验证
     */
    @RequestMapping("/check")
    @IgnoreAuthen
    public Boolean check(@RequestBody SliderImageCheckArgument argument){

        // The check runs first; its result, true or false, overwrites the flag, so a failed retry
        // clears an earlier pass.
        Boolean res = sliderImageService.checkImage(argument);
        String appId = argument.getAppId();
        if (StringUtils.isEmpty(appId)){
            appId = AppContext.getCurrentAppId();
        }
        String key = HttpSecurityServiceImpl.getVaildCodeKey(appId);
        WebHelper.setSessionAttr(key,res);
        return res;
    }

}
