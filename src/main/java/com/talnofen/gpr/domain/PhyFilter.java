/*
 * One filter value with an int id, a display value and the name of its filter kind.
 */
package com.talnofen.gpr.domain;

/**
 * One search filter value: its display value (the key of DataHolder's maps), its id and the
 * filter name it belongs to (a FilterType name).
 */
public class PhyFilter extends ServiceReturn {

	private static final long serialVersionUID = 1L;

	private int id;
	private String value;
	/**
	 * Plain text, not the FilterType enum, so a value that names no constant is still accepted.
	 */
	private String filterType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

}
