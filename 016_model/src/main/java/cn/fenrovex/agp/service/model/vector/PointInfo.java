package cn.fenrovex.agp.service.model.vector;

/**
 * A mutable x,y pair (a location, or a width/height size).
 */
public class PointInfo {
    /**
     * Public fields; the accessors are final, so subclasses cannot change what they read or write.
     */
    public double x;
    public double y;

    /**
     * The default constructor gives the origin (0, 0).
     */
    public PointInfo() {
    }

    public PointInfo(double x, double y) {
        this.x = x;
        this.y = y;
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

    /**
     * Moves this point in place.
     */
    public final void add(double dx, double dy) {
        x += dx;
        y += dy;
    }
}
