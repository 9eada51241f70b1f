/*
 * Holds a physician profile as plain string fields with matching accessors. No setter checks or
 * converts what it gets. Name, speciality, country and image each come as more than one field, and
 * nothing here keeps those fields consistent with one another. Suggest extends it and reads its
 * full name, location and speciality name.
 */
package com.talnofen.gpr.domain;

/**
 * A physician's profile as the backend sends it. All values are text, the ids too.
 */
public class Physician extends ServiceReturn {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored on its own; it is not built from firstName and lastName, so setting those leaves it
	 * unchanged.
	 */
	private String fullName;
	private String firstName;
	private String lastName;
	private String gender;
	private String statusMessage;
	private String description;
	/**
	 * Id and name are separate fields; changing one leaves the other as it was.
	 */
	private String specialityId;
	private String specialityName;
	/**
	 * Same pairing as the speciality: the id and the name are set independently.
	 */
	private String superSpecialityId;
	private String superSpecialityName;
	private String hospitalAffiliation;
	private String title;
	private String department;
	private String registrationNumber;
	private String insuranceAccepted;
	private String degree;
	private String medicalSchoolAttended;
	/**
	 * A year kept as text, so empty or non-numeric values pass through unchanged.
	 */
	private String graduationYear;
	private String residencyTraining;
	/**
	 * Each contact field is an independent string and stays null until it is set.
	 */
	private String cellPhoneNumber;
	private String emailAddress;
	private String forwardEmailAddress;
	private String workPhoneNumber;
	private String faxNumber;
	private String appointmentHotline;
	/**
	 * Address parts are held separately; no combined address is kept, and location is a separate
	 * value again.
	 */
	private String streetAddress1;
	private String streetAddress2;
	private String city;
	private String state;
	private String postalCode;
	/**
	 * Country id and name are independent text fields, like the speciality pair.
	 */
	private String countryId;
	private String countryName;
	/**
	 * Suggest sets it through its constructor.
	 */
	private String location;
	/**
	 * Base and file name are stored apart; ImageUtilities.formUrl joins such a pair and gives null
	 * when the file name is empty.
	 */
	private String imageBaseUrl;
	private String imageFileName;

	/**
	 * Returns the stored value only; Suggest.getName reads the same field.
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * Any value, null included, replaces the previous one.
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSpecialityId() {
		return specialityId;
	}

	public void setSpecialityId(String specialityId) {
		this.specialityId = specialityId;
	}

	/**
	 * Suggest.getSpeciality reads this field.
	 */
	public String getSpecialityName() {
		return specialityName;
	}

	public void setSpecialityName(String specialityName) {
		this.specialityName = specialityName;
	}

	public String getSuperSpecialityId() {
		return superSpecialityId;
	}

	public void setSuperSpecialityId(String superSpecialityId) {
		this.superSpecialityId = superSpecialityId;
	}

	public String getSuperSpecialityName() {
		return superSpecialityName;
	}

	public void setSuperSpecialityName(String superSpecialityName) {
		this.superSpecialityName = superSpecialityName;
	}

	public String getHospitalAffiliation() {
		return hospitalAffiliation;
	}

	public void setHospitalAffiliation(String hospitalAffiliation) {
		this.hospitalAffiliation = hospitalAffiliation;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getRegistrationNumber() {
		return registrationNumber;
	}

	public void setRegistrationNumber(String registrationNumber) {
		this.registrationNumber = registrationNumber;
	}

	public String getInsuranceAccepted() {
		return insuranceAccepted;
	}

	public void setInsuranceAccepted(String insuranceAccepted) {
		this.insuranceAccepted = insuranceAccepted;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getMedicalSchoolAttended() {
		return medicalSchoolAttended;
	}

	public void setMedicalSchoolAttended(String medicalSchoolAttended) {
		this.medicalSchoolAttended = medicalSchoolAttended;
	}

	public String getGraduationYear() {
		return graduationYear;
	}

	public void setGraduationYear(String graduationYear) {
		this.graduationYear = graduationYear;
	}

	public String getResidencyTraining() {
		return residencyTraining;
	}

	public void setResidencyTraining(String residencyTraining) {
		this.residencyTraining = residencyTraining;
	}

	public String getCellPhoneNumber() {
		return cellPhoneNumber;
	}

	public void setCellPhoneNumber(String cellPhoneNumber) {
		this.cellPhoneNumber = cellPhoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getForwardEmailAddress() {
		return forwardEmailAddress;
	}

	public void setForwardEmailAddress(String forwardEmailAddress) {
		this.forwardEmailAddress = forwardEmailAddress;
	}

	public String getWorkPhoneNumber() {
		return workPhoneNumber;
	}

	public void setWorkPhoneNumber(String workPhoneNumber) {
		this.workPhoneNumber = workPhoneNumber;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}

	public String getAppointmentHotline() {
		return appointmentHotline;
	}

	public void setAppointmentHotline(String appointmentHotline) {
		this.appointmentHotline = appointmentHotline;
	}

	public String getStreetAddress1() {
		return streetAddress1;
	}

	public void setStreetAddress1(String streetAddress1) {
		this.streetAddress1 = streetAddress1;
	}

	public String getStreetAddress2() {
		return streetAddress2;
	}

	public void setStreetAddress2(String streetAddress2) {
		this.streetAddress2 = streetAddress2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getImageBaseUrl() {
		return imageBaseUrl;
	}

	public void setImageBaseUrl(String imageBaseUrl) {
		this.imageBaseUrl = imageBaseUrl;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

}
