/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.StrValue (not served): a text cell (colours, layer members, names) with its formula.
 */
package com.aspose.diagram;

public class StrValue {
    private final String value;
    private final String formula;

    StrValue(String value, String formula) {
        this.value = value;
        this.formula = formula;
    }

    public String getValue() {
        return value;
    }

    public Ufe getUfe() {
        return new Ufe(formula);
    }
}
