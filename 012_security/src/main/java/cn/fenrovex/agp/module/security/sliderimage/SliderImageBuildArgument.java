/*
 * Request body for building a slider puzzle: an app id plus Base64 background and piece images.
 */
package cn.fenrovex.agp.module.security.sliderimage;

import lombok.Data;

@Data
public class SliderImageBuildArgument {
    private String appId;

    /**
     * 背景图
     */
    private String imageBase64;

    /**
     *滑块
     */
    private String templateBase64;

}
