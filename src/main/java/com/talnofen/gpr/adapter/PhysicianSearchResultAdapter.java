/*
 * Backs a physician search box with remote suggestions. The constraint given to getFilter's filter
 * packs several fields joined by a separator character. performFiltering runs on a worker thread,
 * splits that constraint, and queries PhyListService with the current token and an optional paging
 * offset. It builds a new list that either replaces or extends the current suggestions.
 * publishResults installs that list on the UI thread, notifies observers and reports the count to
 * the callback from setFilterCallback. getCount, getItem and getView all read the suggestions
 * field.
 */
package com.talnofen.gpr.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnofen.gpr.asynctasks.GenericCallback;
import com.talnofen.gpr.common.exceptions.AuthenticationException;
import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.common.utilities.CommonUtils;
import com.talnofen.gpr.domain.ServiceReturn;
import com.talnofen.gpr.domain.Suggest;
import com.talnofen.gpr.manager.CredentialManager;
import com.talnofen.gpr.service.PhyListService;
import com.ixnorel.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhysicianSearchResultAdapter extends ArrayAdapter<Suggest> {

    private LayoutInflater inflater;

    private Context mContext;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private List<Suggest> suggestions;
    /**
     * Optional. When set, it gets the suggestion count after every published pass: 0 when nothing
     * was found or the pass failed.
     */
    private GenericCallback<Integer> filterCallback;

    public static final String  CLASS_NAME = "PhysicianSearchResultAdapter";
    
    public PhysicianSearchResultAdapter(Activity context, int resourceId) {
        super(context, resourceId);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        suggestions = new ArrayList<Suggest>();
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Suggest getItem(int index) {
        return suggestions.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
            	
                FilterResults filterResults = new FilterResults();
                // Built from a copy: the list the list view reads is replaced in publishResults,
                // on the UI thread.
                List<Suggest> suggestions = new ArrayList<Suggest>(getSuggestions());
                
                try {

                // A null or empty constraint clears the copy, so the list empties.
                if (!TextUtils.isEmpty(constraint)) {

                	String input = constraint.toString();
                	
	               	// The separator must sit at index 2 or later. With "ab" before it, the index
	               	// is 2 and a request is made. A one-character first field gives 1, and an
	               	// absent separator gives -1. In both of those cases the copy comes back
	               	// unchanged.
	               	if(input.indexOf("\u0a00") > 1) {            		
		                String[] params = input.split("\u0a00");
		                
		                String token = CredentialManager.getInstance().get(mContext);
		
		                int offset = 0;
		                // The tenth field, when present, is the paging offset. With 10 fields and
		                // params[9] equal to "20", the service is built with offset 20; with fewer
		                // fields the offset is 0.
		                if (params.length>9)
		                	offset = Integer.parseInt(params[9]);		
		               
		                PhyListService service = new PhyListService(token,offset);
		                List<ServiceReturn> newSuggestions = service.getParseJson(params);
		                
		                // Offset 0 starts a new search, so earlier suggestions are dropped. A
		                // nonzero offset appends the new page to the ones already shown.
		                if (offset==0)
		                	suggestions.clear();
		                
		                int size = newSuggestions.size();
		                if (size==0) {
		                	
		                	// With no matches, a first field that is an email address or all
		                	// digits still yields one Suggest, built from "0" and that text.
		                	if (CommonUtils.isValidEmailAddress(params[0]) || TextUtils.isDigitsOnly(params[0])) {
		                		suggestions.add(new Suggest("0",params[0],"","",""));
		                	}
		                }
		                else {
		                	
			                for(int i=0; i<size; i++) {
			                	
			                	// Each ServiceReturn from the service is cast to Suggest.
			                	suggestions.add((Suggest)newSuggestions.get(i));
			                }
		                }
	               }
                } else {
                	suggestions.clear();
                }
                	
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                } catch (GPRException e) {
                	 GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e,CLASS_NAME ,"getFilter");
                	 Log.e(ex.getMethodName(), ""+ex.getMessage());
                	 ex.printStackTrace();
                } catch (AuthenticationException e) {
                	Toast.makeText(mContext, "Authentication Failed", Toast.LENGTH_SHORT).show();
                }
                return filterResults;
            }
          
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null) {
                  // The list built in performFiltering becomes the one getCount, getItem and
                  // getView read.
                  setSuggestions((List<Suggest>) results.values);
                }
                if (results != null && results.count > 0) {
                  notifyDataSetChanged();
                  if (filterCallback != null) {
                      filterCallback.onComplete(results.count);
                  }
                } else {
                  notifyDataSetInvalidated();
                  if (filterCallback != null) {
                      filterCallback.onComplete(0);
                  }
                }
            }
        };
    }

    public List<Suggest> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<Suggest> suggestions) {
        this.suggestions = suggestions;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	
        ViewHolder holder = null;
        if (view == null) {
            
        	holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_physician_search_result_single, null);
            holder.profileImage = (ImageView) view.findViewById(R.id.profile_image);
            holder.fullName = (TextView) view.findViewById(R.id.full_name);
            holder.location = (TextView) view.findViewById(R.id.location);
            holder.speciality = (TextView) view.findViewById(R.id.speciality);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Suggest suggest = suggestions.get(position);
        holder.fullName.setText(suggest.getName());
        holder.location.setText(suggest.getLocation());
        holder.speciality.setText(suggest.getSpeciality());
        imageLoader.displayImage(suggest.getImageUrl(), holder.profileImage);
        // The suggestion id is stored as the image view's tag, so code holding that view can tell
        // which suggestion it shows.
        holder.profileImage.setTag(suggest.getId());

        return view;
    }

    public class ViewHolder {
    	
        ImageView profileImage;
        TextView fullName;
        TextView location;
        TextView speciality;
    }

    public void setFilterCallback(GenericCallback<Integer> filterCallback) {
        this.filterCallback = filterCallback;
    }
}
