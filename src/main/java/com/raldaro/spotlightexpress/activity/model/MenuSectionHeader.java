/*
 * Menu section header that carries per-severity alarm counts and a sort key. The constructor
 * passes the name to SectionHeader and derives sortId from ProductNames.prefixWithKey(name). Every
 * count starts at zero and changes only through its setter.
 */
package com.raldaro.spotlightexpress.activity.model;

import com.raldaro.spotlightexpress.model.SectionHeader;
import com.raldaro.spotlightexpress.util.ProductNames;

public class MenuSectionHeader extends SectionHeader {
	
	public MenuSectionHeader(String name) {
		super(name);
		// Field initializers run after super() and before this line, so the "A" default is always
		// overwritten here.
		sortId = ProductNames.prefixWithKey(name);
	}
	
	private int countOfNorAlarms = 0;
	private int countOfInfoAlarms = 0;
	private int countOfLowAlarms = 0;
	private int countOfMedAlarms = 0;
	private int countOfHighAlarms = 0;
	/**
	 * Kept separately from the other counts. Setting a severity count does not change it.
	 */
	private int totalCountofAlarms = 0;
	private String sortId = "A";
	
	public int getCountOfHighAlarms() {
		return countOfHighAlarms;
	}

	public int getCountOfInfoAlarms() {
		return countOfInfoAlarms;
	}

	public int getCountOfLowAlarms() {
		return countOfLowAlarms;
	}

	public int getCountOfMedAlarms() {
		return countOfMedAlarms;
	}

	public int getCountOfNorAlarms() {
		return countOfNorAlarms;
	}

	public String getSortId() {
		return sortId;
	}

	public int getTotalCountofAlarms() {
		return totalCountofAlarms;
	}

	public void setCountOfHighAlarms(int countOfHighAlarms) {
		this.countOfHighAlarms = countOfHighAlarms;
	}

	public void setCountOfInfoAlarms(int countOfInfoAlarms) {
		this.countOfInfoAlarms = countOfInfoAlarms;
	}

	public void setCountOfLowAlarms(int countOfLowAlarms) {
		this.countOfLowAlarms = countOfLowAlarms;
	}

	public void setCountOfMedAlarms(int countOfMedAlarms) {
		this.countOfMedAlarms = countOfMedAlarms;
	}

	public void setCountOfNorAlarms(int countOfNorAlarms) {
		this.countOfNorAlarms = countOfNorAlarms;
	}

	public void setTotalCountofAlarms(int totalCountofAlarms) {
		this.totalCountofAlarms = totalCountofAlarms;
	}

}
