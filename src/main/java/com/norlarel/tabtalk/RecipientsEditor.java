/*
 * Text field for entering several recipients, where each chosen contact is stored as its formatted
 * name and number carrying a "number" Annotation, followed by ", ". RecipientTokenizer, built with
 * this view, splits the text into recipients. The count and validity checks all read its list and
 * test each entry's toString with PhoneNumberUtils.isWellFormedSmsAddress.
 */
package com.norlarel.tabtalk;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.Annotation;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.norlarel.tabtalk.util.Recipient;

import java.util.List;

public class RecipientsEditor extends MultiAutoCompleteTextView {
	char separator = ',';
	private final RecipientTokenizer tokenizer;
	
	// Returns the "number" annotation in the range, or the plain text when there is none.
	static String getNumberAt(Spanned spanned, int start, int end) {
		Annotation[] spans = spanned.getSpans(start, end, Annotation.class);
		String number = "";
		for (Annotation span : spans) {
			if (span.getKey().equals("number")) {
				number = span.getValue();
				break;
			}
		}
		return TextUtils.isEmpty(number) ? TextUtils.substring(spanned, start, end) : number;
	}
	
	static int getAnnotationEnd(Spanned spanned, int start, int end) {
		Annotation[] spans = spanned.getSpans(start, end, Annotation.class);
		// Returns the end of the first annotation in the range, or 0 when there is none.
		return spans.length > 0 ? spanned.getSpanEnd(spans[0]) : 0;
	}
	
	@Override
	public boolean enoughToFilter() {
		// Suggestions appear only while the cursor is at the end of the text.
		return super.enoughToFilter() &&
			(getSelectionEnd() == getText().length());
	}
	
	public final int getRecipientCount() {
		return tokenizer.getRecipients().size();
	}
	
	public final void addRecipient(final String name, final String number) {
		final Editable text = getText();
		SpannableStringBuilder spannablestringbuilder =
			new SpannableStringBuilder(text);
		SpannableString tokenized =
			new SpannableString(Recipient.formatNameAndNumber(name, number));
		int l = tokenized.length();
		// An empty formatted string adds nothing, not even the separator.
		if (l == 0) return;
		// The span covers exactly the formatted text, so getNumberAt returns this number for that
		// range rather than the display text.
		tokenized.setSpan(new Annotation("number", number), 0, l,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannablestringbuilder.append(tokenized).append(", ");
		setText(spannablestringbuilder);
		setSelection(spannablestringbuilder.length());
	}
	
	public final List getRecipients() {
		return tokenizer.getRecipients();
	}
	
	public final boolean hasValidNumber() {
		// An empty list gives false, and a single well-formed entry among bad ones gives true.
		for (Object o : tokenizer.getRecipients()) {
			if (PhoneNumberUtils.isWellFormedSmsAddress(o.toString()))
				return true;
		}
		return false;
	}
	
	public final boolean hasInvalidAddress() {
		for (Object o : tokenizer.getRecipients()) {
			if (!PhoneNumberUtils.isWellFormedSmsAddress(o.toString())) return true;
		}
		return false;
	}
	
	public final String getInvalidAddresses() {
		StringBuilder b = new StringBuilder();
		for (Object o : tokenizer.getRecipients()) {
			if (!PhoneNumberUtils.isWellFormedSmsAddress(o.toString())) {
				// Example: the bad entries "abc" and "x" give "abc, x".
				if (b.length() != 0) b.append(", ");
				b.append(o);
			}
		}
		return b.toString();
	}
	
	public RecipientsEditor(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.autoCompleteTextViewStyle);
		tokenizer = new RecipientTokenizer(this, context, this);
		setTokenizer(tokenizer);
		// 5 is EditorInfo.IME_ACTION_NEXT, so the keyboard's action key moves focus to the next
		// field.
		setImeOptions(5);
		
		addTextChangedListener(new SpanCleaningWatcher(this));
	}
}
