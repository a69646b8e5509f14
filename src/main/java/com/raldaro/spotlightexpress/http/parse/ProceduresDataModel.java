/*
 * Holds one procedure's data: its name, column list, chart values and two kinds of table values,
 * each set and read directly.
 */
package com.raldaro.spotlightexpress.http.parse;

import java.util.List;

public class ProceduresDataModel {

	/**
	 * Lists are null until set; the setters keep the given list itself, so later changes to it
	 * show here.
	 */
	private List<ChartValuesModel> ChartValues;
	private List<ColumnsModel> Columns;
	private String ProcedureName;
	private List<TableColumnValuesModel> TableColumnValues;
	private List<TableValuesModel> TableValues;

	public List<ChartValuesModel> getChartValues() {
		return ChartValues;
	}

	public List<ColumnsModel> getColumns() {
		return Columns;
	}

	public String getProcedureName() {
		return ProcedureName;
	}

	public List<TableColumnValuesModel> getTableColumnValues() {
		return TableColumnValues;
	}

	public List<TableValuesModel> getTableValues() {
		return TableValues;
	}

	public void setChartValues(List<ChartValuesModel> chartValues) {
		ChartValues = chartValues;
	}

	public void setColumns(List<ColumnsModel> columns) {
		Columns = columns;
	}

	public void setProcedureName(String procedureName) {
		ProcedureName = procedureName;
	}

	public void setTableColumnValues(
			List<TableColumnValuesModel> tableColumnValues) {
		TableColumnValues = tableColumnValues;
	}

	public void setTableValues(List<TableValuesModel> tableValues) {
		TableValues = tableValues;
	}

}
