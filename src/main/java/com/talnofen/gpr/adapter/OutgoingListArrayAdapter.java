/*
 * Binds each referral in a caller-supplied list to a referral_item_view row showing the physician
 * it is sent to (getReferringTo), plus the patient name and urgency. A ViewHolder kept as the
 * row's tag lets a recycled row skip inflation and view lookup. getCount and getItem read the list
 * handed to the constructor, which is also the superclass's list.
 */
package com.talnofen.gpr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnofen.gpr.domain.Referral;
import com.ixnorel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OutgoingListArrayAdapter extends ArrayAdapter<Referral> {
	
	private LayoutInflater mInflater;
	private List<Referral> items = new ArrayList<Referral>();	
	

	public OutgoingListArrayAdapter(Context context, int textViewResourceId, List<Referral> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		// Keeps the caller's list reference, so later changes to that list appear once the list
		// view refreshes.
		items = objects;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Referral getItem(int i){
		return items.get(i);
	}

	@Override
	public long getItemId(int i){
		// The position doubles as the id, so ids do not follow a referral when the list is
		// reordered.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		Referral outgoingReferral = items.get(position);
		
		// A null convertView means a new row, which is inflated and has its child views looked up
		// once. A reused row gets its holder back from the tag instead.
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.referral_item_view, null);
			
			holder = new ViewHolder();
			
			holder.pic = ((ImageView) convertView.findViewById(R.id.physician_image));
			holder.physicianName = ((TextView) convertView.findViewById(R.id.physician_name));
		    holder.speciality = ((TextView) convertView.findViewById(R.id.speciality));
		    holder.location = ((TextView) convertView.findViewById(R.id.location));
		    holder.patientName = ((TextView) convertView.findViewById(R.id.patient_name));
		    holder.urgency = ((TextView) convertView.findViewById(R.id.urgency));
		    
		    convertView.setTag(holder);
		} 
		else {

		   holder = (ViewHolder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(outgoingReferral.getReferringTo().getProfileImageUrl(), holder.pic);
		holder.pic.setAlpha(1.0F);
	    holder.physicianName.setText(outgoingReferral.getReferringTo().getFullName());
	    holder.speciality.setText(outgoingReferral.getReferringTo().getSpeciality());
	    holder.location.setText(outgoingReferral.getReferringTo().getLocation());
	    holder.patientName.setText("Patient Name: " + outgoingReferral.getPatientName());
	    holder.urgency.setText("Urgency: " + outgoingReferral.getUrgency());

	    // Empty speciality or location text hides that view. Both branches set visibility, because
	    // a recycled row may still carry the setting from a previous referral.
	    if(holder.speciality.length()>0) {
	    	holder.speciality.setVisibility(TextView.VISIBLE);
	    } else {
	    	holder.speciality.setVisibility(TextView.GONE);
	    }
	    
	    if(holder.location.length()>0) {
	    	holder.location.setVisibility(TextView.VISIBLE);
	    } else {
	    	holder.location.setVisibility(TextView.GONE);
	    }

		return convertView;
	}

	static class ViewHolder {
		
		ImageView pic;
		TextView physicianName;
		TextView speciality;
		TextView location;
		TextView patientName;
		TextView urgency;
	}
}
