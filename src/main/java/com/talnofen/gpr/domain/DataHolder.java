/*
 * Holds app-wide cached data in static fields: the current referral and logged-in physician,
 * filter maps, lookup lists for countries, specialities and super-specialities, recent referrals,
 * and paging metadata for incoming and outgoing lists. Lookup lists start out null and are filled
 * by background LookupRetrievalTask runs started from the init methods; the matching setters store
 * the results. The WithHint getters put a hint entry at the front of a fresh list and, if the
 * lookup has not arrived yet, start a fetch and return only the hint. clean resets per-session
 * list state and removes one stored preference.
 */
package com.talnofen.gpr.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.asynctasks.GetFilterByTypeServiceTask;
import com.talnofen.gpr.asynctasks.LookupRetrievalTask;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class DataHolder {
	
	/**
	 * Kept only in memory; null until setProfilePicture is called.
	 */
	private static Bitmap profilePicture = null;
	
	private static Referral currentReferral;
	
	/**
	 * The three filter maps start as empty TreeMaps, so their getters fetch only after a setter
	 * has stored null.
	 */
	private static SortedMap<String, PhyFilter> specialityFilterMap = new TreeMap<String, PhyFilter>(); 
	private static SortedMap<String, PhyFilter> superSpecialityFilterMap = new TreeMap<String, PhyFilter>();
	private static SortedMap<String, PhyFilter> countryFilterMap = new TreeMap<String, PhyFilter>();
	
	private static Physician loggedInUser = null;
	
	/**
	 * These three stay null until a setter stores a result; the WithHint getters use null to
	 * decide whether to start a fetch.
	 */
	private static List<Country> countries = null;
	private static List<Speciality> specialities = null;
	private static List<SuperSpeciality> superSpecialities = null;
	
	private static ListMetaData incomingListMetaData = new ListMetaData();
	private static ListMetaData outgoingListMetaData = new ListMetaData();

	/**
	 * Public and unsynchronized, so any caller can read or overwrite it directly.
	 */
	public static long lastSearchTotalCount = 0l;
	
	/**
	 * Starts an asynchronous filter fetch for the given type; the getter that called it still
	 * returns the current (null) map immediately, not the fetched one.
	 */
	private static void initFilterData(FilterType typeToFetch) {
		GetFilterByTypeServiceTask getFiltersTask = new GetFilterByTypeServiceTask(typeToFetch, null);
		getFiltersTask.execute(new String[] {});
		
	}
	
	private static List<SimpleEnrollment> listOfRecentReferrals = new ArrayList<SimpleEnrollment>();
	
	/**
	 * Synchronized on the DataHolder class, together with its setter; the other accessors are not.
	 */
	public synchronized static List<SimpleEnrollment> getListOfRecentReferrals() {
		return listOfRecentReferrals;
	}

	public synchronized static void setListOfRecentReferrals(List<SimpleEnrollment> listOfRecentReferrals) {
		DataHolder.listOfRecentReferrals = listOfRecentReferrals;
	}

	public static Bitmap getProfilePicture() {
		return profilePicture;
	}

	public static void setProfilePicture(Bitmap profilePicture) {
		DataHolder.profilePicture = profilePicture;
	}

	public static SortedMap<String, PhyFilter> getSpecialityFilterMap() {
		if(specialityFilterMap == null) {
			initFilterData(FilterType.SPECIALITY);
		}
		return specialityFilterMap;
	}

	public static void setSpecialityFilterMap(SortedMap<String, PhyFilter> specialityFilterMap) {
		DataHolder.specialityFilterMap = specialityFilterMap;
	}

	public static SortedMap<String, PhyFilter> getSuperSpecialityFilterMap() {
		if(superSpecialityFilterMap == null) {
			initFilterData(FilterType.SUPER_SPECIALITY);
		}
		return superSpecialityFilterMap;
	}

	public static void setSuperSpecialityFilterMap(SortedMap<String, PhyFilter> superSpecialityFilterMap) {
		DataHolder.superSpecialityFilterMap = superSpecialityFilterMap;
	}

	public static SortedMap<String, PhyFilter> getCountryFilterMap() {
		if(countryFilterMap == null) {
			initFilterData(FilterType.COUNTRY);
		}
		return countryFilterMap;
	}

	public static void setCountryFilterMap(SortedMap<String, PhyFilter> countryFilterMap) {
		DataHolder.countryFilterMap = countryFilterMap;
	}

	/**
	 * Creates an empty Referral on first access, so callers never receive null unless null is set
	 * explicitly and this getter is not used afterwards.
	 */
	public static Referral getCurrentReferral() {
		if(currentReferral == null) {
			currentReferral = new Referral();
		}
		return currentReferral;
	}

	public static void setCurrentReferral(Referral currentReferral) {
		DataHolder.currentReferral = currentReferral;
	}

	/**
	 * Like getCurrentReferral, substitutes a new empty Physician when none is stored.
	 */
	public static Physician getLoggedInUser() {
		if(loggedInUser == null) {
			loggedInUser = new Physician();
		}
		return loggedInUser;
	}

	public static void setLoggedInUser(Physician loggedInUser) {
		DataHolder.loggedInUser = loggedInUser;
	}

	/**
	 * Starts a background lookup with the key "countries"; results reach the caller only through
	 * the callback, which may be null.
	 */
	public static void initCountries(Context context, final GenericCallback<List<? extends ServiceReturn>> callback) {
		LookupRetrievalTask theTask = new LookupRetrievalTask(context);
		theTask.setCallback(callback);
		theTask.execute(new String[] {"countries"});
	}
	
	public static void initSpecialities(Context context, final GenericCallback<List<? extends ServiceReturn>> callback) {
		LookupRetrievalTask theTask = new LookupRetrievalTask(context);
		theTask.setCallback(callback);
		theTask.execute(new String[] {"specialities"});
	}
	
	public static void initSuperSpecialities(Context context, final GenericCallback<List<? extends ServiceReturn>> callback) {
		LookupRetrievalTask theTask = new LookupRetrievalTask(context);
		theTask.setCallback(callback);
		theTask.execute(new String[] {"superspecialities"});
	}
	
	public static List<Country> getCountries() {
		return countries;
	}

	public static void setCountries(List<Country> countries) {
		DataHolder.countries = countries;
	}

	public static List<Speciality> getSpecialities() {
		return specialities;
	}

	public static void setSpecialities(List<Speciality> specialities) {
		DataHolder.specialities = specialities;
	}

	public static List<SuperSpeciality> getSuperSpecialities() {
		return superSpecialities;
	}

	public static void setSuperSpecialities(List<SuperSpeciality> superSpecialities) {
		DataHolder.superSpecialities = superSpecialities;
	}
	
	/**
	 * Builds a new list whose first entry is a Speciality named with the hint, followed by the
	 * cached specialities; for example, three cached entries give a four-item list with the hint
	 * at index 0.
	 */
	public static List<Speciality> getSpecialitiesWithHint(Context context, String hint) {
		List<Speciality> listPlusHint = new ArrayList<Speciality>();
		
		Speciality specialityHint = new Speciality();
		specialityHint.setName(hint);
		listPlusHint.add(specialityHint);
		
		if(getSpecialities() != null) {
			listPlusHint.addAll(getSpecialities());
		} else {
			// With no cached list, a fetch is started with a null callback and only the hint entry
			// is returned, so a later call is needed to see the data.
			initSpecialities(context, null);
		}
		
		return listPlusHint;
		
	}
	
	/**
	 * Same flow as getSpecialitiesWithHint, using the super-speciality lookup.
	 */
	public static List<SuperSpeciality> getSuperSpecialitiesWithHint(Context context, String hint) {
		List<SuperSpeciality> listPlusHint = new ArrayList<SuperSpeciality>();
		
		SuperSpeciality superSpecialityHint = new SuperSpeciality();
		superSpecialityHint.setName(hint);
		listPlusHint.add(superSpecialityHint);
		
		if(getSuperSpecialities() != null) {
			listPlusHint.addAll(getSuperSpecialities());
		} else {
			initSuperSpecialities(context, null);
		}
		
		return listPlusHint;
		
	}
	
	/**
	 * Same flow as getSpecialitiesWithHint, using the country lookup.
	 */
	public static List<Country> getCountriesWithHint(Context context, String hint) {
		List<Country> listPlusHint = new ArrayList<Country>();
		
		Country countryHint = new Country();
		countryHint.setName(hint);
		listPlusHint.add(countryHint);
		
		if(getCountries() != null) {
			listPlusHint.addAll(getCountries());
		} else {
			initCountries(context, null);
		}
		
		return listPlusHint;
		
	}
	
	/**
	 * Empties the recent-referrals list in place, replaces both list metadata objects with new
	 * ones flagged for a forced refresh, and removes "registration_id_sent" synchronously with
	 * commit.
	 */
	public static void clean(Context context) {
		// Guards against a null list stored through setListOfRecentReferrals.
		if(listOfRecentReferrals != null) {
			listOfRecentReferrals.clear();
		}
		
		incomingListMetaData = new ListMetaData();
		incomingListMetaData.setForceRefresh(true);
		outgoingListMetaData = new ListMetaData();
		outgoingListMetaData.setForceRefresh(true);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().remove("registration_id_sent").commit();
	}

	public static ListMetaData getIncomingListMetaData() {
		return incomingListMetaData;
	}

	public static ListMetaData getOutgoingListMetaData() {
		return outgoingListMetaData;
	}
	
}
