/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.Color (not served): a colour of the document colour table.
 */
package com.aspose.diagram;

public class Color {
    private final java.awt.Color color;

    Color(java.awt.Color color) {
        this.color = color;
    }

    public int toArgb() {
        return color.getRGB();
    }
}
