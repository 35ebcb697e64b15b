/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.DoubleValue (not served): a number cell; an absent or non-numeric value reads as -Double.MAX_VALUE.
 */
package com.aspose.diagram;

public class DoubleValue {
    private final Double value;

    DoubleValue(Double value) {
        this.value = value;
    }

    public double getValue() {
        return value == null ? -Double.MAX_VALUE : value;
    }
}
