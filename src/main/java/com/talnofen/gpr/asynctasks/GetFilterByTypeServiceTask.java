/*
 * Fetches the filter entries for one FilterType under the stored credentials and stores them in
 * DataHolder as a map sorted by each filter's value. doInBackground returns the service's list, or
 * null when it throws; onPostExecute casts every entry to PhyFilter and picks the DataHolder
 * setter from the filter type. There is no callback, so callers read the result from DataHolder
 * once the task has finished.
 */
package com.talnofen.gpr.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.FilterType;
import com.talnofen.gpr.domain.PhyFilter;
import com.talnofen.gpr.domain.ServiceReturn;
import com.talnofen.gpr.manager.CredentialManager;
import com.talnofen.gpr.service.GetFilterService;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class GetFilterByTypeServiceTask extends AsyncTask<String, String, List<? extends ServiceReturn>> {

    private FilterType filterType;
    private Activity activity;

    public static final String CLASS_NAME = "GetFilterByTypeServiceTask";

    public GetFilterByTypeServiceTask(FilterType filterType, Activity activity) {
        this.filterType = filterType;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        Log.i("onPreExecute", "Fetching Filters...");
    }

    @Override
    protected List<? extends ServiceReturn> doInBackground(String... param) {
        Log.i("doInBackground", "Attempting to Fetch Filters");
        // The progress handler below only calls super, so this publish has no visible effect.
        publishProgress(param);
        List<?extends ServiceReturn> list = null;
        try {
            GetFilterService service = new GetFilterService(CredentialManager.getInstance().get(activity));
            // The enum's toString is the type name passed to the service.
            list = service.getParseJson(filterType.toString());
        } catch (Exception e) {
            GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "doInBackground");
            // No activity is passed to takeAction here, unlike in the other tasks.
            ex.takeAction("Fetch Filters Failed!", null);
        }
        return list;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(List<? extends ServiceReturn> ret) {
        Log.i("onPostExecute", "Successfully completed fetching filters");
        // A null list and an empty list both count as failure and leave DataHolder unchanged.
        if (ret != null && !ret.isEmpty()) {
            // TreeMap orders keys by natural String order, and a repeated value keeps only the
            // later filter; values B, A, B give keys A and B, with B holding the second entry.
            SortedMap<String, PhyFilter> filterMap = new TreeMap<String, PhyFilter>();
            for (ServiceReturn sreturn : ret) {
                // The cast throws ClassCastException if the service returns any other
                // ServiceReturn subtype.
                PhyFilter phyFilter = (PhyFilter)sreturn;
                filterMap.put(phyFilter.getValue(), phyFilter);
            }

            switch (filterType) {
                case SPECIALITY:
                    DataHolder.setSpecialityFilterMap(filterMap);
                    break;
                case SUPER_SPECIALITY:
                    DataHolder.setSuperSpecialityFilterMap(filterMap);
                    break;
                case COUNTRY:
                    DataHolder.setCountryFilterMap(filterMap);
                    break;
                // Any other filter type is fetched and mapped but not stored.
                default:
                    break;
            }
        } else {
            Log.e("onPostExecute", "Failed to fetch filters!");
        }
    }

    @Override
    protected void onCancelled(List<? extends ServiceReturn> result) {
        super.onCancelled(result);
    }

}
