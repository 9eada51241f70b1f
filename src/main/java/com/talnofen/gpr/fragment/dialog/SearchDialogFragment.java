package com.talnofen.gpr.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.talnofen.gpr.adapter.PhysicianListAdapter;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.domain.FilterType;
import com.talnofen.gpr.domain.PhyFilter;
import com.talnofen.gpr.domain.Physician;
import com.talnofen.gpr.fontview.AutoCompleteFontTextView;
import com.talnofen.gpr.fontview.FontEditText;
import com.talnofen.gpr.fontview.FontTextView;
import com.ixnorel.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lets the user pick a physician through name text and three filter spinners. The host activity
 * must implement SearchDialogListener, and it reads getSelectedPhysician() when notified.
 */
public class SearchDialogFragment extends DialogFragment {
    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface SearchDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    SearchDialogListener mListener;

    private PhysicianListAdapter phyListAdapter;
    private Physician selectedPhysician;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_search, container, false);
    }

    /**
     * Fails at attach time with a message naming the activity if it does not implement the
     * listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the listener so we can send events to the host
            mListener = (SearchDialogListener)activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement SearchDialogListener");
        }
    }

    // Create a custom dialog layout
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.dialog_title_search);
        return dialog;
    }

    /**
     * Runs once per dialog, so coming back to the app keeps the typed text and adds no second
     * text watcher. fillData runs first because the listeners set up in fillEvents use
     * phyListAdapter. Prefilling the name before the text watcher is added means the prefill does
     * not start a filter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fillData(getDialog());
        fillEvents(getDialog());
    }

    private void fillData(final Dialog dialog) {
        fillFilters(dialog,FilterType.SPECIALITY);
        fillFilters(dialog,FilterType.SUPER_SPECIALITY);
        fillFilters(dialog,FilterType.COUNTRY);

        //Check if physicianname exists in new message activity if so, then it has to be prefilled
        AutoCompleteFontTextView hostPhysicianName = ((AutoCompleteFontTextView)getActivity().findViewById(R.id.physicianName));
        FontEditText searchDialogPhysicianName = ((FontEditText)dialog.findViewById(R.id.text_physican_name));
        searchDialogPhysicianName.setText(hostPhysicianName.getText().toString());

        phyListAdapter = new PhysicianListAdapter(getActivity(),dialog);
        //set data to list
        ListView phyListView = (ListView) dialog.findViewById(R.id.search_results_list);
        phyListView.setAdapter(phyListAdapter);
    }

    private void fillFilters(Dialog dialog, FilterType filterType) {

        Spinner filterSpinner = null;
        // The spinner entries are the keys of the chosen DataHolder map, in its iteration order.
        Map<String, PhyFilter> filterMap = new TreeMap<String, PhyFilter>();

        // Each filter type has its own spinner and its own DataHolder map.
        switch (filterType) {
            case SPECIALITY: filterSpinner = (Spinner)dialog.findViewById(R.id.speciality_filter_spinner);
                filterMap = DataHolder.getSpecialityFilterMap();
                break;
            case SUPER_SPECIALITY: filterSpinner = (Spinner)dialog.findViewById(R.id.super_speciality_filter_spinner);
                filterMap = DataHolder.getSuperSpecialityFilterMap();
                break;
            case COUNTRY:filterSpinner = (Spinner)dialog.findViewById(R.id.country_filter_spinner);
                filterMap = DataHolder.getCountryFilterMap();
                break;
        }
        // Initializing an ArrayAdapter
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item_view, new ArrayList<String>(filterMap.keySet()));
        filterSpinner.setAdapter(adapter);
        filterSpinner.setVisibility(View.VISIBLE);
    }

    private void fillEvents(final Dialog dialog) {

        //handle cancel click
        Button cancelButton = (Button)dialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses before notifying. Select notifies first, so the host is called
                // while the dialog is still shown.
                dialog.dismiss();
                // Send the negative button event back to the host activity
                mListener.onDialogNegativeClick(SearchDialogFragment.this);
            }
        });
        //handle select click
        Button selectButton = (Button)dialog.findViewById(R.id.button_select);
        selectButton.setOnClickListener(new  View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Send the positive button event back to the host activity
                mListener.onDialogPositiveClick(SearchDialogFragment.this);
                dialog.dismiss();
            }
        });
        //Apply filter to listview when user types search string
        FontEditText physicianName = (FontEditText)dialog.findViewById(R.id.text_physican_name);
        physicianName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Each keystroke refilters the physician list with the whole current text.
                phyListAdapter.getFilter().filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Speciality filter spinner
        Spinner specialtyfilterSpinner = (Spinner)dialog.findViewById(R.id.speciality_filter_spinner);
        specialtyfilterSpinner.setOnItemSelectedListener(onItemSelectedListener);
        //SuperSpeciality filter spinner
        Spinner superSpecialtyfilterSpinner = (Spinner)dialog.findViewById(R.id.super_speciality_filter_spinner);
        superSpecialtyfilterSpinner.setOnItemSelectedListener(onItemSelectedListener);
        //Country filter spinner
        Spinner countryfilterSpinner = (Spinner)dialog.findViewById(R.id.country_filter_spinner);
        countryfilterSpinner.setOnItemSelectedListener(onItemSelectedListener);

        ListView phyListView = (ListView) dialog.findViewById(R.id.search_results_list);
        //Handle user selection from listview
        phyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView < ? > adapter, View view, int position, long id) {
                // The position indexes the adapter's physician list. The selection stays until
                // another row is tapped.
                selectedPhysician = phyListAdapter.getPhysicians().get(position);
            }
        });
    }

    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener(){
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Filters by the label of the chosen entry, so the root of spinner_item_view must be a
            // FontTextView. Spinners also report their initial selection, so this can run without
            // the user choosing anything.
            phyListAdapter.getFilter().filter( ((FontTextView) view).getText());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Null until the user taps a row in the results list.
     */
    public Physician getSelectedPhysician() {

        return selectedPhysician;
    }

}
