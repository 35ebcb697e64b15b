/*
 * Request arguments naming a layer by ID plus a level, a column and a row.
 */
package cn.fenrovex.agp.service.model.map;

public class LayerArgument {
    private String layerId;
    /**
     * Boxed Integers, so a value left unset is null, and unboxing it to int would throw
     * NullPointerException.
     */
    private Integer level;
    private Integer col;
    private Integer row;

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setCol(Integer col) {
        this.col = col;
    }

    public void setRow(Integer row) {
        this.row = row;
    }

    public String getLayerId() {
        return layerId;
    }

    public Integer getLevel() {
        return level;
    }

    public Integer getCol() {
        return col;
    }

    public Integer getRow() {
        return row;
    }

}
