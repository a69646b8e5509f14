/*
 * Holds the alarm-raised block of one info item, filled by readAlarmRaisedData: the procedure
 * name, the text from the "Column" key (kept in Columns) and a single point from
 * readAlarmRaiseValues. Any field may be null when its key was absent or JSON null.
 */
package com.raldaro.spotlightexpress.http.parse;

import com.raldaro.spotlightexpress.fragment.model.GraphData;

public class AlarmRaisedDataModel {

    private String ProcedureName;
    private String Columns;
    private GraphData values;

    public String getColumns() {
        return Columns;
    }

    public String getProcedureName() {
        return ProcedureName;
    }

    public GraphData getValues() {
        return values;
    }

    public void setColumns(String columns) {
        this.Columns = columns;
    }

    public void setProcedureName(String procedureName) {
        this.ProcedureName = procedureName;
    }

    public void setValues(GraphData values) {
        this.values = values;
    }
}
