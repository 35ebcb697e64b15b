/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.Text (not served): the text of a shape, as its runs.
 */
package com.aspose.diagram;

import java.util.ArrayList;
import java.util.List;

public class Text {
    private final List<Object> value = new ArrayList<>();

    Text(String text) {
        if (text != null) {
            value.add(new Txt(text));
        }
    }

    public List<Object> getValue() {
        return value;
    }
}
