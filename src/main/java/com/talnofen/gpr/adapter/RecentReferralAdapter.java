/*
 * Shows each enrollment in a caller-supplied list as an icon-only row from
 * recent_referral_item_view and loads its profile image. The icon view is cached in a ViewHolder
 * kept as the row's tag.
 */
package com.talnofen.gpr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.talnofen.gpr.domain.SimpleEnrollment;
import com.ixnorel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecentReferralAdapter extends ArrayAdapter<SimpleEnrollment> {
	
	private LayoutInflater mInflater;
	private List<SimpleEnrollment> items = new ArrayList<SimpleEnrollment>();
	
	public RecentReferralAdapter(Context context, int layoutResourceId, List<SimpleEnrollment> objects) {
		super(context, layoutResourceId, objects);
		mInflater = LayoutInflater.from(context);
		// getCount and getItem read this same reference, which the superclass also holds.
		items = objects;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SimpleEnrollment getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, not enrollment ids.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		SimpleEnrollment simpleEnrollment = items.get(position);
		
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.recent_referral_item_view, null);
			
			holder = new ViewHolder();
			
			holder.pic = ((ImageView) convertView.findViewById(R.id.item_icon));
		    
		    convertView.setTag(holder);
		} 
		else {

		   holder = (ViewHolder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(simpleEnrollment.getProfileImageUrl(), holder.pic);
		holder.pic.setAlpha(1.0F);
		// The enrollment id travels on the icon view's tag, so a handler given only that view can
		// tell which enrollment it shows.
		holder.pic.setTag(simpleEnrollment.getId());

		return convertView;
	}

	static class ViewHolder {
		
		ImageView pic;
	}
}
