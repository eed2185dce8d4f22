/*
 * Button handler for a dialog on the About screen: a click only cancels that dialog, which also
 * dismisses it.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class AboutCancelListener implements DialogInterface.OnClickListener {
    final About about;

    AboutCancelListener(About about) {
        this.about = about;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
