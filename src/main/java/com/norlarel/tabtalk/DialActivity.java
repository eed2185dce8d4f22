/*
 * Hosts a ViewPager of dialer pages and a row of tab buttons kept in step by
 * DialPageChangeListener. Every number the pages hand up goes to placeCall, to the dialpad, or to
 * a details fragment for one caller. Calls start through CallManager, and when it refuses, a
 * dialog offers close, help and caller ID settings. The options menu clears the call log or opens
 * the caller ID settings. The details fragment owns a cursor from MessageDatabase for as long as
 * its view exists.
 */
package com.norlarel.tabtalk;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlarel.tabtalk.ui.ConvoSelectionListener;
import com.norlarel.tabtalk.util.CallManager;
import com.norlarel.tabtalk.util.MessageDatabase;
import com.norlarel.tabtalk.util.Recipient;

/**
 * The tablet's dialer: keypad, call log and contact search. Calls go out through the phone.
 */
public class DialActivity extends FragmentActivity implements ResultListener, ConvoSelectionListener, View.OnClickListener {
	CompoundButton dialTab, historyTab, contactsTab;
	/** Without a dialpad tab, page 0 is the contact list. */
	boolean singlePane;
	private ViewPager pager;
	/** Keeps the tabs checked as the pages show. */
	private final DialPageChangeListener tabSync = new DialPageChangeListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dial);
		dialTab = (CompoundButton) findViewById(R.id.tab_dial);
		historyTab = (CompoundButton) findViewById(R.id.tab_history);
		contactsTab = (CompoundButton) findViewById(R.id.tab_contacts);
		// The layout decides the mode: a hidden dial tab makes the pager single-pane, and
		// MainPagerAdapter is built with that flag.
		singlePane = dialTab.getVisibility() != View.VISIBLE;
		dialTab.setOnClickListener(this);
		historyTab.setOnClickListener(this);
		contactsTab.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), singlePane));
		pager.setOnPageChangeListener(tabSync);
		// the missed-call notification opens the call log
		int page = "callLog".equals(getIntent().getAction()) ? 1 : 0;
		// setCurrentItem fires no page change when the page is already current, as page 0 is on a
		// new pager, so the tabs are synced by hand.
		pager.setCurrentItem(page);
		tabSync.onPageSelected(page);
	}

	@Override
	public void onClick(View tab) {
		// The history tab goes to page 1; the dial and contacts tabs both go to page 0.
		pager.setCurrentItem(tab == historyTab ? 1 : 0);
		// a click on the page's own tab would uncheck it
		tabSync.onPageSelected(pager.getCurrentItem());
	}

	/** Asks the phone to dial; during another call, says so and offers help. */
	void placeCall(String number) {
		if (!CallManager.getInstance(this).startOutgoingCall(this, number)) {
			new AlertDialog.Builder(this).setTitle(R.string.app_name)
					.setMessage("The call could not be placed: another call is going on.")
					.setPositiveButton("Close", new DialCloseClickListener(this))
					.setNeutralButton("Help", new DialHelpClickListener(this))
					.setNegativeButton("Caller ID settings", new CallerIdSettingsClickListener(this)).show();
		}
	}

	void showDetails(String number) {
		// Using replace with addToBackStack lets Back, or hideDetails, pop the details and show
		// the pager again.
		getSupportFragmentManager().beginTransaction().replace(R.id.call_details, CallLogContactDetailsFragment.newInstance(number))
				.addToBackStack(null).commit();
	}

	@Override
	public void onResult(String number) {
		placeCall(number);
	}

	/** The call button of a contact that the search found. */
	@Override
	public void onNameSelected(String number) {
		placeCall(number);
	}

	/** A contact that the search found: its number goes into the dialpad. */
	@Override
	public void onNumberSelected(String number) {
		EditText digits = (EditText) findViewById(R.id.digits);
		// When no digits field is found in the current layout, the number is dropped.
		if (digits != null) {
			digits.setText(number);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.call_log_options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both handled items return true so the menu stops there; any other item goes to the
		// superclass.
		if (item.getItemId() == R.id.menu_calls_clear) {
			MessageDatabase.getInstance().clearCalls();
			return true;
		} else if (item.getItemId() == R.id.menu_calls_settings) {
			Settings.launch(this, 1, R.xml.prefs_callerid);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** One caller's calls, over the pager. */
	public static class CallLogContactDetailsFragment extends Fragment {
		Recipient contact;

		static CallLogContactDetailsFragment newInstance(String number) {
			CallLogContactDetailsFragment fragment = new CallLogContactDetailsFragment();
			Bundle args = new Bundle();
			args.putString("number", number);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The number comes from the arguments set in newInstance, so a recreated fragment
			// rebuilds its view with no other saved state.
			contact = Recipient.get(getArguments().getString("number"), false);
			View view = inflater.inflate(R.layout.call_details, container, false);
			((TextView) view.findViewById(R.id.name)).setText(contact.getName());
			view.findViewById(R.id.dialButton).setOnClickListener(new CallLogDialClickListener(this));
			view.findViewById(R.id.call_details_back).setOnClickListener(new CallLogRefreshClickListener(this));
			CallDetailsAdapter adapter = new CallDetailsAdapter(getActivity());
			// The cursor opened here is owned by the adapter until onDestroyView swaps in null,
			// which closes it.
			adapter.changeCursor(MessageDatabase.getInstance().getCallsForNumber(contact.getNumber()));
			((ListView) view.findViewById(android.R.id.list)).setAdapter(adapter);
			return view;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			((CallDetailsAdapter) ((ListView) getView().findViewById(android.R.id.list)).getAdapter()).changeCursor((Cursor) null);
		}

		void hideDetails() {
			// Pops the latest back stack entry, the one showDetails added.
			getFragmentManager().popBackStack();
		}
	}
}
