/*
 * Implements a twelve-key dialpad screen: key buttons inject key events into a digits field, and
 * the text watcher callbacks update the button states and contact filtering from that field. A
 * dial action passes the entered text to the hosting activity. onAttach requires the activity to
 * implement ResultListener, and onCreateView registers this fragment as the click, long-click and
 * key listener for the controls. onResume creates the tone generator and reloads the tone
 * preference, onPause releases it, and playTone uses it only under toneLock. On first creation an
 * incoming dial, view or call intent pre-fills the digits, and a call intent dials at once;
 * ErrorDialogFragment is a separate dialog showing a title and optional message taken from its
 * arguments.
 */
package com.norlarel.tabtalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.norlarel.tabtalk.ui.ContactListFragment;
import com.norlarel.tabtalk.ui.ContactSearchAdapter;
import com.norlarel.tabtalk.ui.ConvoSelectionListener;
import com.norlarel.tabtalk.util.Preferences;

/**
 * Fragment that displays a twelve-key phone dialpad.
 */
public class DialpadFragment extends Fragment
    implements TextWatcher, View.OnClickListener, View.OnKeyListener, View.OnLongClickListener
{
    // The main listeners
    private ResultListener listener;
    /**
     * Field the user types into; button enablement, contact filtering and pendingDigits are all
     * derived from its text.
     */
    private EditText digits;

    /**
     * Enabled only while the digits field holds text (see updateButtonStates); a long press clears
     * the whole field.
     */
    private View deleteButton;
    /**
     * Enabled only while the digits field holds text; pressing it, or Enter in the field, goes
     * through onDialButtonPressed.
     */
    private View dialButton;
    /**
     * Opens the system contact picker over phone data rows.
     */
    private View searchButton;
    /**
     * Opens the activity options menu before Honeycomb, or a popup menu from Honeycomb on.
     */
    private View menuButton;

    // The view containing all dialpad buttons and text fields
    private View dialpadView;
    // The container holding the additional buttons
    private View additionalButtons;

    // Lock used to mediate access to tone generator
    private Object toneLock = new Object();

    // Digits restored when dialing with an empty field
    private String pendingDigits = "";

    // Tone generator used for key feedback
    private ToneGenerator toneGenerator;

    // List of contacts that match the digits entered
    private ListView contactList;
    /**
     * Created in onActivityCreated only when the layout has a list; while it is null,
     * updateContactFilter filters another fragment's adapter instead.
     */
    private ContactSearchAdapter contactAdapter;

    // Was the text empty before the text changed
    private boolean wasEmpty;

    // Stored preferences
    private boolean tonesEnabled;

    /**
     * Inflates the layout, registers this fragment on the controls, picks the input mode from the
     * layout variant and, on a fresh start only, applies the launching intent.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.dialpad_fragment, parent, false);

        // Set onclick on the essentials
        this.digits = (EditText) view.findViewById(R.id.digits);
        // DialerKeyListener limits typed input to characters that are valid in a phone number.
        this.digits.setKeyListener(DialerKeyListener.getInstance());
        this.digits.setOnClickListener(this);
        this.digits.setOnKeyListener(this);
        this.digits.setOnLongClickListener(this);
        // From here on each edit runs beforeTextChanged, onTextChanged and afterTextChanged below,
        // which refilter contacts and refresh the buttons.
        this.digits.addTextChangedListener(this);

        // The number pad
        view.findViewById(R.id.one).setOnClickListener(this);
        view.findViewById(R.id.two).setOnClickListener(this);
        view.findViewById(R.id.three).setOnClickListener(this);
        view.findViewById(R.id.four).setOnClickListener(this);
        view.findViewById(R.id.five).setOnClickListener(this);
        view.findViewById(R.id.six).setOnClickListener(this);
        view.findViewById(R.id.seven).setOnClickListener(this);
        view.findViewById(R.id.eight).setOnClickListener(this);
        view.findViewById(R.id.nine).setOnClickListener(this);
        view.findViewById(R.id.star).setOnClickListener(this);
        view.findViewById(R.id.pound).setOnClickListener(this);

        view.findViewById(R.id.zero).setOnClickListener(this);

        // Need to set the long click listeners individually
        view.findViewById(R.id.one).setOnLongClickListener(this);
        // Only keys one and zero get long-press handling: zero types a plus sign and one consumes
        // the press only while the field is empty.
        view.findViewById(R.id.zero).setOnLongClickListener(this);

        // The additional buttons
        this.additionalButtons = view.findViewById(R.id.dialpadAdditionalButtons);

        // The search, dial and menu buttons are looked up inside the additional-buttons container,
        // so every layout variant must provide that container.
        this.searchButton = this.additionalButtons.findViewById(R.id.searchButton);
        this.searchButton.setOnClickListener(this);

        this.dialButton = this.additionalButtons.findViewById(R.id.dialButton);
        this.dialButton.setOnClickListener(this);

        this.menuButton = this.additionalButtons.findViewById(R.id.menu);
        this.menuButton.setOnClickListener(this);

        this.deleteButton = view.findViewById(R.id.deleteButton);
        this.deleteButton.setOnClickListener(this);
        this.deleteButton.setOnLongClickListener(this);

        // Get the dialpad view
        this.dialpadView = view.findViewById(R.id.dialpad);

        // Set the program up for the view
        if (this.dialpadView == null)
        {
            // Tablet layout - bigger keyboard
            this.digits.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        else
        {
            // Phone layout - no soft keyboard
            this.digits.setCursorVisible(false);
        }

        // May be null when the layout has no list; then no local adapter is made and filtering
        // goes to the contact list fragment.
        this.contactList = (ListView) view.findViewById(android.R.id.list);

        // savedInstanceState is null only on first creation, so a fragment recreated after a
        // configuration change neither refills the field from the intent nor dials again.
        if (savedInstanceState == null)
        {
            // Process the dialer intents
            final Intent intent = this.getActivity().getIntent();
            if (this.handleDialIntent(intent))
            {
                // Only ACTION_CALL dials straight away; ACTION_DIAL and ACTION_VIEW just pre-fill
                // the field.
                if (Intent.ACTION_CALL.equals(intent.getAction()))
                {
                    this.onDialButtonPressed();
                }
            }
        }

        return (view);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Public service methods

    /**
     * Factory method to create a new DialpadFragment.
     *
     * @return DialpadFragment created
     */
    public static DialpadFragment newInstance()
    {
        final DialpadFragment dialpadFragment = new DialpadFragment();
        return (dialpadFragment);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Accessor methods

    /**
     * Returns true if the digits edit text is empty.
     *
     * @return true if there are no characters in the digits edit text
     */
    private boolean isDigitsEmpty()
    {
        return this.digits.length() == 0;
    }

    /**
     * Enables or disables the dial and delete buttons depending on whether there are digits in the
     * digits field.
     */
    private void updateButtonStates()
    {
        // Runs after each text change and on resume, so an empty field leaves both dial and delete
        // disabled.
        final boolean enabled = !this.isDigitsEmpty();
        this.dialButton.setEnabled(enabled);
        this.deleteButton.setEnabled(enabled);
    }

    /**
     * Returns the entered digits, or null if none were entered.
     */
    public final String getDigits()
    {
        // Null rather than an empty string tells callers that nothing was entered.
        return (this.isDigitsEmpty() ? null : this.digits.getText().toString());
    }

    /**
     * Replaces the digits with the given text, or clears them when the text is null.
     */
    public final void setDigits(String digits)
    {
        // Edits the existing Editable in place, which itself fires the registered text watcher.
        final Editable digitsText = this.digits.getText();
        if (digits == null)
        {
            // Null empties the field instead of inserting anything.
            digitsText.delete(0, digitsText.length());
        }
        else
        {
            digitsText.replace(0, digitsText.length(), digits);
        }

        // Runs the post-change update once more directly, after the watcher has already reacted to
        // the edit.
        this.afterTextChanged(digitsText);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Internal service methods

    private void updateContactFilter(CharSequence digits)
    {
        // Two paths: without a local list or adapter, the text goes to a ContactListFragment found
        // by a fixed tag; with both, the local adapter filters, but only from two characters on.
        if (this.contactList == null || this.contactAdapter == null)
        {
            // If no fragment carries this tag, or it is not a ContactListFragment, nothing is
            // filtered.
            final Fragment contactsFragment = this.getFragmentManager().findFragmentByTag("android:switcher:2131755022:2");
            if (contactsFragment != null && contactsFragment instanceof ContactListFragment)
            {
                final ContactSearchAdapter contactAdapter =
                    (ContactSearchAdapter) ((ContactListFragment) contactsFragment).getListAdapter();
                // The list fragment may not have an adapter yet, in which case this change is not
                // filtered.
                if (contactAdapter != null)
                {
                    contactAdapter.getFilter().filter(digits);
                }
            }
        }
        else
        {
            // Zero or one character empties the list by dropping its cursor, e.g. "5" clears the
            // results while "55" starts a filter; the fragment path above has no such minimum.
            if (digits.length() < 2)
            {
                this.contactAdapter.changeCursor((Cursor) null);
            }
            else
            {
                this.contactAdapter.getFilter().filter(digits);
            }
        }
    }

    /**
     * Sends a key event to the dialpad's digits.
     */
    private void sendKeyEvent(int keyCode)
    {
        // Feeds a synthetic key-down through the EditText, so the key listener inserts or deletes
        // at the cursor as it would for a hardware key.
        final KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        this.digits.onKeyDown(keyCode, keyEvent);
        final int length = this.digits.length();
        // Hides the cursor when it sits at the end with no selection, e.g. after typing "12" the
        // caret is at 2 of length 2; a caret placed mid-text stays visible.
        if (length == this.digits.getSelectionStart() && length == this.digits.getSelectionEnd())
        {
            this.digits.setCursorVisible(false);
        }
    }

    /**
     * Handles the Intent.ACTION_DIAL, Intent.ACTION_VIEW and Intent.ACTION_CALL actions for
     * the dialpad.
     *
     * @return true if an intent was handled.
     */
    private boolean handleDialIntent(final Intent intent)
    {
        // Returns true only when the field was filled: a tel URI supplies the number directly,
        // while a person or phone item URI is queried for it.
        final String action = intent.getAction();
        if (Intent.ACTION_DIAL.equals(action) || Intent.ACTION_VIEW.equals(action)
            || Intent.ACTION_CALL.equals(action))
        {
            final Uri uri = intent.getData();
            // Without a data URI the result is false, so an ACTION_CALL intent with no URI does
            // not dial.
            if (uri == null)
            {
                return (false);
            }

            // For tel:123 the scheme-specific part is "123", which is formatted into the field.
            if ("tel".equals(uri.getScheme()))
            {
                // Put the requested number into the input area
                this.setFormattedNumber(uri.getSchemeSpecificPart());
                return (true);
            }
            else
            {
                final String type = intent.getType();
                // Other URIs are used only with one of these two MIME types; any other type falls
                // through to false.
                if ("vnd.android.cursor.item/person".equals(type)
                    || "vnd.android.cursor.item/phone".equals(type))
                {
                    // Get the number from the data.
                    final ContentResolver contentResolver = this.getActivity().getContentResolver();
                    // Queries the intent's own data URI for the number and number_key columns;
                    // only the number of the first row is used.
                    final Cursor contactData = contentResolver.query(
                        intent.getData(),
                        new String[]{"number", "number_key"}, null, null, null);
                    if (contactData != null)
                    {
                        try
                        {
                            // An empty cursor falls through to false.
                            if (contactData.moveToFirst())
                            {
                                final String number = contactData.getString(0);
                                contactData.getString(1);

                                // Put the requested number into the input area
                                this.setFormattedNumber(number);
                                return (true);
                            }
                        }
                        finally
                        {
                            // The finally block closes the cursor on every path, including the
                            // early return of true inside the try.
                            contactData.close();
                        }
                    }
                }
            }
        }

        return (false);
    }

    /**
     * Format the number into a locale friendly, readable string, and update the digits view.
     */
    final void setFormattedNumber(String number)
    {
        // Keeps only the network portion of the number, dropping post-dial parts such as pauses
        // and waits, then formats that for display.
        final String numberexnet = PhoneNumberUtils.extractNetworkPortion(number);
        final String formattedNumber = PhoneNumberUtils.formatNumber(numberexnet);
        // An empty or null formatting result leaves the field and buttons untouched.
        if (!TextUtils.isEmpty(formattedNumber))
        {
            final Editable digitsText = this.digits.getText();
            digitsText.replace(0, digitsText.length(), formattedNumber);
            this.afterTextChanged(digitsText);
        }
    }

    /**
     * Plays the specified tone for 150 milliseconds.
     */
    private void playTone(int tone)
    {
        // The preference is read in onResume, so changing it takes effect on the next resume.
        if (this.tonesEnabled)
        {
            // Make sure we don't play tones if the device is in silent or vibrate mode
            final AudioManager audioManager = (AudioManager) this.getActivity()
                .getSystemService(Context.AUDIO_SERVICE);
            final int ringerMode = audioManager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_SILENT
                || ringerMode == AudioManager.RINGER_MODE_VIBRATE)
            {
                return;
            }

            // Shares the lock with onResume and onPause, which create and release the generator;
            // when it is null, because creation failed or the fragment is paused, no tone plays.
            synchronized (this.toneLock)
            {
                if (this.toneGenerator != null)
                {
                    // Start or restart the tone
                    this.toneGenerator.startTone(tone, 150);
                }
            }
        }
    }

    /**
     * With digits present, stores them in pendingDigits and passes them to the activity's
     * ResultListener. With an empty field, the press instead restores the last dialed number with
     * the cursor at its end, or, if nothing was dialed yet, plays a negative-acknowledge tone.
     */
    private void onDialButtonPressed()
    {
        if (this.isDigitsEmpty())
        {
            // No number entered.
            if (!TextUtils.isEmpty(this.pendingDigits))
            {
                // setText fires the text watcher, so the buttons re-enable and the contact filter
                // refreshes.
                this.digits.setText(this.pendingDigits);
                this.digits.setSelection(this.digits.getText().length());
            }
            else
            {
                this.playTone(ToneGenerator.TONE_PROP_NACK);
            }
            return;
        }

        final String number = this.digits.getText().toString();
        // listener is set in a(Activity), which rejects activities that do not implement
        // ResultListener.
        // kept for a dial with an empty field, which brings it back
        this.pendingDigits = number;
        this.listener.onResult(number);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Fragment overrides

    @Override
    public final void onAttach(Activity activity)
    {
        // A host without ResultListener fails here with a ClassCastException, so from attach on
        // listener is non-null for onDialButtonPressed.
        super.onAttach(activity);
        try
        {
            this.listener = (ResultListener) activity;
        }
        catch (ClassCastException ce)
        {
            throw (new ClassCastException(activity.toString() + " must implement DialpadListener"));
        }
    }

    @Override
    public final void onCreate(Bundle state)
    {
        super.onCreate(state);
        // Without this call onCreateOptionsMenu below is not invoked.
        this.setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Adds the call-log options to the activity menu; the popup in onClick uses the same
        // resource when the activity has no dial tab.
        menuInflater.inflate(R.menu.call_log_options, menu);
    }

    /**
     * Called when a menu item is selected in the ActionBar.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Returning false leaves every item selection to other handlers.
        return (false);
    }

    @Override
    public final void onActivityCreated(Bundle state)
    {
        super.onActivityCreated(state);

        // The contact adapter is only needed when the layout has a list
        if (this.contactList != null)
        {
            try
            {
                // The activity must also implement ConvoSelectionListener, which the adapter
                // receives; otherwise the cast fails and a ClassCastException naming the activity
                // is thrown.
                this.contactAdapter = new ContactSearchAdapter(
                    this.getActivity(), (ConvoSelectionListener) this.getActivity());
                this.contactList.setAdapter(this.contactAdapter);
            }
            catch (ClassCastException ce)
            {
                throw (new ClassCastException(this.getActivity().toString() + " must implement DialpadListener"));
            }
        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // Reports the screen start to the analytics tracker; onStop sends the matching stop.
        EasyTracker.getInstance(this.getActivity()).activityStart(this.getActivity());
    }

    @Override
    public final void onStop()
    {
        super.onStop();

        if (this.contactAdapter != null)
        {
            // Drops the result cursor while stopped; onResume refilters from the current digits to
            // bring results back.
            this.contactAdapter.changeCursor((Cursor) null);
        }

        EasyTracker.getInstance(this.getActivity()).activityStop(this.getActivity());
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Listener methods

    @Override
    public void afterTextChanged(Editable text)
    {
        // An emptied field hides the cursor; the button states are refreshed after every change.
        if (this.isDigitsEmpty())
        {
            this.digits.setCursorVisible(false);
        }

        this.updateButtonStates();
    }

    @Override
    public void beforeTextChanged(CharSequence input, int start, int count, int after)
    {
        this.wasEmpty = TextUtils.isEmpty(input);
    }

    @Override
    public void onTextChanged(CharSequence input, int start, int before, int changeCount)
    {
        // Each edit refilters contacts with the full current text, not just the changed part.
        this.updateContactFilter(input);
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches on the view ID: number keys play a tone and then insert their key, while the
        // other controls delete, dial, pick a contact, show the cursor or open a menu. IDs not
        // listed are ignored.
        final int resId = view.getId();
        if (resId == R.id.one)
        {
            // Tone values are ToneGenerator's DTMF constants: 0 to 9 for the digits, 10 for star
            // and 11 for pound.
            this.playTone(1);
            this.sendKeyEvent(KeyEvent.KEYCODE_1);
            return;
        }
        else if (resId == R.id.two)
        {
            this.playTone(2);
            this.sendKeyEvent(KeyEvent.KEYCODE_2);
            return;
        }
        else if (resId == R.id.three)
        {
            this.playTone(3);
            this.sendKeyEvent(KeyEvent.KEYCODE_3);
            return;
        }
        else if (resId == R.id.four)
        {
            this.playTone(4);
            this.sendKeyEvent(KeyEvent.KEYCODE_4);
            return;
        }
        else if (resId == R.id.five)
        {
            this.playTone(5);
            this.sendKeyEvent(KeyEvent.KEYCODE_5);
            return;
        }
        else if (resId == R.id.six)
        {
            this.playTone(6);
            this.sendKeyEvent(KeyEvent.KEYCODE_6);
            return;
        }
        else if (resId == R.id.seven)
        {
            this.playTone(7);
            this.sendKeyEvent(KeyEvent.KEYCODE_7);
            return;
        }
        else if (resId == R.id.eight)
        {
            this.playTone(8);
            this.sendKeyEvent(KeyEvent.KEYCODE_8);
            return;
        }
        else if (resId == R.id.nine)
        {
            this.playTone(9);
            this.sendKeyEvent(KeyEvent.KEYCODE_9);
            return;
        }
        else if (resId == R.id.zero)
        {
            this.playTone(0);
            this.sendKeyEvent(KeyEvent.KEYCODE_0);
            return;
        }
        else if (resId == R.id.pound)
        {
            this.playTone(11);
            this.sendKeyEvent(KeyEvent.KEYCODE_POUND);
            return;
        }
        else if (resId == R.id.star)
        {
            this.playTone(10);
            this.sendKeyEvent(KeyEvent.KEYCODE_STAR);
            return;
        }
        else if (resId == R.id.deleteButton)
        {
            // Sending a DEL key removes the character before the cursor, which is the last one
            // only when the cursor is at the end.
            this.sendKeyEvent(KeyEvent.KEYCODE_DEL);
            return;
        }
        else if (resId == R.id.dialButton)
        {
            this.onDialButtonPressed();
            return;
        }
        else if (resId == R.id.searchButton)
        {
            // Request code 1 identifies this pick when the result comes back; if the helper cannot
            // start the picker, a short error toast is shown.
            final Intent chooseContactIntent = new Intent(
                Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            if (!SMSActivity.startFragmentActivityForResultSafely(
                this.getActivity(), chooseContactIntent, 1))
            {
                Toast.makeText(this.getActivity(), this.getString(
                    R.string.error_contact_chooser), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        else if (resId == R.id.digits)
        {
            // Tapping the field shows the cursor only when there is text to place it in.
            if (!this.isDigitsEmpty())
            {
                this.digits.setCursorVisible(true);
            }
            return;
        }
        else if (resId == R.id.menu)
        {
            // Before Honeycomb the activity's options menu is opened; from Honeycomb on, a popup
            // is anchored on the tapped menu button.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
                this.getActivity().openOptionsMenu();
            }
            else
            {
                // Pop-up menu with the dialpad or call log options
                final PopupMenu popupMenu;
                final FragmentActivity activity = this.getActivity();

                // getActivity returns null after detach; then no popup is built or shown.
                if (activity == null)
                {
                    popupMenu = null;
                }
                else
                {
                    popupMenu = new PopupMenu(activity, view);
                    final Menu menu = popupMenu.getMenu();

                    final int menuResId;
                    // The activity layout decides the menu: with a dial tab present the dialpad
                    // options are used, otherwise the call-log options.
                    if (this.getActivity().findViewById(R.id.tab_dial) == null)
                    {
                        menuResId = R.menu.call_log_options;
                    }
                    else
                    {
                        menuResId = R.menu.dialpad_options;
                    }

                    final MenuInflater menuInflater = popupMenu.getMenuInflater();
                    menuInflater.inflate(menuResId, menu);

                    // Attach menu item click listener
                    popupMenu.setOnMenuItemClickListener(new DialpadMenuItemClickListener(this));
                }

                if (popupMenu != null)
                {
                    popupMenu.show();
                }
            }
            return;
        }
    }

    @Override
    public boolean onLongClick(View view)
    {
        // Returning true consumes the long press so the click does not also fire; false lets the
        // view's normal handling continue.
        boolean handled = false;
        final Editable digitsText = this.digits.getText();
        final int resId = view.getId();
        if (resId == R.id.deleteButton)
        {
            // Clears all digits at once; the text watcher then disables dial and delete.
            digitsText.clear();
            // Clear the digits just once.
            this.deleteButton.setPressed(false);
            handled = true;
        }
        else if (resId == R.id.one)
        {
            // Consume the long click only while no digits are entered.
            if (this.isDigitsEmpty())
            {
                // With digits present it returns false, so the press falls back to a normal click
                // on one.
                handled = true;
            }
        }
        else if (resId == R.id.zero)
        {
            // Long pressing zero types a plus sign instead of 0.
            this.sendKeyEvent(KeyEvent.KEYCODE_PLUS);

            // Inhibit short click.
            handled = true;
        }
        else if (resId == R.id.digits)
        {
            // Shows the cursor but returns false so the EditText's own long-press handling still
            // runs.
            this.digits.setCursorVisible(true);
            handled = false;
        }

        return (handled);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        // Enter in the digits field dials and is consumed; other keys and views return false so
        // their default handling applies.
        boolean handled = false;
        switch (view.getId())
        {
            case R.id.digits:
            {
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    this.onDialButtonPressed();
                    handled = true;
                }
                break;
            }
        }

        return (handled);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // View overrides

    @Override
    public final void onResume()
    {
        // Reloads the tone preference (on by default), creates the tone generator if none exists,
        // and refreshes the filter and buttons from the current digits.
        super.onResume();

        // Load the preferences
        this.tonesEnabled = Preferences.getPreferences(this.getActivity()).getBoolean(
            this.getString(R.string.PREFS_DIALPAD_TONES), true);

        synchronized (this.toneLock)
        {
            if (this.toneGenerator == null)
            {
                try
                {
                    // ToneGenerator volume runs from 0 to 100, so tones play at 80 percent of the
                    // music stream volume.
                    this.toneGenerator = new ToneGenerator(
                        AudioManager.STREAM_MUSIC, 80);
                    // The hardware volume keys then adjust the same stream the tones use.
                    this.getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                }
                catch (RuntimeException ex)
                {
                    // If the generator cannot be created, it stays null and playTone skips tones
                    // instead of failing.
                    this.toneGenerator = null;
                }
            }
        }

        // Refilters because onStop dropped the result cursor.
        this.updateContactFilter(this.digits.getText());
        this.updateButtonStates();
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        // Release the tone generator
        synchronized (this.toneLock)
        {
            if (this.toneGenerator != null)
            {
                // Releases the audio resource while the screen is paused; onResume creates a new
                // generator.
                this.toneGenerator.release();
                this.toneGenerator = null;
            }
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        if (this.contactAdapter != null)
        {
            // Drops the cursor before releasing the adapter.
            this.contactAdapter.changeCursor((Cursor) null);
            this.contactAdapter.release();
        }
    }

	/**
	 * Builds an alert from its arguments: argTitleResId gives the title, argMessageResId an
	 * optional message, and the OK button goes to ErrorDialogOkListener.
	 */
	public static class ErrorDialogFragment extends DialogFragment
	{

	    /**
	     * Read in onCreate; Bundle.getInt returns 0 when the key is absent.
	     */
	    private int titleResId;
	    /**
	     * An Integer so that null can mean no message, in which case setMessage is skipped.
	     */
	    private Integer messageResId;

	    ///////////////////////////////////////////////////////////////////////////////////////////
	    // Constructor and creation methods

	    public ErrorDialogFragment()
	    {
	        super();
	    }

	    ///////////////////////////////////////////////////////////////////////////////////////////
	    // Internal state methods

	    @Override
	    public final void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);

	        // getArguments must not be null, so the fragment has to be created with an arguments
	        // Bundle.
	        titleResId = getArguments().getInt("argTitleResId");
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
}
