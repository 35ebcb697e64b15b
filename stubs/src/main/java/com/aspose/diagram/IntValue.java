/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.IntValue (not served): a whole-number cell; an absent value reads as the unset mark of its kind (-Integer.MAX_VALUE for patterns, Integer.MIN_VALUE for alignments and text direction).
 */
package com.aspose.diagram;

public class IntValue {
    private final Integer value;
    private final int unset;

    IntValue(Integer value, int unset) {
        this.value = value;
        this.unset = unset;
    }

    public int getValue() {
        return value == null ? unset : value;
    }
}
