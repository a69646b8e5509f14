/*
 * Value row whose type records which setter filled it, so a renderer can tell which of the public
 * fields hold meaningful values.
 */
package com.raldaro.spotlightexpress.fragment.model.listitems;

public class ValueItem extends BaseItem {
    public float intValue;
    public float floatValue;
    public String floatUnit;
    public float secondValue;
    public String secondUnit;
    public int color;
    public ValueType type = ValueType.UNDEFINE;
    private boolean highlighted = false;

    /**
     * Count starts at 1. The colored setters later replace it with a severity.
     */
    public ValueItem() {
        setCount(1);
    }

    public void setIntValue(int value) {
        intValue = value;
        type = ValueType.INT;
    }

    /**
     * The int is stored in a float field. The severity becomes count, matching how
     * ServerDetailModel reads rows.
     */
    public void setIntColored(int value, int color, int severity) {
        intValue = value;
        this.color = color;
        type = ValueType.INT_COLOR;
        setCount(severity);
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setFloatColored(float floatValue, int color, int severity) {
        this.floatValue = floatValue;
        this.color = color;
        setCount(severity);
        type = ValueType.FLOAT_COLOR;
    }

    public void setFloatUnitColored(float floatValue, String floatUnit, float secondValue, String secondUnit, int color, int severity) {
        this.floatValue = floatValue;
        this.floatUnit = floatUnit;
        this.secondValue = secondValue;
        this.secondUnit = secondUnit;
        this.color = color;
        setCount(severity);
        type = ValueType.FLOAT_UNIT_COLOR;
    }

    /**
     * The setters in this class only ever assign INT, INT_COLOR, FLOAT_COLOR and FLOAT_UNIT_COLOR,
     * and UNDEFINE is the initial value.
     */
    public enum ValueType {
        UNDEFINE,
        FLOAT,
        FLOAT_UNIT_COLOR,
        FLOAT_UNIT,
        INT,
        INT_COLOR,
        FLOAT_COLOR,
        INT_UNIT
    }
}
