/*
 * Watches a message EditText to keep a length counter and send label current, and to send on the
 * editor's send action. Each text change recomputes the counter from SMS segmenting, or shows MMS
 * when the callback reports MMS. sendOnEnter, given at construction or to setMultiLine, decides
 * whether editor actions reach onEditorAction, which calls the callback's onSend.
 */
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

public final class MessageInputWatcher implements TextWatcher, TextView.OnEditorActionListener {
	 InputCallback callback;
	 EditText input;
	 TextView counter;
	 View sendButton;

	public MessageInputWatcher(InputCallback callback, boolean sendOnEnter, EditText input, TextView counter, View sendButton) {
		// Delegates with a zero byte, which the other constructor ignores.
		this(callback, sendOnEnter, input, counter, sendButton, (byte) 0);
	}

	public MessageInputWatcher(InputCallback callback, boolean sendOnEnter, EditText input, TextView counter,
			View sendButton, byte unused) {
		this.callback = callback;
		this.sendButton = sendButton;
		this.counter = counter;
		this.input = input;
		input.addTextChangedListener(this);
		// When true, the send action is set and editor actions are routed here; onEditorAction
		// sends on it.
		if (sendOnEnter) {
			input.setImeOptions(EditorInfo.IME_ACTION_SEND);
			input.setOnEditorActionListener(this);
		}
		else {
			input.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
		}
	}

	public final void afterTextChanged(Editable editable) {
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Sends on the send action, or on no action with a first, non-repeated key down.
		if ((actionId == EditorInfo.IME_ACTION_SEND) || (actionId == EditorInfo.IME_NULL)
				&& (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)) {
			callback.onSend();
			// Returning true consumes the action after sending.
			return true;
		}
		else
			return actionId == EditorInfo.IME_NULL;
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		updateCounter(s);
	}

	private void updateCounter(CharSequence text) {
		if (callback.isMms()) {
			// An image send button has no text, so MMS shows in the counter; a text button shows
			// it as its label and hides the counter.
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
			// calculateLength gives the message count at 0 and the code units left in the last
			// part at 2.
			int length[] = SmsMessage.calculateLength(text, false);
			int parts = length[0];
			int remaining = length[2];
			// Shown only for several parts or ten or fewer units left: 150 GSM characters give
			// "10", and 170 give "136 / 2".
			if (parts > 1 || remaining <= 10) {
				String label;
				if (parts > 1) {
					label = remaining + " / " + parts;
				}
				else {
					label = String.valueOf(remaining);
				}
				counter.setText(label);
				counter.setVisibility(View.VISIBLE);
			}
			else {
				counter.setVisibility(View.GONE);
			}
		}
	}

	public final void setMultiLine(boolean sendOnEnter) {
		if (sendOnEnter) {
			// Editor actions are routed here, as the constructor does when sendOnEnter is set.
			input.setOnEditorActionListener(this);
			// Text input without the multi-line flag, so Enter triggers the send action.
			input.setRawInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
					| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
			// Lets long text wrap onto up to five lines instead of scrolling sideways.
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
			// Clears the send action set for sendOnEnter.
			input.setImeOptions(0);
		}
	}

	/**
	 * Re-reads isMms from the callback, so it reflects an MMS switch that came with no text
	 * change.
	 */
	public final void updateSendLabel() {
		if (!(sendButton instanceof ImageButton)) {
			if (callback.isMms()) {
				((Button)sendButton).setText("MMS");
			}
			else {
				((Button)sendButton).setText("Send");
			}
		}
		updateCounter(input.getText());
	}
}
