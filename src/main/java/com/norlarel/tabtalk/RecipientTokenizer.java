/*
 * Splits a recipient field's text into entries at commas and semicolons for
 * MultiAutoCompleteTextView, and collects the numbers of all entries. findTokenStart and
 * findTokenEnd bound the entry around the cursor. terminateToken appends the editor's current
 * separator and a space to a completed entry while keeping its spans. getRecipients walks the
 * whole text and reads each entry through RecipientsEditor helpers.
 */
package com.norlarel.tabtalk;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

final class RecipientTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    final RecipientsEditor editor;
    private final MultiAutoCompleteTextView textView;
    private final Context context;

    RecipientTokenizer(RecipientsEditor recipientsEditor, Context context, MultiAutoCompleteTextView textView) {
        this.editor = recipientsEditor;
        this.textView = textView;
        this.context = context;
    }

    public final List getRecipients() {
        Spanned text = this.textView.getText();
        int left = 0;
        int len = text.length();
        List result = new ArrayList();
        int i = 0;
        // The end of the text counts as a separator, so the last entry is collected too
        while (i < len + 1) {
            if (i != len) {
                char c = text.charAt(i);
                if (c != ',' && c != ';') {
                    i++;
                    continue;
                }
            }
            int right;
            // If getAnnotationEnd reports an end beyond the separator, scanning resumes there, so
            // a separator inside that annotated range does not start a new entry.
            if (i > left) {
                result.add(RecipientsEditor.getNumberAt(text, left, i));
                right = RecipientsEditor.getAnnotationEnd(text, left, i);
                if (right <= i) {
                    right = i;
                }
            } else {
                // Empty entries, as in ",,", add nothing to the result.
                right = i;
            }
            // Step past the separator and any spaces that follow it.
            right++;
            while (right < len && text.charAt(right) == ' ') {
                right++;
            }
            left = right;
            i = right;
        }
        return result;
    }

    @Override
    public final int findTokenEnd(CharSequence text, int cursor) {
        int len = text.length();
        int i = cursor;
        while (i < len) {
            char c = text.charAt(i);
            if (c == ',' || c == ';') {
                return i;
            }
            i++;
        }
        return len;
    }

    @Override
    public final int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        while (i > 0) {
            char c = text.charAt(i - 1);
            if (c == ',' || c == ';') {
                break;
            }
            i--;
        }
        // Spaces right after a separator are not part of the token.
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }
        return i;
    }

    @Override
    public final CharSequence terminateToken(CharSequence text) {
        int i = text.length();
        // Trailing spaces are skipped when checking for an existing separator; text that already
        // ends in one is returned unchanged.
        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }
        if (i > 0) {
            char c = text.charAt(i - 1);
            if (c == ',' || c == ';') {
                return text;
            }
        }
        // separator holds the last comma or semicolon the user typed, as recorded by
        // SpanCleaningWatcher.
        CharSequence separatorText = String.valueOf(this.editor.separator) + " ";
        if (text instanceof Spanned) {
            SpannableString sp = new SpannableString(text + separatorText.toString());
            // Copying the spans keeps the Annotations from RecipientAdapter.convertToString on the
            // entry after the separator is appended.
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
            return sp;
        }
        return text + separatorText.toString();
    }
}
