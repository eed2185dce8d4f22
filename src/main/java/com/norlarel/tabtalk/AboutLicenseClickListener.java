/*
 * Dialog button handler for the About screen that opens the address held in the apache_license
 * string resource in whichever app handles ACTION_VIEW for that URI.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class AboutLicenseClickListener implements DialogInterface.OnClickListener {
    final About about;

    AboutLicenseClickListener(final About about) {
        this.about = about;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(about.getString(R.string.apache_license)));
        about.startActivity(intent);
    }
}
