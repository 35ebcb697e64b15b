/*
 * Holds one dial reading as a boxed Double that may be null, plus tooltip text;
 * FusionGaugeResponse keeps these readings in its dial list.
 */
package cn.fenrovex.agp.service.model.gauge;

/**
 * 仪表实体基础信息
 */
public class FusionDial {

    private Double value;
    private String toolText;

    public void setValue(Double value) {
        this.value = value;
    }

    public void setToolText(String toolText) {
        this.toolText = toolText;
    }

    public Double getValue() {
        return value;
    }

    public String getToolText() {
        return toolText;
    }
}
