/*
 * OK button handler for the dialpad's error dialog fragment. It delegates to dismissError instead
 * of acting on the DialogInterface it receives.
 */
package com.norlarel.tabtalk;

import android.content.DialogInterface;

final class ErrorDialogOkListener implements DialogInterface.OnClickListener {
    final DialpadFragment.ErrorDialogFragment fragment;

    ErrorDialogOkListener(final DialpadFragment.ErrorDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.dismissError();
    }
}
