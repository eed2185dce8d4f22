/*
 * Shows log entries in a LogAdapter whose cursor is loaded by LogCursorLoadTask on every start and
 * removed on stop. The delete context actions don't delete anything here. They ask the activity to
 * show a dialog whose id encodes the row id: 100 + id to delete one entry, -100 - id to delete
 * all. For example, row id 7 gives 107 and -107.
 */
package com.norlarel.tabtalk.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.norlarel.tabtalk.LogAdapter;
import com.norlarel.tabtalk.R;

public class FragmentLog extends ListFragment {
	LogAdapter logAdapter;
	
	public static FragmentLog newInstance() {
		return new FragmentLog();
	}
	
	public final void loadLog() {
		// Loading runs through LogCursorLoadTask instead of querying inline.
		new LogCursorLoadTask(this).execute();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Needed for the options menu callbacks below to be called for this fragment.
        setHasOptionsMenu(true);
	}
	
	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		// The menu must already contain options_phone_clear_log, since the item is used without a
		// null check.
		MenuItem item = menu.findItem(R.id.options_phone_clear_log);
		item.setVisible(true);
	    super.onPrepareOptionsMenu(menu);
	}


	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		boolean consumed = false;
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch(item.getItemId()) {
		case R.id.menu_phone_delete:
			// The long row id is narrowed to int, so the offsets work for ids that fit in an int.
			getActivity().showDialog((int) (100 + info.id));
			consumed = true;
			break;
		
		case R.id.menu_phone_deleteall:
			getActivity().showDialog((int) (-100 - info.id));
			consumed = true;
			break;
		
		default:
			consumed = super.onContextItemSelected(item);
		}

		return consumed;
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		// Created here, before onStart calls loadLog for the first time.
		logAdapter = new LogAdapter(getActivity());
		
		
		setListAdapter(logAdapter);
		
		getListView().setOnCreateContextMenuListener(this);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
    	loadLog();
	}
	
	@Override
	public final void onStop() {
		super.onStop();
		
		// Drops the cursor while stopped; the next onStart loads the log again.
		logAdapter.changeCursor((Cursor) null);
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_phone, menu);
    }
	
	@Override
    public final void onResume() {
    	super.onResume();
    }
}
