/*
 * Request body for checking a slider answer: the dragged offset and app id.
 */
package cn.fenrovex.agp.module.security.sliderimage;

import lombok.Data;

@Data
public class SliderImageCheckArgument {
    /**
     * 位移值
     */
    private Integer left;
    private String appId;

}
