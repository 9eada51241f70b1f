/*
 * Shows the More tab's menu and acts on taps by list position: one entry opens the change-password
 * screen, the other signs out. Signing out clears state in three places in a fixed order: the
 * in-memory token in CredentialManager, the current user in GPRContext, then the cached data in
 * DataHolder. The host activity's sign-in action then opens the sign-in screen.
 */
package com.talnofen.gpr.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talnofen.gpr.activity.BaseFragmentActivity;
import com.talnofen.gpr.activity.ChangePasswordActivity;
import com.talnofen.gpr.context.GPRContext;
import com.talnofen.gpr.domain.DataHolder;
import com.talnofen.gpr.manager.CredentialManager;
import com.ixnorel.R;

/**
 * The fourth tab: a list of R.array.more_entries (change password, sign out).
 */
public class MoreFragment extends Fragment {
	/** Positions in R.array.more_entries. */
	private static final int CHANGE_PASSWORD = 0;
	private static final int SIGN_OUT = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_more, container, false);
		ListView moreListView = (ListView) rootView.findViewById(R.id.more_list_view);
		moreListView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.more_entries)));
		moreListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Any other position does nothing, and the constants must follow the order of the
				// array resource, or a tap runs the wrong action.
				if (pos == CHANGE_PASSWORD) {
					startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
				} else if (pos == SIGN_OUT) {
					signOut();
				}
			}
		});
		return rootView;
	}

	/**
	 * Forgets the token, the user and the cached lists, then opens the sign-in screen.
	 */
	private void signOut() {
		Context context = getActivity();
		// The token goes first and the user right after it: CredentialManager.get reloads an empty
		// token from the current user, so while that user remained a later get with a context
		// would bring the token back.
		CredentialManager.getInstance().remove();
		GPRContext.getInstance().setCurrentUser(context, null);
		// The host must be a BaseFragmentActivity, or the cast on the next line throws
		// ClassCastException; null is passed where a clicked view would go.
		DataHolder.clean(context);
		((BaseFragmentActivity) getActivity()).onSigninClick(null);
	}
}
