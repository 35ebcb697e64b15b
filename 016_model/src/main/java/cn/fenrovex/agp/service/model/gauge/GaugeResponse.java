/*
 * Returns gauge pointer data in two separate lists: LineGaugePoint for linear gauges and
 * RadialGaugePoint for radial ones. Each list stays null until its setter runs, so a response may
 * fill either, both or neither.
 */
package cn.fenrovex.agp.service.model.gauge;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

import java.util.List;

/**API响应实体类*/
public class GaugeResponse extends PropertyEntity {
    /**版本对象, 可忽略*/
    private static final long serialVersionUID = 1L;
    /**线性仪表返回点列表对象*/
    private List<LineGaugePoint> pointer;
    /**径向仪表返回点列表对象*/
    private List<RadialGaugePoint> radialPointer;

    public List<LineGaugePoint> getPointer() {
        return pointer;
    }

    public List<RadialGaugePoint> getRadialPointer()
    {
        return radialPointer;
    }

    public void setPointer(List<LineGaugePoint> pointer) {
        this.pointer = pointer;
    }

    public void setRadialPointer(List<RadialGaugePoint> radialPointer) {
        this.radialPointer = radialPointer;
    }

}
