/*
 * Builds one AlertDialog in onCreate and shows it over an activity with no layout of its own. Its
 * message is either the about HTML or the licence refusal. Its buttons hand off to the okay,
 * licence and store-page listeners, and a cancel finishes the activity.
 */
package com.norlarel.tabtalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

/**
 * About Tablet Talk: the app, its licence, and its store page. Opened with "lvl" false it tells
 * that the licence check refused this install, with the check's message in "lvlResult".
 */
public class About extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CharSequence message = Html.fromHtml(getString(R.string.about));
		// The extra defaults to true, so an intent without "lvl" keeps the about text. Only an
		// explicit false swaps the text, and a null "lvlResult" leaves just the refusal string.
		if (!getIntent().getBooleanExtra("lvl", true)) {
			String result = getIntent().getStringExtra("lvlResult");
			message = getString(R.string.lvl) + (result != null ? "\n\n" + result : "");
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(R.drawable.icon)
				.setMessage(message).setPositiveButton(R.string.okay, new AboutCancelListener(this))
				.setNeutralButton(R.string.licence, new AboutLicenseClickListener(this))
				.setNegativeButton(R.string.store_page, new OpenMarketListener(this)).create();
		// Back cancels the dialog rather than clicking a button, so without this listener the
		// empty activity would stay open behind it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				finish();
			}
		});
		dialog.show();
	}
}
