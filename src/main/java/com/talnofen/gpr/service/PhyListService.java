/*
 * Turns a search term and filter pairs into a JSON request with a fixed page size and posts it
 * with the bearer token. It stores the backend's total match count in a static DataHolder field.
 * Each result becomes a Suggest carrying the image parts as well. A rejected token is passed up as
 * is, and other failures become a SEVERE GPRException.
 */
package com.talnofen.gpr.service;

import android.util.Log;

import com.talnofen.gpr.common.exceptions.AuthenticationException;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.ServiceReturn;
import com.talnofen.gpr.domain.Suggest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches physicians by name and filters, one page from the offset given to the constructor.
 * The items are Suggests, which are Physicians too. The total number of matches goes to
 * DataHolder.lastSearchTotalCount.
 */
public class PhyListService extends AbstractRESTService {
	public static final String CLASS_NAME = "PhyListService";
	/**
	 * Every request asks for this many results, whatever the offset.
	 */
	public static final int PAGE_SIZE = 10;

	/**
	 * Fixed for the object's lifetime, so another page needs another PhyListService.
	 */
	private int offset;

	public PhyListService(String authToken, int offset) throws GPRException {
		this.token = authToken;
		this.offset = offset;
	}

	/**
	 * args[0] is the search term, then (filter name, value) pairs up to args[8]: SPECIALITY,
	 * SUPER_SPECIALITY, COUNTRY (ids, "" or "0" for any) and STATE (text). A value missing at the
	 * end counts as "". args[9], the offset, was already read by the caller.
	 */
	@Override
	public List<ServiceReturn> getParseJson(String... args) throws GPRException, AuthenticationException {
		Log.d("getParseJson", "Start getParseJson method");
		List<ServiceReturn> listData = new ArrayList<ServiceReturn>();
		try {
			JSONObject filters = new JSONObject();
			// i takes only 1, 3, 5 and 7, so at most four pairs are read; {"smith", "SPECIALITY",
			// "3", "COUNTRY"} gives {SPECIALITY: "3", COUNTRY: ""}.
			for (int i = 1; i < args.length && i < 9; i += 2) {
				filters.put(args[i], i + 1 < args.length && args[i + 1] != null ? args[i + 1] : "");
			}
			JSONObject request = new JSONObject();
			// With no args at all, this access throws inside the try and comes out as a
			// GPRException.
			request.put("searchTerm", args[0]);
			request.put("filters", filters);
			request.put("offset", offset);
			request.put("limit", PAGE_SIZE);

			JSONObject jsonResponse = HttpClientUtil.sendHttpPost(
					"https://i.referralapp.example/api/physician/search", token, request);

			// Written before physicians is read, so a response without that array still updates
			// the count and then fails.
			DataHolder.lastSearchTotalCount = jsonResponse.optLong("totalCount");
			JSONArray physicians = jsonResponse.getJSONArray("physicians");
			for (int i = 0; i < physicians.length(); i++) {
				JSONObject o = physicians.getJSONObject(i);
				// optString gives "" for an absent field here, whereas text for the image parts
				// gives null.
				Suggest suggest = new Suggest(o.optString("id"), o.optString("fullName"),
						o.optString("imageUrl"), o.optString("location"), o.optString("speciality"));
				// PhysicianListAdapter reads the same items as Physicians and joins these two.
				suggest.setImageBaseUrl(ExtractFromJsonServiceUtil.text(o, "imageBaseUrl"));
				suggest.setImageFileName(ExtractFromJsonServiceUtil.text(o, "imageFileName"));
				listData.add(suggest);
			}
		} catch (AuthenticationException e) {
			throw e;
		} catch (Exception e) {
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
		}
		Log.d("getParseJson", "Exit getParseJson method");
		return listData;
	}
}
