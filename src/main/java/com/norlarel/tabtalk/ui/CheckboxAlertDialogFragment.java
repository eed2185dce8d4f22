/*
 * Promo dialog fragment whose checkbox state is kept as a boolean in the activity's default shared
 * preferences under prefKey. onCreateDialog inflates the checkbox layout and pre-checks the box
 * from the stored value, or false if none is stored. It wires the positive and negative buttons to
 * listeners that get this fragment and its checkbox, and savePreference writes the box state back.
 * getPrefs needs the fragment attached to an activity.
 */
package com.norlarel.tabtalk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norlarel.tabtalk.R;

/**
 * <p>
 * Promo dialog with a checkbox whose state is stored in the preferences under a key.
 * </p>
 */
public class CheckboxAlertDialogFragment extends DialogFragment {

	private final int titleRes = R.string.promo_text_title;
	private final int messageRes = R.string.promo_text;
	private final int checkboxTextRes = R.string.promo_text_do_not_show;
	private final int positiveTextRes = R.string.promo_text_try_it;
	private final int negativeTextRes = R.string.promo_text_next_time;
	final String prefKey;
	/**
	 * Both constructors leave this null, so getPrefs always falls back to the activity's default
	 * preferences.
	 */
	private final SharedPreferences prefs;
	CheckboxDialogCallback listener;

	private CheckboxAlertDialogFragment(final String prefKey) {
		this.prefKey = prefKey;
		this.prefs = null;
	}

	/**
	 * The marker argument is unused; this constructor only delegates to the private one.
	 */
	public CheckboxAlertDialogFragment(final String prefKey, final byte marker) {
		this(prefKey);
	}

	final SharedPreferences getPrefs() {
		return this.prefs == null ? PreferenceManager
				.getDefaultSharedPreferences(getActivity()) : this.prefs;
	}

	// Stores the checkbox state under the fragment's preference key, if it has one.
	static boolean savePreference(final CheckboxAlertDialogFragment fragment, final boolean checked) {
		// commit writes synchronously and returns whether it succeeded; with no key nothing is
		// written and false is returned.
		return fragment.prefKey != null
				? fragment.getPrefs().edit().putBoolean(fragment.prefKey, checked).commit() : false;
	}

	public final void setListener(final CheckboxDialogCallback listener) {
		this.listener = listener;
	}

	// Builds the dialog.
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {

		final View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_alert_checkbox, null);
		final CheckBox checkbox = (CheckBox) v.findViewById(android.R.id.checkbox);
		checkbox.setText(this.checkboxTextRes);
		checkbox.setChecked(getPrefs().getBoolean(this.prefKey, false));
		((TextView) v.findViewById(android.R.id.text1)).setText(this.messageRes);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v)
				.setTitle(titleRes)
				.setPositiveButton(positiveTextRes, new CheckboxDialogClickListener(this, checkbox))
				.setNegativeButton(negativeTextRes, new CheckboxDialogListener(this, checkbox));
		return builder.create();
	}
}
