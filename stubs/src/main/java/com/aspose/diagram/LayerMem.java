/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.LayerMem (not served): the layer membership cell of a shape (layer indexes separated by ';').
 */
package com.aspose.diagram;

public class LayerMem {
    private final Cells cells;

    LayerMem(Cells cells) {
        this.cells = cells;
    }

    public StrValue getLayerMember() { return cells.str("LayerMember"); }
}
