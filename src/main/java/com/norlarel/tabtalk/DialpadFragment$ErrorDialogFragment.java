package com.norlarel.tabtalk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialog built from its arguments, with a title, an optional message and an OK button.
 */
public class DialpadFragment$ErrorDialogFragment extends DialogFragment
{

    private int titleResId;
    private Integer messageResId;

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Constructor and creation methods

    public DialpadFragment$ErrorDialogFragment()
    {
        super();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Internal state methods

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // argTitleResId is expected. A missing key gives 0 from getInt.
        titleResId = getArguments().getInt("argTitleResId");
        // The message is optional. Without the key, messageResId stays null and d() builds a
        // dialog with a title only.
        if (getArguments().containsKey("argMessageResId"))
        {
            messageResId = getArguments().getInt("argMessageResId");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleResId).setPositiveButton(android.R.string.ok, new ErrorDialogOkListener(this));

        if (messageResId != null)
        {
            builder.setMessage(messageResId.intValue());
        }
        return (builder.create());
    }


    /** The OK button closes the error. */
    final void dismissError()
    {
        dismiss();
    }
}
