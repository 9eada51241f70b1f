/*
 * Holds three long ids and a state string for the advanced search.
 */
package com.talnofen.gpr.domain;

/**
 * The saved advanced-search choices. An id of 0 means any.
 */
public class SearchFilter {

	/**
	 * A new instance has all three ids at 0, so it restricts nothing on speciality, super
	 * speciality or country.
	 */
	private long specialityId;
	private long superSpecialityId;
	private long countryId;
	/**
	 * Null until set.
	 */
	private String state;

	public long getSpecialityId() {
		return specialityId;
	}

	public void setSpecialityId(long specialityId) {
		this.specialityId = specialityId;
	}

	public long getSuperSpecialityId() {
		return superSpecialityId;
	}

	public void setSuperSpecialityId(long superSpecialityId) {
		this.superSpecialityId = superSpecialityId;
	}

	public long getCountryId() {
		return countryId;
	}

	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
