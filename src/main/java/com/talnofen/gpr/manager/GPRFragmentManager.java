package com.talnofen.gpr.manager;

import android.support.v4.app.Fragment;

import com.talnofen.gpr.context.GPRContext;
import com.talnofen.gpr.fragment.IncomingReferralFragment;
import com.talnofen.gpr.fragment.MoreFragment;
import com.talnofen.gpr.fragment.NewReferralFragment;
import com.talnofen.gpr.fragment.OutgoingReferralFragment;

/**
 * Manager class that provides fragments on demand
 *
 */
public class GPRFragmentManager {

	public static final String NEW_REFERRAL_FRAGMENT = "NEW_REFERRAL_FRAGMENT";
	
	public static final String INCOMING_FRAGMENT = "INCOMING_FRAGMENT";

	public static final String OUTGOING_FRAGMENT = "OUTGOING_FRAGMENT";

	public static final String MORE_FRAGMENT = "MORE_FRAGMENT";


	private static final String TAG = "FragmentManager";

	private static GPRFragmentManager instance;

	private GPRFragmentManager() {

	}

	/**
	 * Creates the single instance on the first call and hands back that same instance on every
	 * later call.
	 */
	public static GPRFragmentManager getInstance() {
		if (instance == null) {
			instance = new GPRFragmentManager();
		}
		return instance;
	}

	/**
	 * Returns the fragment on demand that the calling activity is asking for
	 * 
	 * @param fragmentName
	 *            - Name of the fragment that the caller is asking for
	 * @return the fragment if found in the {@link GPRContext#getFragments()},
	 *         otherwise a new one of the requested type
	 */
	public Fragment getFragment(String fragmentName) {
		// A fragment already held in GPRContext under this name is returned as-is and takes
		// precedence over building a new one.
		Fragment fragment = GPRContext.getInstance().getFragments().get(fragmentName);

		// A fragment built here is not stored back into GPRContext by this method, so each call
		// with an uncached name gets a fresh instance.
		if (fragment == null) {
			// Check if it is a NewReferralFragment
			if (NEW_REFERRAL_FRAGMENT.equals(fragmentName)) {
				// Make a new  NewReferralFragment fragment
				fragment = new NewReferralFragment();
			}else if(INCOMING_FRAGMENT.equals(fragmentName)){
				// Make a new  IncomingReferralFragment fragment
				fragment = new IncomingReferralFragment();
			}else if(OUTGOING_FRAGMENT.equals(fragmentName)){
				// Make a new  OutGoingReferralFragment fragment
				fragment = new OutgoingReferralFragment();
			}else if(MORE_FRAGMENT.equals(fragmentName)){
				// Make a new  MoreFragment fragment
				fragment = new MoreFragment();
			}
		}
		// Null when the name is neither cached nor one of the four constants above.
		return fragment;
	}
}
