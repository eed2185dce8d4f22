/*
 * Runs the given Runnables one after another on a background thread while the settings screen
 * refreshes. The constructor builds a non-cancelable progress dialog only if settings has none, so
 * an existing dialog keeps its old message. refreshRunnable is posted before the work starts. It
 * is removed once all Runnables finish or one throws, and onPostExecute then dismisses the dialog
 * if it is showing.
 */
package com.norlarel.tabtalk;

import android.app.ProgressDialog;
import android.os.AsyncTask;

final class SaveSmsTask extends AsyncTask<Runnable, Void, Void> {
	final Settings settings;

	public SaveSmsTask(Settings settings, String fn) {
		this.settings = settings;
		if (settings.progressDialog == null) {
			ProgressDialog progressDialog = new ProgressDialog(settings);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Saving SMS to file: " + fn);

			settings.progressDialog = progressDialog;
		}
	}

	@Override
	protected final void onPreExecute() {
		settings.handler.post(settings.refreshRunnable);
	}

	@Override
	protected final Void doInBackground(Runnable... params) {
		if (params != null) {
			try {
				for (int i =0; i< params.length; i++){
				params[i].run();
				}
			} finally {
				settings.handler.removeCallbacks(settings.refreshRunnable);
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		if (settings.progressDialog != null && settings.progressDialog.isShowing()){
			settings.progressDialog.dismiss();
		}
	}
}
