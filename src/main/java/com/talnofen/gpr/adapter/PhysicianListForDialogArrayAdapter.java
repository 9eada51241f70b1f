/*
 * Shows a caller-supplied list of physicians as rows with only a picture and a full name. It
 * reuses referral_item_view and caches those two views in a ViewHolder kept as the row's tag.
 */
package com.talnofen.gpr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnofen.gpr.common.utilities.ImageUtilities;
import com.talnofen.gpr.domain.Physician;
import com.ixnorel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhysicianListForDialogArrayAdapter extends ArrayAdapter<Physician> {
	
	private LayoutInflater mInflater;
	private List<Physician> items = new ArrayList<Physician>();	

	public PhysicianListForDialogArrayAdapter(Context context, int textViewResourceId, List<Physician> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		// getCount and getItem read this same reference, which was also given to the superclass.
		items = objects;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Physician getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		Physician physician = items.get(position);
		
		if (convertView == null) {
			
			// The referral row layout is inflated, but only the image and name are bound. Its
			// other views keep what the layout defines.
			convertView = mInflater.inflate(R.layout.referral_item_view, null);
			
			holder = new ViewHolder();
			
			holder.pic = ((ImageView) convertView.findViewById(R.id.physician_image));
			holder.physicianName = ((TextView) convertView.findViewById(R.id.physician_name));
		    
		    convertView.setTag(holder);
		} 
		else {

		   holder = (ViewHolder) convertView.getTag();
		}
		
		// ImageUtilities.formUrl builds the URL from the physician's base URL and file name.
		ImageLoader.getInstance().displayImage(ImageUtilities.formUrl(physician.getImageBaseUrl(), physician.getImageFileName()), holder.pic);
		holder.pic.setAlpha(1.0F);	
	    holder.physicianName.setText(physician.getFullName());
	    
		return convertView;
	}

	static class ViewHolder {
		
		ImageView pic;
		TextView physicianName;
	}
}
