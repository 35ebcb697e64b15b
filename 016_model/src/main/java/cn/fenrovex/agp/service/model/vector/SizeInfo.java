/*
 * Holds a mutable width and height. The public fields and the final accessors touch the same
 * values, and both start at 0.0.
 */
package cn.fenrovex.agp.service.model.vector;

/**
 * A width and a height.
 */
public class SizeInfo {
    public double width;
    public double height;

    public final double getWidth() {
        return width;
    }

    public final void setWidth(double value) {
        width = value;
    }

    public final double getHeight() {
        return height;
    }

    public final void setHeight(double value) {
        height = value;
    }
}
