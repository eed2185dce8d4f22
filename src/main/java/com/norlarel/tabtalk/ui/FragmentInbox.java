/*
 * Lists conversation threads from MessageDatabase.getConversations in an InboxAdapter. The adapter
 * is built in onActivityCreated, gets its cursor on resume and whenever a thread is selected, and
 * loses the cursor on stop. The host activity must implement ThreadIdCallback, and each row click
 * passes the row's id to it. The adapter's change callback sets hasNewMessages, which notifyIfNew
 * clears after cancelling the SMS notification. Delete, delete-all and mark-read context actions
 * are each confirmed in a dialog whose listeners act on this fragment.
 */
package com.norlarel.tabtalk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.util.AppStarter;
import com.norlarel.tabtalk.util.MessageDatabase;
import com.norlarel.tabtalk.util.NotifHelper;
import com.norlarel.tabtalk.util.Preferences;

public class FragmentInbox extends ListFragment {
	private ThreadIdCallback contactListener;
	boolean hasNewMessages;
	
	public FragmentInbox() {
	}
	
	/**
	 * Does nothing until onActivityCreated has set the adapter. Otherwise it replaces the
	 * adapter's cursor with a fresh conversations query.
	 */
	private void reloadCursor() {
		InboxAdapter adapter = (InboxAdapter) getListAdapter();
		if(adapter != null) {
			MessageDatabase db = MessageDatabase.getInstance();
			adapter.changeCursor(db.getConversations());
		}
	}
	
	/**
	 * The private-inbox preference, false when unset, is passed to the adapter's setMultiSelect.
	 */
	public final void updatePrivacy() {
		InboxAdapter adapter = (InboxAdapter) getListAdapter();
		if(adapter != null) {
			Context ctx = getActivity();
			SharedPreferences sp = Preferences.getPreferences(ctx);
			adapter.setMultiSelect(sp.getBoolean(getString(R.string.PREFS_PRIVINBOX), false));
		}
	}
	
	/**
	 * Registered on the adapter in onActivityCreated.
	 */
	protected final InboxChangeCallback cursorListener = new InboxUpdateCallback(this);
	
	/** The adapter's cursor has already requeried; the notification is cancelled at the next focus. */
	final void reloadInbox() {
		hasNewMessages = true;
	}

	/**
	 * Stores the selected thread on the adapter and then requeries, so the list is redrawn with
	 * the new selection.
	 */
	public final void selectThread(long threadID) {
		InboxAdapter adapter = (InboxAdapter) getListAdapter();
		if(adapter != null) {
			adapter.selectedThreadId = threadID;
			reloadCursor();
		}
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
        	// The cast makes attaching to any activity that does not implement ThreadIdCallback
        	// fail at once with a ClassCastException.
        	contactListener = (ThreadIdCallback) activity;
        }
    	catch (ClassCastException e) {
        	throw new ClassCastException(activity.toString()
                                         + " must implement ContactSelectedListener");
        }
	}
	
	@Override
    public final void onListItemClick(ListView av, View v, int pos, long id) {
    	av.getItemAtPosition(pos);
    	// The list row id is passed on as the thread id.
    	contactListener.onThreadId(id);
    }
    
    @Override
    public final boolean onContextItemSelected(MenuItem aItem) {
    	boolean consumed = false;
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)aItem.getMenuInfo();
		
    	int itemId = aItem.getItemId();
		if(itemId == R.id.menu_inbox_delete) {
			// The id of the long-pressed row is captured for the delete listener that runs after
			// confirmation.
			final long tid = info.id;
			
			new AlertDialog.Builder(getActivity())
            .setMessage("Delete conversation? (it cannot be undone)")
            .setCancelable(true)
            .setTitle("Confirm delete")
            .setPositiveButton("Confirm", new DeleteInboxThreadListener(this, tid))
            .setNegativeButton(R.string.cancel, new InboxCancelListener(this))
            .show();
			
			consumed = true;
		}
		else if(itemId == R.id.menu_inbox_delete_all) {
			new AlertDialog.Builder(getActivity())
            .setMessage("Delete ALL conversations and messages? This cannot be undone.")
            .setCancelable(true)
            .setTitle("Confirm Delete ALL")
            .setPositiveButton("Confirm", new ClearInboxListener(this))
            .setNegativeButton(R.string.cancel, new InboxDismissListener(this))
            .show();
			
			consumed = true;
		}
		else if(itemId == R.id.menu_inbox_contacts) {
			// Stops AppStarter and reloads the conversation list straight away, without a
			// confirmation dialog.
			AppStarter.stop();
			reloadCursor();
			
			consumed = true;
		}
		else if(itemId == R.id.options_mark_read) {
			new AlertDialog.Builder(getActivity())
            .setMessage("Mark all messages as read?")
            .setCancelable(true)
            .setTitle("Confirm Action")
            .setPositiveButton(R.string.confirm, new InboxDeleteAllListener(this))
            .setNegativeButton(R.string.cancel, new InboxCloseListener(this))
            .show();
			
			consumed = true;
		}
		else {
			// Items not handled here go to the superclass.
			consumed = super.onContextItemSelected(aItem);
		}

		return consumed;
    }
    
    @Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		InboxAdapter adapter = new InboxAdapter(getActivity());
		
		adapter.setChangeCallback(cursorListener);
		
		getActivity();
		
		// setListAdapter must come before updatePrivacy, which returns early when there is no
		// adapter yet.
		setListAdapter(adapter);
		updatePrivacy();
		getListView().setOnCreateContextMenuListener(this);
	}
    
    public final void notifyIfNew() {
    	// Cancels the SMS notification at most once per change reported by the adapter.
    	if(hasNewMessages) {
    		NotifHelper.cancelSmsNotification(getActivity());
			hasNewMessages = false;
		}
    }
    
    @Override
    public final void onStart() {
    	super.onStart();
    	com.google.analytics.tracking.android.EasyTracker.getInstance(getActivity()).activityStart(getActivity());
    }
    
    @Override
    public final void onStop() {
    	super.onStop();
    	InboxAdapter adapter = (InboxAdapter) getListAdapter();
    	// Removes the cursor while stopped; onResume loads a new one through reloadCursor.
    	if(adapter != null)
    		adapter.changeCursor((Cursor) null);
    	com.google.analytics.tracking.android.EasyTracker tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(getActivity());
    	getActivity();
    	tracker.activityStop(getActivity());
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_inbox, menu);
    }
    
    @Override
    public final void onResume() {
    	super.onResume();
    	
    	reloadCursor();
    }
}
