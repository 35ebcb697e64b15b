/*
 * Plain holder of an angle and an x, y point. The constructor sets all three through the setters,
 * which are final so a subclass cannot change what construction stores.
 */
package cn.fenrovex.agp.service.model.vector;

public class RotationInfo {
    public double angle;
    public double x;
    public double y;

    public final double getAngle() {
        return angle;
    }

    public final void setAngle(double value) {
        angle = value;
    }

    public final double getX() {
        return x;
    }

    public final void setX(double value) {
        x = value;
    }

    public final double getY() {
        return y;
    }

    public final void setY(double value) {
        y = value;
    }

    public RotationInfo(double x, double y, double angle) {
        setX(x);
        setY(y);
        setAngle(angle);
    }
}
