/*
 * Adds a text id and an image URL to Physician and sets the name, location and speciality name
 * through Physician's setters.
 */
package com.talnofen.gpr.domain;

/**
 * One physician search result. It is a Physician too, so lists of search results can be read as
 * either type; the name is the full name and the speciality the speciality name.
 */
public class Suggest extends Physician {

	private static final long serialVersionUID = 1L;

	private String id;
	private String imageUrl;

	/**
	 * id and imageUrl have no setters, so they are fixed here; name, location and speciality can
	 * still change through the inherited setters.
	 */
	public Suggest(String id, String name, String imageUrl, String location, String speciality) {
		this.id = id;
		this.imageUrl = imageUrl;
		setFullName(name);
		setLocation(location);
		setSpecialityName(speciality);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return getFullName();
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getSpeciality() {
		return getSpecialityName();
	}
}
