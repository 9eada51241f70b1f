package com.talnofen.gpr.service;

import android.util.Log;

import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.HttpClientUtil;
import com.talnofen.gpr.domain.PhyFilter;
import com.talnofen.gpr.domain.ServiceReturn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Prepares and calls the rest service to get the list of filters for a filter name.
 * Parses the JSON returned and creates the relevant POJO for other layers to
 * use.
 * 
 *
 */
public class GetFilterService extends AbstractRESTService {
	public static final String CLASS_NAME = "GetFilterService";

	public GetFilterService(String authToken) throws GPRException {
		this.token = authToken;
	}

	@Override
	public List<? extends ServiceReturn> getParseJson(String... args) throws GPRException {
		Log.d("getParseJson", "Start getParseJson method");

		List<PhyFilter> listData = new ArrayList<>();
		JSONObject jsonResponse ;

		try {
			String urlString = "https://i.referralapp.example/api/filter/get";
			
			JSONObject request = new JSONObject();
			// Only args[0] is read. Calling with no arguments throws, and that surfaces as a
			// SEVERE GPRException.
			request.put("filterName", args[0]);

			jsonResponse = HttpClientUtil.sendHttpPost(urlString, token, request);

			// A response without a "filters" array throws JSONException, which is wrapped below.
			JSONArray jsonArray = jsonResponse.getJSONArray("filters");
			//Response will always contain the filter name
			String filterName = jsonResponse.getString("filterName");
			for (int i = 0; i < jsonArray.length(); i++) {
				PhyFilter phyFilter = ExtractFromJsonServiceUtil.extractFilter(jsonArray.getJSONObject(i));
				// Set filter type to the filter name from response
				phyFilter.setFilterType(filterName);
				// Inserting at index 0 reverses the server's order: filters A, B, C are returned
				// as C, B, A.
				listData.add(0, phyFilter);
			}

		} catch (Exception e) {
			// Every failure, from the HTTP call or from JSON parsing, reaches the caller as one
			// SEVERE GPRException.
			throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
		}
		Log.d("getParseJson", "Exit getParseJson method");
		return listData;
	}
}
