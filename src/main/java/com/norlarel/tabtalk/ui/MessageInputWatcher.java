package com.norlarel.tabtalk.ui;

import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Keeps the character counter and send label in step with the input, and sends on editor actions.
 */
public final class MessageInputWatcher implements TextWatcher, TextView.OnEditorActionListener {
	 InputCallback callback;
	 EditText input;
	 TextView counter;
	 View sendButton;

	public MessageInputWatcher(InputCallback inputcallback, boolean flag, EditText edittext, TextView textview, View view) {
		this(inputcallback, flag, edittext, textview, view, (byte) 0);
	}

	public MessageInputWatcher(InputCallback inputcallback, boolean flag, EditText edittext, TextView textview,
			View view, byte byte0) {
		callback = inputcallback;
		sendButton = view;
		counter = textview;
		input = edittext;
		input.addTextChangedListener(this);
		// When true, IME option 4 is set and editor actions are routed here; onEditorAction treats
		// code 4 as send.
		if (flag) {
			input.setImeOptions(4);
			input.setOnEditorActionListener(this);
		}
		else {
			input.setImeOptions(0);
		}
	}

	public final void afterTextChanged(Editable editable) {
	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
		// Sends on action 4, or on action 0 with a first, non-repeated key event of action 0.
		if ((i == 4) || (i == 0)
				&& (keyevent.getAction() == 0 && keyevent.getRepeatCount() == 0)) {
			callback.onSend();
			return true;
		}
		else
			return i == 0 ? true : false;
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
		updateCounter(charsequence);
	}

	private void updateCounter(CharSequence charsequence) {
		if (callback.isMms()) {
			// An ImageButton cannot show a label, so "MMS" goes in the counter; a Button shows it
			// instead and the counter is hidden.
			if (sendButton instanceof ImageButton) {
				counter.setText("MMS");
				counter.setVisibility(View.VISIBLE);
			}
			else {
				((Button)sendButton).setText("MMS");
				counter.setVisibility(View.GONE);
			}
		}
		else {
			int ai[] = SmsMessage.calculateLength(charsequence, false);
			// calculateLength gives the part count at [0] and the units remaining at [2].
			int i = ai[0];
			int j = ai[2];
			// Shown only for multipart text or when 10 or fewer units remain: 2 parts with 30 left
			// shows "30 / 2", 1 part with 8 left shows "8".
			if (i > 1 || j <= 10) {
				String s;
				if (i > 1) {
					s = new StringBuilder(String.valueOf(j))
							.append(" / ")
							.append(i)
							.toString();
				}
				else {
					s = String.valueOf(j);
				}
				counter.setText(s);
				counter.setVisibility(View.VISIBLE);
			}
			else {
				counter.setVisibility(View.GONE);
			}
		}
	}

	public final void setMultiLine(boolean flag) {
		if (flag) {
			// Editor actions are routed here, as the constructor does when the flag is set.
			input.setOnEditorActionListener(this);
			// Text input without the multi-line flag, so Enter triggers the send action.
			input.setRawInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
					| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
			// Lets text wrap within at most 5 lines.
			input.setHorizontallyScrolling(false);

			input.setMaxLines(5);

			input.setImeOptions(EditorInfo.IME_ACTION_SEND);
		}
		else {
			// Remove the send handling; Enter inserts a new line.
			input.setOnEditorActionListener(null);

			input.setRawInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
					| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			input.setImeOptions(0);
		}
	}

	public final void updateSendLabel() {
		if (!(sendButton instanceof ImageButton)) {
			if (callback.isMms()) {
				((Button)sendButton).setText("MMS");
			}
			else {
				((Button)sendButton).setText("Send");
			}
		}
		// Refreshes the counter for the current text after a possible MMS change.
		updateCounter(input.getText());
	}
}
