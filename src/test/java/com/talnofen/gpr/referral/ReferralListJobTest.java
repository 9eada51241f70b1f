/*
 * Creates referrals directly through CreateReferralService with a signed-in user's token. It then
 * opens the main screen's incoming or outgoing tab and checks paging, refresh, ordering and the
 * detail screens reached from a row. openTab opens a fresh MainActivity, selects the tab by its
 * action bar index, waits until the list holds the expected number of rows and keeps the activity
 * in main for later clicks.
 */
package com.talnofen.gpr.referral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnorel.R;
import com.talnofen.gpr.JobScreens;
import com.talnofen.gpr.activity.MainActivity;
import com.talnofen.gpr.activity.PhysicianDetailActivity;
import com.talnofen.gpr.activity.ReferralDetailActivity;
import com.talnofen.gpr.domain.Referral;
import com.talnofen.gpr.service.CreateReferralService;

import java.lang.reflect.Field;

import org.junit.Test;

/** Incoming and outgoing tabs and physician details from a referral's physician; the lists' merge of pages and newer records. */
public class ReferralListJobTest extends JobScreens {

	private MainActivity main;

	/**
	 * The recipient's enrollment id is passed as a string, with urgency ASAP, "30" and reason
	 * "Check"; the other arguments are empty.
	 */
	private void refer(String token, long to, String patient) throws Exception {
		new CreateReferralService(token).getParseJson("" + to, patient, "ASAP", "30", "", "", "", "Check", "");
	}

	private ListView openTab(int tab, int listId, int rows) throws Exception {
		main = open(MainActivity.class, new Intent());
		main.getActionBar().setSelectedNavigationItem(tab);
		ListView list = main.findViewById(listId);
		waitFor(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	private static String patient(ListView list, int row) {
		return ((Referral) list.getAdapter().getItem(row)).getPatientName();
	}

	@Test
	public void incomingPagesSwipesInNewerOnTopAndOpensDetail() throws Exception {
		String alice = signIn("alice@example.com", "alice123").getToken();
		// Eleven referrals go to enrollment 1002. The first page shows ten, newest first, so P11
		// down to P2, which leaves P1 for the next page.
		for (int i = 1; i <= 11; i++) {
			refer(alice, 1002, "P" + i);
		}
		signIn("bruno@example.com", "bruno123");
		ListView list = openTab(1, R.id.incomingReferralListView, 10);
		assertEquals("P11", patient(list, 0));
		assertEquals("P2", patient(list, 9));

		// The tab's load-more button and swipe container are found from the list's grandparent
		// view.
		View tab = (View) list.getParent().getParent();
		tab.findViewById(R.id.load_more).performClick();
		// Load more adds two rows: P1, then an older referral the backend already held, which
		// lists last.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("John Carter", patient(list, 11));

		refer(alice, 1002, "N1");
		refer(alice, 1002, "N2");
		// The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
		// field and called directly in place of a swipe gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.findViewById(R.id.swipe_container))).onRefresh();
		// Refresh puts the two newer referrals on top, newest first, and keeps the 12 rows already
		// shown, giving 14.
		waitFor(() -> list.getAdapter().getCount() == 14);
		assertEquals("N2", patient(list, 0));
		assertEquals("N1", patient(list, 1));
		assertEquals("P11", patient(list, 2));

		shadowOf(list).performItemClick(0);
		ReferralDetailActivity detail = next(main, ReferralDetailActivity.class);
		assertEquals("N2", ((TextView) detail.findViewById(R.id.detail_patient_name)).getText().toString());
		assertEquals("Alice Morgan", ((TextView) detail.findViewById(R.id.detail_physicianName)).getText().toString());
		assertEquals("ASAP", ((TextView) detail.findViewById(R.id.detail_urgency)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_patient_reason).getVisibility());
		((View) detail.findViewById(R.id.detail_phy_image).getParent()).performClick();
		TextView shown = next(detail, PhysicianDetailActivity.class).findViewById(R.id.detail_physicianName);
		waitFor(() -> "Alice Morgan".equals(shown.getText().toString()));
	}

	@Test
	public void outgoingListsRecipientsAndRefreshesByMenu() throws Exception {
		String chitra = signIn("919800000001", "chitra123").getToken();
		refer(chitra, 1004, "O1");
		// Tab 2 is the outgoing list. Its row view shows the recipient's name, not the sender's.
		ListView list = openTab(2, R.id.outgoingReferralListView, 1);
		assertEquals("Dana Fischer", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.physician_name)).getText().toString());

		refer(chitra, 1001, "O2");
		// The menu refresh picks up the second referral and lists it first.
		shadowOf(main).clickMenuItem(R.id.action_refresh);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("O2", patient(list, 0));
		assertEquals("O1", patient(list, 1));
	}
}
