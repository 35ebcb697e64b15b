package cn.fenrovex.agp.service.model.doc;

/**
 * A layer of a Visio page: whether its shapes are shown and the line colour it gives them.
 */
public class VisioLayer {
    /**
     * Defaults to false, so a layer is hidden until setVisible(true) is called.
     */
    private boolean visible;
    private String color;

    public boolean isVisible() {
        return visible;
    }

    public String getColor() {
        return color;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
