/*
 * Holds physicians for a list view and refills them from a remote search driven by a dialog's name
 * field and three spinners. The filter from getFilter runs performFiltering on a worker thread.
 * That step reads the dialog's current inputs, maps each spinner's shown text to a PhyFilter
 * through DataHolder, and asks PhyListService for matches. publishResults then copies the returned
 * items into the physicians field and notifies observers. getCount and getView read only that
 * field, not the superclass's list.
 */
package com.talnofen.gpr.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnofen.gpr.common.exceptions.AuthenticationException;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.ImageUtilities;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.PhyFilter;
import com.talnofen.gpr.domain.Physician;
import com.talnofen.gpr.domain.ServiceReturn;
import com.talnofen.gpr.fontview.FontEditText;
import com.talnofen.gpr.fontview.FontTextView;
import com.talnofen.gpr.manager.CredentialManager;
import com.talnofen.gpr.service.PhyListService;
import com.ixnorel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhysicianListAdapter extends ArrayAdapter<Physician> {
	
	private Activity activity;
	private List<Physician> physicians = new ArrayList<Physician>();
	/**
	 * The dialog whose input views performFiltering reads. It must contain the name field and all
	 * three filter spinners.
	 */
	private Dialog dialog;
	
	public static final String  CLASS_NAME = "PhysicianListAdapter";
	
	private static class ViewHolder {
		ImageView pic;
		TextView physicianName;
	}

	/**
	 * No list is given to the superclass; rows come only from setPhysicians or a finished filter
	 * pass.
	 */
	public PhysicianListAdapter (Activity activity, Dialog dialog) { 
		super(activity, R.layout.physician_item_view);
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public int getCount() {
		return this.physicians.size();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		Physician physician = physicians.get(position);
		
		if (convertView == null) {
			
			LayoutInflater inflater = LayoutInflater.from(activity);
			
			convertView = inflater.inflate(R.layout.physician_item_view, null);
			
			holder = new ViewHolder();
			
			holder.pic = ((ImageView) convertView.findViewById(R.id.physician_image));
			holder.physicianName = ((TextView) convertView.findViewById(R.id.physician_name));
		    
			convertView.setTag(holder);
		} 
		else {

		    holder = (ViewHolder) convertView.getTag();
		}
		
		// ImageUtilities.formUrl builds the image URL from the physician's base URL and file name
		// before ImageLoader fetches it.
		ImageLoader.getInstance().displayImage(ImageUtilities.formUrl(physician.getImageBaseUrl(), 
				physician.getImageFileName()), holder.pic);
		holder.pic.setAlpha(1.0F);	
	    holder.physicianName.setText(physician.getFullName());

		return convertView;
	}

	public Filter getFilter() {
		 
		return new Filter() {
		
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
		
				FilterResults filterResults = new FilterResults();
				
				// The stored token is read on every filter pass, and the service is always built
				// with offset 0.
				String token = CredentialManager.getInstance().get(activity);
								
				try {
					PhyListService service = new PhyListService(token,0);
					// A null constraint skips the request. values then stay null and count stays
					// 0, so publishResults leaves the rows untouched and invalidates the data set.
					if (constraint != null) {
						
						FontEditText phyName = (FontEditText) dialog.findViewById(R.id.text_physican_name);
						String strPhyName = phyName.getText().toString();
						
						Spinner specialitySpinner = (Spinner) dialog.findViewById(R.id.speciality_filter_spinner);
						// The selected view is cast to FontTextView, and its shown text is the key
						// into DataHolder's speciality map. The same lookup follows for super
						// speciality and country.
						String strSpeciality = ((FontTextView) specialitySpinner.getSelectedView()).getText().toString();
						PhyFilter speciality = DataHolder.getSpecialityFilterMap().get(strSpeciality);
						
						Spinner superSpecialitySpinner = (Spinner) dialog.findViewById(R.id.super_speciality_filter_spinner);
						String strSuperSpeciality = ((FontTextView) superSpecialitySpinner.getSelectedView()).getText().toString();
						PhyFilter superSpeciality = DataHolder.getSuperSpecialityFilterMap().get(strSuperSpeciality);
						
						Spinner countrySpinner = (Spinner) dialog.findViewById(R.id.country_filter_spinner);
						String strCountry = ((FontTextView) countrySpinner.getSelectedView()).getText().toString();
						PhyFilter country = DataHolder.getCountryFilterMap().get(strCountry);
						
						// Each filter is sent as its type string and its id, which with the name
						// text makes seven arguments.
						List<ServiceReturn> physiciansList = service.getParseJson(strPhyName, speciality.getFilterType().toString(), String.valueOf(speciality.getId()),
								superSpeciality.getFilterType().toString(), String.valueOf(superSpeciality.getId()), 
								country.getFilterType().toString(), String.valueOf(country.getId()));

				        // The rows are replaced in publishResults, on the UI thread, and only after the
				        // request returns, so a failed request leaves the previous rows in place.
				        filterResults.values = physiciansList;
				        filterResults.count = physiciansList.size();
					}
				} catch (GPRException e) {
					 GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getFilter");
					 Log.e(ex.getMethodName(), ex.getMessage());
					 ex.printStackTrace();
				} catch (AuthenticationException e) {					
					e.printStackTrace();
				}			        
		        return filterResults;
		      }
		
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null && results.values != null) {
					// The list is cleared and refilled in place, so a list given through
					// setPhysicians or taken from getPhysicians is changed itself. An empty result
					// still clears every row.
					physicians.clear();
					for (Object physician : (List<?>) results.values) {
						physicians.add((Physician) physician);
					}
				}
		        if (results != null && results.count > 0) {
		          notifyDataSetChanged();
		        } else {
		          notifyDataSetInvalidated();
		        }
			}
		};
	 }

	public List<Physician> getPhysicians() {
		return physicians;
	}

	/**
	 * Only swaps the reference; the list view shows the new rows after notifyDataSetChanged.
	 */
	public void setPhysicians(List<Physician> physicians) {
		this.physicians = physicians;
	}
}
