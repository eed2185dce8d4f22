/*
 * Runs Runnables on a background thread for FragmentCompose with a delayed progress step. The
 * constructor builds a non-cancelable, indeterminate spinner dialog once and stores it on the
 * fragment. onPreExecute schedules fragment.progressHider for 500 ms later, and onPostExecute
 * dismisses the dialog if it is showing.
 */
package com.norlarel.tabtalk.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

final class ProgressTask extends AsyncTask<Runnable, Void, Object> {
   final FragmentCompose fragment;

   public ProgressTask(FragmentCompose compose) {
      this.fragment = compose;
      if(compose.progressDialog == null) {
         ProgressDialog progressDialog = new ProgressDialog(fragment.getActivity());
         progressDialog.setIndeterminate(true);
         progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         progressDialog.setCanceledOnTouchOutside(false);
         progressDialog.setCancelable(false);
         progressDialog.setMessage("Loading attachment");
         compose.progressDialog = progressDialog;
      }
   }

   /**
    * Runs the tasks in order. The finally step cancels the delayed callback even when a task
    * throws, so a load that ends within 500 ms never triggers it.
    */
   private Void runTasks(Runnable ... runnables) {
      if(runnables == null) {
         return null;
      }
      try{
          for(int i = 0; i < runnables.length; i++) {
              runnables[i].run();
          }
          return null;
      }
      finally {
          this.fragment.handler.removeCallbacks(this.fragment.progressHider);
      }
   }

   protected final Object doInBackground(Runnable ... params) {
      return this.runTasks((Runnable[])params);
   }

   protected final void onPostExecute(Object result) {
      if(this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
         this.fragment.progressDialog.dismiss();
      }

   }

   protected final void onPreExecute() {
      this.fragment.handler.postDelayed(this.fragment.progressHider, 500L);
   }
}
