/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.ColorEntry (not served): one entry (index and RGB) of the document colour table.
 */
package com.aspose.diagram;

public class ColorEntry {
    private final int ix;
    private final Color color;

    ColorEntry(int ix, String rgb) {
        this.ix = ix;
        java.awt.Color c;
        try {
            c = java.awt.Color.decode(rgb);
        } catch (RuntimeException e) {
            c = java.awt.Color.BLACK;
        }
        this.color = new Color(c);
    }

    public int getIX() {
        return ix;
    }

    public Color getColor() {
        return color;
    }
}
