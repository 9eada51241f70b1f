/*
 * Base of the wizard page fragments. It finds the edited page by the key stored in the arguments,
 * asking the host activity through PageFragmentCallbacks. onAttach must run before onCreate,
 * because the lookup needs the callbacks. The inflatePage, bindText and bindChoice helpers wire
 * views straight to the page's Bundle, and each change calls notifyDataChanged.
 */
package com.talnofen.wizardpager.wizard.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnofen.wizardpager.wizard.model.Page;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What the six page fragments share: the page they edit, looked up by key through the host's
 * PageFragmentCallbacks, and fields that write straight into that page's data.
 */
abstract class PageFragment extends Fragment {
	private static final String ARG_KEY = "key";

	private PageFragmentCallbacks mCallbacks;
	protected Page mPage;

	/**
	 * The key is kept in the arguments because they survive when the system recreates the
	 * fragment, and a constructor argument would not.
	 */
	static <T extends PageFragment> T withKey(T fragment, String key) {
		Bundle args = new Bundle();
		args.putString(ARG_KEY, key);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement PageFragmentCallbacks, or this cast throws
		// ClassCastException.
		mCallbacks = (PageFragmentCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on onAttach having set mCallbacks; a key no page has gives a null mPage, which
		// the helpers below would then dereference.
		mPage = mCallbacks.onGetPage(getArguments().getString(ARG_KEY));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so the detached fragment keeps no reference to the activity; mPage is kept.
		mCallbacks = null;
	}

	/**
	 * Inflates the page's layout and shows the page title in it.
	 */
	View inflatePage(LayoutInflater inflater, ViewGroup container, int layoutId) {
		// The layout must contain a TextView with android.R.id.title, or the next line throws.
		View rootView = inflater.inflate(layoutId, container, false);
		((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());
		return rootView;
	}

	/**
	 * Shows the value stored under dataKey and stores every edit there.
	 */
	void bindText(View rootView, int viewId, final String dataKey) {
		TextView view = (TextView) rootView.findViewById(viewId);
		// Set before the watcher is added, so loading the stored value neither writes it back nor
		// notifies the model.
		view.setText(mPage.getData().getString(dataKey));
		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Runs on every keystroke, so the page always holds exactly what the field shows.
				mPage.getData().putString(dataKey, editable.toString());
				mPage.notifyDataChanged();
			}
		});
	}

	/**
	 * Choices for bindChoice: the hint (a string resource) as entry 0, then the names.
	 */
	List<String> withHint(int hintId, Collection<String> names) {
		List<String> choices = new ArrayList<String>();
		// The hint is placed first so that position 0 is always the no-value entry bindChoice
		// expects.
		choices.add(getString(hintId));
		choices.addAll(names);
		return choices;
	}

	/**
	 * A spinner over choices whose entry 0 is a hint meaning no value. The chosen entry's text is
	 * stored under dataKey; choosing entry 0 removes it.
	 */
	void bindChoice(View rootView, int viewId, final String dataKey, final List<String> choices) {
		Spinner spinner = (Spinner) rootView.findViewById(viewId);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, choices);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// indexOf gives -1 for a missing or unknown value, which max turns into the hint; with
		// choices ["Country", "India", "Kenya"] and stored "Kenya" the spinner opens on 2.
		spinner.setSelection(Math.max(0, choices.indexOf(mPage.getData().getString(dataKey))));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Removing the key keeps the hint's text from ever being stored as a value.
				if (position == 0) {
					mPage.getData().remove(dataKey);
				} else {
					mPage.getData().putString(dataKey, choices.get(position));
				}
				// Called for the hint as well, so clearing a value is reported like any other
				// change.
				mPage.notifyDataChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
