/*
 * Holds one placed position: its own id, the item, resource and instance ids it belongs to, and
 * its x and y coordinates. The coordinates are boxed Doubles, so a position with no coordinates
 * holds null rather than 0, unlike the primitive doubles in VectLocInfo.
 */
package cn.fenrovex.agp.service.model.vector;

public class VectorPosition {

    private String posId;
    private String itemId;
    private String resId;
    private String insId;
    /**
     * Null means unset, and unboxing a null value into a double throws.
     */
    private Double x;
    private Double y;

    public String getPosId() {
        return posId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getResId() {
        return resId;
    }

    public String getInsId() {
        return insId;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setInsId(String insId) {
        this.insId = insId;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public void setY(Double y) {
        this.y = y;
    }
}
