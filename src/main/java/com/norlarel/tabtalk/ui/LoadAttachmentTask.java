/*
 * Runs the given runnables in the background and manages the owner's shared progress dialog and
 * scroll runnable around them. onPreExecute posts the scroll runnable with a delay, doInBackground
 * removes it once the work ends, and onPostExecute dismisses the dialog if it is showing.
 */
package com.norlarel.tabtalk.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

final class LoadAttachmentTask extends AsyncTask<Runnable, Void, Void> {
		final FragmentConvo owner;

		public LoadAttachmentTask(final FragmentConvo owner) {
			super();

			this.owner = owner;

			// Only one dialog is created per owner and later tasks reuse it. It is not shown here.
			if (owner.progressDialog == null) {
				ProgressDialog pd = new ProgressDialog(owner.getActivity());
				pd.setIndeterminate(true);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCanceledOnTouchOutside(false);
				pd.setCancelable(false);
				pd.setMessage("Loading attachment");

				owner.progressDialog = pd;
			}
		}

		@Override
		protected final Void doInBackground(Runnable... params) {
			// With null params nothing runs, and the posted scroll runnable is not removed here.
			if (params != null) {
				try {
					for (Runnable r : params) {
						r.run();
					}
				} finally {
					// This sits in finally, so the pending runnable is removed even if a runnable
					// throws.
					owner.uiHandler.removeCallbacks(owner.scrollRunnable);
				}
			}

			return null;
		}

		@Override
		protected final void onPostExecute(Void result) {
			// The dialog is dismissed only while showing and stays in owner.progressDialog for
			// reuse.
			if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
				owner.progressDialog.dismiss();
			}
		}

		@Override
		protected final void onPreExecute() {
			// The runnable fires 500 ms later unless doInBackground has removed it by then.
			owner.uiHandler.postDelayed(owner.scrollRunnable, 500L);
		}
	}
