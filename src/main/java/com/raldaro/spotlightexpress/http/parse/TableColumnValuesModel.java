/*
 * Plain holder of one column name and its cell values, reached through accessors whose names
 * differ from the fields.
 */
package com.raldaro.spotlightexpress.http.parse;

import java.util.List;

/**
 * One column of a procedure's table, filled from the Name and Values keys; the values are the
 * column's cells from the first row down.
 */
public class TableColumnValuesModel {
    private String Name;
    /**
     * Both fields stay null until set.
     */
    private List<String> Values;

    public String getName() {
        return Name;
    }

    /**
     * Returns the held list itself, so changes made through it show in this object.
     */
    public List<String> getValue() {
        return Values;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setValue(List<String> values) {
        this.Values = values;
    }
}
