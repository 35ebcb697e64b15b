/*
 * Reply of a slider build: the two images and the random offsets; the service blanks widthRandom
 * before sending it.
 */
package cn.fenrovex.agp.module.security.sliderimage;

import lombok.Data;

@Data
public class SliderImageBuildResult {
    /**
     *小图
     */
    private String smallImage;

    /**
     * 背景图
     */
    private String bigImage;

    /**
     * 结果
     */
    private Integer widthRandom;

    /**
     * 高度
     */
    private Integer heightRandom;

}
