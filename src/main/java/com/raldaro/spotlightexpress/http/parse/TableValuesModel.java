/*
 * Plain holder of one name and one value string.
 */
package com.raldaro.spotlightexpress.http.parse;

/**
 * One name and value pair of a procedure's table values, filled from the lowercase "name" and
 * "value" keys.
 */
public class TableValuesModel {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    /**
     * A value that was never set reads as null, unlike UserInfo's plan id.
     */
    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
