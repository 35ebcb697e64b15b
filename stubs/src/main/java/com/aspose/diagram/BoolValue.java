/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.BoolValue (not served): a true/false cell read as 2 for true, 1 for false and 0 when absent.
 */
package com.aspose.diagram;

public class BoolValue {
    public static final int UNDEFINED = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;

    private final Boolean value;

    BoolValue(Boolean value) {
        this.value = value;
    }

    public int getValue() {
        return value == null ? UNDEFINED : value ? TRUE : FALSE;
    }
}
