package cn.fenrovex.agp.service.model.vector;

/**
 * A rectangle given by its top-left corner (x, y), width and height.
 */
public class RectInfo {
    public double x;
    public double y;
    public double width;
    public double height;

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

    /**
     * X of the centre.
     */
    public final double getCX() {
        // E.g. x 10 and width 30 give 25.
        return x + width / 2;
    }

    /**
     * Y of the centre.
     */
    public final double getCY() {
        return y + height / 2;
    }

    /**
     * Shifts the rectangle in place.
     */
    public final void move(double dx, double dy) {
        // Only the corner moves; width and height stay.
        x += dx;
        y += dy;
    }

    /**
     * Builds a new RectInfo field by field rather than calling super.clone(), so Cloneable is not
     * needed and no exception can arise.
     */
    @Override
    public RectInfo clone() {
        RectInfo rect = new RectInfo();
        rect.x = x;
        rect.y = y;
        rect.width = width;
        rect.height = height;
        return rect;
    }
}
