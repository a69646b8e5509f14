package com.raldaro.spotlightexpress.activity.model;

/**
 * A named column whose values are kept as strings; the array is stored and returned as the same
 * reference.
 */
public class Column {
	private String Name;
    private String[] Values;
	/**
	 * @return the name
	 */
	public String getName() {
		return Name;
	}
	/**
	 * @return the values
	 */
	public String[] getValues() {
		return Values;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		Name = name;
	}
	/**
	 * @param values the values to set
	 */
	public void setValues(String[] values) {
		Values = values;
	}
    
}
