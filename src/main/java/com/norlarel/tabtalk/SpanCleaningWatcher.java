/*
 * Text watcher for the recipients field. It removes every Annotation touching a replaced range, so
 * an edited contact entry loses its name, id, label and number metadata. It also records the last
 * single comma or semicolon typed as the editor's separator. beforeTextChanged captures the
 * annotations and afterTextChanged removes them, so each change needs both calls in that order.
 */
package com.norlarel.tabtalk;

import android.text.Annotation;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;

final class SpanCleaningWatcher implements TextWatcher {
    private Annotation[] spans;
    final RecipientsEditor editor;

    SpanCleaningWatcher(RecipientsEditor recipientsEditor) {
        this.editor = recipientsEditor;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (this.spans != null) {
            for (Annotation span : this.spans) {
                s.removeSpan(span);
            }
        }
        this.spans = null;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // For a pure insertion count is 0, so this picks up annotations touching the insertion
        // point.
        this.spans = ((Spanned) s).getSpans(start, start + count, Annotation.class);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only single-character insertions count, so pasting text that contains commas leaves the
        // separator unchanged.
        if (before == 0 && count == 1) {
            char c = s.charAt(start);
            if (c == ',' || c == ';') {
                this.editor.separator = c;
            }
        }
    }
}
