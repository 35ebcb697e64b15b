/*
 * Carries a gauge result as two independent lists, FusionColor entries and FusionDial readings.
 * Each list is null until set, and each setter keeps the caller's list reference itself.
 */
package cn.fenrovex.agp.service.model.gauge;

import java.util.List;

public class FusionGaugeResponse {

    private List<FusionColor> color;
    private List<FusionDial> dial;

    public void setColor(List<FusionColor> color) {
        this.color = color;
    }

    public void setDial(List<FusionDial> dial) {
        this.dial = dial;
    }

    public List<FusionColor> getColor() {
        return color;
    }

    public List<FusionDial> getDial() {
        return dial;
    }
}
