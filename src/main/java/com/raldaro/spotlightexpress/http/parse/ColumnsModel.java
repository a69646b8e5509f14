/*
 * Holds one entry of a procedure's "Columns" array, filled by readProceduresColumns. A field is
 * null when its key is missing, and "" when its JSON value is null.
 */
package com.raldaro.spotlightexpress.http.parse;

public class ColumnsModel {
    private String DisplayName;
    private String Name;
    private String ValueType;

    public String getDisplayName() {
        return DisplayName;
    }

    public String getName() {
        return Name;
    }

    public String getValueType() {
        return ValueType;
    }

    public void setDisplayName(String displayName) {
        this.DisplayName = displayName;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setValueType(String valueType) {
        this.ValueType = valueType;
    }
}
