/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.StyleSheet (not served): the style sheet a shape refers to (only its id).
 */
package com.aspose.diagram;

public class StyleSheet {
    private final long id;

    StyleSheet(long id) {
        this.id = id;
    }

    public long getID() {
        return id;
    }
}
