/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.Txt (not served): a run of shape text.
 */
package com.aspose.diagram;

public class Txt {
    private final String text;

    Txt(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
