/*
 * Holds a start and end Integer, set only through the two-argument constructor; the no-argument
 * form leaves both null.
 */
package com.pelraro.ledshop.transfer;

public class IntRange {
    private Integer start;
    private Integer end;

    public IntRange() {
    }

    public IntRange(Integer start, Integer end) {
        this.start = start;
        this.end = end;
    }

    public Integer getEnd() {
        return end;
    }

    public Integer getStart() {
        return start;
    }
}
