/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.Ufe (not served): the formula of a cell.
 */
package com.aspose.diagram;

public class Ufe {
    private final String f;

    Ufe(String f) {
        this.f = f;
    }

    public String getF() {
        return f;
    }
}
