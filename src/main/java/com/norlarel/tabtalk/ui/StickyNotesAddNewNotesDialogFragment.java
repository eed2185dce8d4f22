/*
 * Builds an alert dialog for entering a new sticky note. It inflates a layout holding an EditText
 * and hands that field, together with this fragment, to NewNoteSaveListener for the add button.
 * The cancel button gets a NewNoteCancelListener. The NoteListener passed to the constructor is
 * kept in a package-visible field.
 */
package com.norlarel.tabtalk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.norlarel.tabtalk.R;

public class StickyNotesAddNewNotesDialogFragment extends DialogFragment {
    
    /**
     * Left null when the no-argument constructor is used.
     */
    NoteListener listener;
    
    public StickyNotesAddNewNotesDialogFragment(NoteListener listener) {
        this.listener = listener;
    }
    
    public StickyNotesAddNewNotesDialogFragment() {
    }
    
    @Override
    public Dialog onCreateDialog(Bundle dialogState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        // Inflated with no parent because the dialog builder hosts the view.
        View dialogView = inflater.inflate(R.layout.sticky_notes_add_new_note, null);
        EditText newNoteET = (EditText)dialogView.findViewById(R.id.sticky_notes_new_message);
        builder.setView(dialogView);
        
        builder.setPositiveButton(R.string.add_new, new NewNoteSaveListener(this, newNoteET));
        builder.setNegativeButton(R.string.cancel, new NewNoteCancelListener(this));
        builder.setTitle(R.string.sticky_notes_add_header_label);
        
        return builder.create();
    }
}
