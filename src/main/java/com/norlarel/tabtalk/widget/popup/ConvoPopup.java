/*
 * Builds a smiley picker in a focusable popup: a 7-column grid of smiley images whose click
 * handler edits the given EditText. create wires the adapter and the click handler together and
 * keeps the window and an optional anchor. show only places the window below a view. The smiley
 * images come from SmileyParser.smileyResIds and the texts from the default_smiley_texts array,
 * matched by position, so both must list the smileys in the same order and the array must be at
 * least as long.
 */
package com.norlarel.tabtalk.widget.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.norlarel.tabtalk.R;
import com.norlarel.tabtalk.util.SmileyParser;

/**
 * The smiley picker that drops down from the message editor: a tap puts the smiley's text at the
 * editor's cursor.
 */
public final class ConvoPopup
{
	private final PopupWindow window;
	private final View anchor;

	private ConvoPopup(PopupWindow window, View anchor)
	{
		this.window = window;
		this.anchor = anchor;
	}

	public static ConvoPopup create(final Activity activity, View anchor, final EditText target)
	{
		// Read once and captured by the adapter and the click handler, so a position always maps
		// to the same text in both.
		final String[] texts = activity.getResources().getStringArray(R.array.default_smiley_texts);
		GridView grid = new GridView(activity);
		grid.setNumColumns(7);
		grid.setBackgroundColor(0xFFFFFFFF);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				// The grid size follows the image ids, so texts[position] in getItem and getView
				// assumes the text array is not shorter.
				return SmileyParser.smileyResIds.length;
			}

			public Object getItem(int position) {
				return texts[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled ImageView is reused, so scrolling does not create a new view for each
				// cell.
				ImageView icon = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
				icon.setImageResource(SmileyParser.smileyResIds[position]);
				icon.setContentDescription(texts[position]);
				return icon;
			}
		});
		// The last argument makes the popup focusable, so it takes input while it is showing.
		final PopupWindow window = new PopupWindow(grid, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getSelectionStart and getSelectionEnd give -1 when the editor has no selection,
				// and Math.max turns that into 0, so the text then goes in at the start.
				int start = Math.max(target.getSelectionStart(), 0);
				int end = Math.max(target.getSelectionEnd(), 0);
				// The selection can run backwards, so min and max order it first: a selection from
				// 5 back to 2 replaces characters 2 to 5 with the smiley text.
				target.getText().replace(Math.min(start, end), Math.max(start, end), texts[position]);
				window.dismiss();
			}
		});
		return new ConvoPopup(window, anchor);
	}

	/** Shows the picker below the anchor, or below the view tapped when there is none. */
	public void show(View view)
	{
		// The anchor given to create wins; the view passed here is used only when that anchor is
		// null.
		window.showAsDropDown(anchor != null ? anchor : view);
	}
}
