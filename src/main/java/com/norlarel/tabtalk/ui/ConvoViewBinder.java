/*
 * SimpleAdapter binder that fills each ImageView with a drawable, using the row data as a resource
 * id.
 */
package com.norlarel.tabtalk.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

final class ConvoViewBinder implements SimpleAdapter.ViewBinder {
   final FragmentConvo convo;

   ConvoViewBinder(FragmentConvo fragmentConvo) {
      this.convo = fragmentConvo;
   }

   public final boolean setViewValue(View view, Object data, String text) {
      boolean handled = false;
      // For an ImageView the data must be an Integer resource id; returning false leaves every
      // other view to SimpleAdapter's default binding.
      if(view instanceof ImageView) {
         ((ImageView)view).setImageDrawable(this.convo.getResources().getDrawable((Integer) data));
         handled = true;
      }

      return handled;
   }
}
