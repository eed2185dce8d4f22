/*
 * Runs the main messaging screen. At creation it picks a single-pane, dual-pane or floating layout
 * from screen size, orientation and preferences, and records in dualPane whether the conversation
 * pane is visible. Thread selections, compose results and incoming intents either load the
 * embedded conversation fragment or start a separate conversation activity, depending on dualPane.
 * Connection control runs over Bluetooth or Wi-Fi through a bound ServiceTab. Numbered dialogs
 * come from onCreateDialog, while progressDialog and syncCancelling track the sync dialogs so the
 * pause, stop and reset paths can remove them and have them rebuilt later.
 */
package com.norlarel.tabtalk;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.norlarel.tabtalk.stickynotes.StickyNotesPanel;
import com.norlarel.tabtalk.ui.ConversationState;
import com.norlarel.tabtalk.ui.FragmentConvo;
import com.norlarel.tabtalk.ui.FragmentInbox;
import com.norlarel.tabtalk.ui.InboxChangeCallback;
import com.norlarel.tabtalk.ui.ThreadIdCallback;
import com.norlarel.tabtalk.ui.theme.ThemeManager;
import com.norlarel.tabtalk.ui.theme.ThemeMode;
import com.norlarel.tabtalk.ui.theme.ThemePicker;
import com.norlarel.tabtalk.util.Conversation;
import com.norlarel.tabtalk.util.MessageDatabase;
import com.norlarel.tabtalk.util.Preferences;
import com.norlarel.tabtalk.util.RecipientList;
import com.tribalwire.utils.NewAppDialogFragment;

import java.util.ArrayList;

public class SMSActivityTab extends SMSActivity implements ThreadIdCallback {
    /**
     * Static, so it is shared by every instance and survives recreation of the activity. It holds
     * the TIME extra of the last handled intent, so a repeated delivery of the same intent is
     * ignored.
     */
    private static long lastIntentTime = 0;
    /**
     * Starts true but is overwritten in onCreate once the layout is inflated. Most methods branch
     * on it: a fragment call when true, starting ConvoActivity when false.
     */
    boolean dualPane = true;
    protected final InboxChangeCallback serviceCallbacks = new TabListener(this);
    /**
     * True from the moment the cancel-sync dialog (id 20) is built until it is removed. While
     * true, onStatusChanged ignores progress updates, and pause, stop and reset remove dialog 20.
     */
    boolean syncCancelling = false;

    /** Builds the popup menu shown for the connection menu button. */
    static PopupMenu createStatusMenu(SMSActivityTab activity, View anchor) {
        // The third argument of add is the display order, so the switch item (order 1) appears
        // above setup or reconnect (2), which appears above connect or disconnect (3). Item ids 0,
        // 1 and 2 are what the click listener receives.
        PopupMenu popup = new PopupMenu(activity, anchor);
        Menu menu = popup.getMenu();
        // A status of zero or below offers connect; any positive status offers disconnect.
        if (activity.connectionStatus <= 0) {
            menu.add(0, 0, 3, R.string.menu_connect);
        } else {
            menu.add(0, 0, 3, R.string.menu_disconnect);
        }
        // Statuses 1, 2 and 3 offer reconnect; every other value, including 0 and negatives,
        // offers setup.
        if (activity.connectionStatus != 3 && activity.connectionStatus != 2 && activity.connectionStatus != 1) {
            menu.add(0, 1, 2, R.string.menu_setup);
        } else {
            menu.add(0, 1, 2, R.string.menu_reconnect);
        }
        // Connection type 1 offers switching to Wi-Fi. Other types offer a Bluetooth switch only
        // when the license flag is set; otherwise the menu has just two items.
        if (activity.connectionType == 1) {
            menu.add(0, 2, 1, R.string.menu_switch_wifi);
        } else if (StoreType.hasLicenseFlag()) {
            menu.add(0, 2, 1, R.string.menu_switch_bt);
        }
        popup.setOnMenuItemClickListener(new SmsActivityTabMenuListener(activity));
        return popup;
    }

    /**
     * In float mode the window is sized as a fraction of the display. getFraction with base 1
     * returns the raw fraction. For example, on a 1280x800 display, a width_major fraction of 80%
     * gives 1024 wide and 0.9 × 800 = 720 high.
     */
    protected static void setWindowSize(Activity activity, boolean float_) {
        if (!float_) {
            activity.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            Display display = activity.getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            int desiredWidth, desiredHeight;
            // Only a strictly wider display counts as landscape; a square display takes the
            // portrait branch, which uses the minor width and major height fractions.
            if (width > height) {
                desiredWidth =
                        (int) (width * activity.getResources().getFraction(R.dimen.dialog_width_major, 1, 1));
                desiredHeight = (int) (height * 0.9);
            } else {
                float desiredWidthPercent =
                        (activity.getResources().getFraction(R.dimen.dialog_width_minor, 1, 1));
                float desiredHeightPercent =
                        activity.getResources().getFraction(R.dimen.dialog_height_major, 1, 1);
                desiredHeight = (int) (height * desiredHeightPercent);
                desiredWidth = (int) (width * desiredWidthPercent);
            }
            activity.getWindow().setLayout(desiredWidth, desiredHeight);
        }
    }

    /**
     * In dual-pane mode the thread loads into the visible conversation fragment and nothing
     * happens if that fragment is absent; otherwise ConvoActivity is started with the thread id as
     * an extra.
     */
    private void showThread(long id) {
        if (dualPane) {
            FragmentConvo convoFrag = (FragmentConvo) getSupportFragmentManager().findFragmentById(R.id.convo);
            if (convoFrag != null) {
                convoFrag.loadThread(id);
            }
        } else {
            Intent i = new Intent(this, ConvoActivity.class);
            i.putExtra("com.tabtalk.intent.extra.THREAD", id);
            startActivity(i);
        }
    }

    /**
     * Must run before setContentView, as onCreate does, because setTheme only affects views
     * inflated afterwards. Both preferences are stored as strings and parsed, so a non-numeric
     * value throws NumberFormatException. The defaults, "1" and "2", select large thumbnails and
     * medium text.
     */
    public static void applyTheme(Activity activity, boolean inFloatMode) {
        SharedPreferences p = Preferences.getPreferences(activity);

        int thumbSize = Integer.parseInt(p.getString(activity.getString(R.string.PREFS_THUMB_SIZE), "1"));
        int textSize = Integer.parseInt(p.getString(activity.getString(R.string.PREFS_TEXT_SIZE), "2"));

        int ix = ThemeManager.getThemeId(activity);

        // Theme id 0 selects the default styling, 1 selects dark, and any other id selects light.
        // Each applyStyle call passes force=true, so later overlays override attributes set by
        // earlier ones.
        if (ix == 0) {
            activity.setTheme(inFloatMode ? R.style.BaseFloatTheme : R.style.BaseTheme);
            activity.getTheme().applyStyle(R.style.Default, true);
        } else if (ix == 1) {
            activity.setTheme(inFloatMode ? R.style.BaseFloatThemeDark : R.style.BaseThemeDark);
            activity.getTheme().applyStyle(R.style.Dark_Ics, true);
        } else {
            activity.setTheme(inFloatMode ? R.style.BaseFloatThemeLight : R.style.BaseThemeLight);
            activity.getTheme().applyStyle(R.style.Light_Ics, true);
        }

        Resources.Theme theme = activity.getTheme();
        // Thumbnail size 1 is large and 2 is small; any other value hides thumbnails.
        if (thumbSize == 1) {
            theme.applyStyle(R.style.ThumbnailLarge, true);
        } else if (thumbSize == 2) {
            theme.applyStyle(R.style.ThumbnailSmall, true);
        } else {
            theme.applyStyle(R.style.ThumbnailGone, true);
        }

        // Text sizes 1, 3 and 4 pick small, large and largest. Every other value, including the
        // default 2, falls to medium.
        switch (textSize) {
            case 1:
                theme.applyStyle(R.style.MsgSmall, true);
                break;
            case 3:
                theme.applyStyle(R.style.MsgLarge, true);
                break;
            case 4:
                theme.applyStyle(R.style.MsgLargest, true);
                break;
            default:
                theme.applyStyle(R.style.MsgMedium, true);
                break;
        }
    }

    /** Closes the open conversation and asks the connected service to sync messages. */
    static void requestSync(SMSActivityTab activity) {
        // In dual-pane mode the open conversation is closed before the sync is requested.
        if (activity.dualPane) {
            FragmentConvo convo = (FragmentConvo) activity.getSupportFragmentManager().findFragmentById(R.id.convo);
            if (convo != null) {
                convo.closeAnimated();
            }
        }
        // The request goes out only when the service is bound and its state equals 3. The cast
        // assumes the bound service is a ServiceTab. In every other case the user sees a short
        // error toast.
        if (activity.serviceBound && activity.bluetoothService.getState() == 3) {
            ((ServiceTab) activity.bluetoothService).requestSync(true);
        } else {
            Toast.makeText(activity, activity.getString(R.string.sms_sync_error_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Restores the compose state stashed in onSaveInstanceState. In dual-pane mode it restores
     * into the fragment; in single-pane mode it starts ConvoActivity with loadState set so that
     * activity restores it.
     */
    private void connectOrSetup() {
        if (dualPane) {
            FragmentConvo frag = (FragmentConvo) getSupportFragmentManager().findFragmentById(R.id.convo);
            if (frag != null) {
                frag.restoreCompose();
            }
        } else {
            Intent i = new Intent(this, ConvoActivity.class);
            i.putExtra("loadState", true);
            startActivity(i);
        }
    }

    /**
     * Does nothing unless the window has focus. When a fragment is found at R.id.convo, its
     * notification is dismissed and the inbox is not consulted. The inbox is asked to notify only
     * when no such fragment exists.
     */
    private void disconnectService() {
        if (!hasWindowFocus()) {
            return;
        }

        FragmentConvo frag = (FragmentConvo) getSupportFragmentManager().findFragmentById(R.id.convo);
        if (frag != null) {
            frag.dismissNotification();
            return;
        }

        FragmentInbox inbox = (FragmentInbox) getSupportFragmentManager().findFragmentById(R.id.inbox);
        if (inbox != null) {
            inbox.notifyIfNew();
        }
    }

    /**
     * Entry point for thread selection through ThreadIdCallback; it routes through showThread, so
     * the dual-pane or single-pane handling applies.
     */
    @Override
    public final void onThreadId(long id) {
        showThread(id);
    }

    @Override
    protected final void handleIntentExtras(Intent intent) {
        super.handleIntentExtras(intent);

        // A missing TIME extra reads as 0. Trace: with lastIntentTime at 0, an intent without TIME
        // matches it and is not handled. An intent with TIME 500 is handled and stored, and a
        // second delivery with TIME 500 is skipped. After that, an intent without TIME differs
        // from 500, so it is handled and resets the stored time to 0.
        long time = intent.getLongExtra("com.tabtalk.intent.extra.TIME", 0l);
        if (time != lastIntentTime) {
            lastIntentTime = time;

            String action = intent.getAction();
            // Share intents are copied, keeping their data and extras, and redirected to
            // ComposeActivity under request code 200. onActivityResult then opens the resulting
            // thread. Other intents open the THREAD extra, where -1 means no thread was given.
            if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SENDTO.equals(action)) {
                Intent cmp = new Intent(intent).setClass(this, ComposeActivity.class);
                startActivityForResult(cmp, 200);
            } else {
                long thrid = intent.getLongExtra("com.tabtalk.intent.extra.THREAD", -1l);
                if (thrid != -1l) {
                    showThread(thrid);
                }
            }
        } else if (time == 0l) {
            lastIntentTime = 0l;
        }
    }

    @Override
    protected final void handleServiceMessage(Message msg) {
        // Only message 43 is handled here; it shows a dialog with help and close buttons. All
        // other message codes are ignored.
        switch (msg.what) {
            case 43: {
                new AlertDialog.Builder(this).setMessage(getString(R.string.android_4_2_problem_1))
                        .setCancelable(true).setTitle(getString(R.string.unable_to_send_mms))
                        .setPositiveButton(getString(R.string.help), new SmsActivityTabMmsHelpListener(this))
                        .setNegativeButton(getString(R.string.close), new TabCancelListener(this)).show();
            }
            break;
        }
    }

    @Override
    protected final void onStatusChanged(int customText, int customIcon) {
        // The second argument becomes the bar's maximum and the first its progress. For example,
        // arguments (30, 120) show 30 of 120. The first showDialog(16) goes through
        // onCreateDialog, which assigns progressDialog, and the next two lines depend on that
        // assignment. Because removeDialog(16) is called wherever the field is cleared, a later
        // call rebuilds the dialog and reassigns the field.
        if (!syncCancelling && connectionStatus == 3) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                showDialog(16);
            }
            progressDialog.setMax(customIcon);
            progressDialog.setProgress(customText);
        }
    }

    @Override
    protected final int getDeviceType() {
        return 1;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected final void startBluetoothConnection() {
        // Connection type 1 opens BluetoothActivity under request code 1, and a RESULT_OK result
        // continues in checkBluetoothAndConnect. Every other type goes to Wi-Fi.
        if (connectionType == 1) {
            Intent i = new Intent(this, BluetoothActivity.class);
            startActivityForResult(i, 1);
        } else {
            connectWifi();
        }
    }

    @Override
    protected final void connectWifi() {
        // An already bound service is told to connect directly. Otherwise the service is both
        // started, with onStartCmd 10, and bound. Being started keeps the service running
        // independently of the binding, and BIND_AUTO_CREATE covers the bind.
        if (serviceBound) {
            ((ServiceTab) bluetoothService).connect();
        } else {
            Intent i = new Intent(SMSActivityTab.this, ServiceTab.class);
            i.putExtra("onStartCmd", 10);
            startService(i);
            bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected final void onConnectionLost() {
    }

    @Override
    protected final void onRefresh() {
        // After the base refresh, preferences are reapplied to the conversation pane in dual-pane
        // mode, and the inbox re-evaluates privacy in every layout.
        super.onRefresh();

        if (dualPane) {
            FragmentConvo convo = (FragmentConvo) getSupportFragmentManager().findFragmentById(R.id.convo);
            if (convo != null) {
                convo.applyPrefs(this);
            }
        }

        FragmentInbox inbox = (FragmentInbox) getSupportFragmentManager().findFragmentById(R.id.inbox);
        if (inbox != null) {
            inbox.updatePrivacy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from startBluetoothConnection and 200 from compose, through either
        // the options menu or a share intent. Settings results (100) are left to the base class.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    checkBluetoothAndConnect();
                }
                break;
            case 200:
                if (requestCode == 200) {
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        Bundle params = data.getExtras();
                        if (params != null) {
                            // Compose returns the recipient numbers as a string list keyed by the
                            // package name plus ".number". They are resolved to a conversation
                            // whose thread is then shown through the normal routing.
                            final String key = getPackageName() + ".number";
                            ArrayList<String> numbers = params.getStringArrayList(key);
                            showThread(Conversation.lookup(getApplicationContext(),
                                    RecipientList.fromNumbers(numbers), true).getThreadId());
                        }
                    }
                }
        }
    }

    @Override
    public void onBackPressed() {
        // In dual-pane mode, Back first closes an open thread and consumes the press. Only when no
        // thread is loaded does Back fall through to the default behaviour.
        if (dualPane) {
            FragmentConvo convoFrag = (FragmentConvo) getSupportFragmentManager().findFragmentById(R.id.convo);
            if (convoFrag != null && !convoFrag.isNoThread()) {
                convoFrag.closeAnimated();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        StickyNotesPanel.reloadNotes(this);

        // Float mode is never used on Kindle-based builds, whatever the preference says.
        boolean float_ = !StoreType.isKindleBased()
                && Preferences.getPreferences(this).getBoolean(getString(R.string.PREFS_FLOAT), false);
        int context = R.layout.smsview_dualpane;

        Configuration cfg = getResources().getConfiguration();
        // The mask isolates the size bucket from screenLayout, so the comparison with
        // SCREENLAYOUT_SIZE_LARGE below is between size constants.
        int size = cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int orientation = cfg.orientation;

        // In portrait, large and smaller screens always get a single pane. Larger screens get the
        // float layout when floating, a single pane when the portrait preference is "1", and
        // otherwise the default dual-pane layout. In landscape, only float mode changes the
        // layout. Example: a portrait xlarge screen with float off and portrait "0" keeps the
        // dual-pane layout.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (size <= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                context = R.layout.smsview_singlepane;
            } else {
                String usePortrait =
                        Preferences.getPreferences(this).getString(getString(R.string.PREFS_PORTRAIT), "0");
                if (float_) {
                    context = R.layout.smsview_float;
                } else if (usePortrait.equals("1")) {
                    context = R.layout.smsview_singlepane;
                }
            }
        } else {
            if (float_) {
                context = R.layout.smsview_float;
            }
        }

        // The theme is applied before setContentView so the inflated views pick up the chosen
        // styles.
        applyTheme(this, float_);
        setContentView(context);

        // The inbox is inflated into a stub after setContentView; the active theme decides between
        // the frame and linear inbox layouts.
        final int inboxLayout =
                ThemeManager.usesFrameInbox(this) ? R.layout.inbox_frame : R.layout.inbox_linear;
        ViewStub inboxStub = (ViewStub) findViewById(R.id.stub_inbox);
        inboxStub.setLayoutResource(inboxLayout);
        inboxStub.inflate();

        View convoView = findViewById(R.id.convo);
        // The pane mode is read from the inflated layout itself: only a layout whose convo view
        // exists and is visible counts as dual-pane.
        dualPane = convoView != null && convoView.getVisibility() == View.VISIBLE;
        setWindowSize(this, float_);

        // ActionBar
        if (!float_ && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            boolean notFound = true;
            if (ThemeManager.active) {
                Drawable titleIcon = ThemeManager.instance.getDrawable("titleIcon");
                if (titleIcon != null) {
                    notFound = false;
                    getActionBar().setIcon(titleIcon);
                }
            }

            if (notFound && ThemeManager.getThemeId(this) != ThemeMode.DARK_ID) {
                ActionBar actionBar = getActionBar();
                actionBar.setLogo(R.drawable.logo_ab);
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }

        // These fields are inherited from the base activity and must be assigned before
        // updateStatus runs below.
        statusIcon = (ImageButton) findViewById(R.id.smsview_btn_connect);
        statusText = (TextView) findViewById(R.id.smsview_txt_status);
        addressText = (TextView) findViewById(R.id.smsview_txt_host);

        statusIcon.setOnClickListener(new TabRetryClickListener(this));

        ImageButton menu = (ImageButton) findViewById(R.id.menu);
        menu.setOnClickListener(new TabMenuClickListener(this));

        if (ThemeManager.active) {
            ImageView splitLine = (ImageView) findViewById(R.id.smsview_sep);
            if (splitLine != null) {
                splitLine.setImageDrawable(ThemeManager.instance.getSeparatorDrawable("sep"));
            }

            // If the theme has no statusMenuBtn drawable it falls back to menuBtnPower; if neither
            // exists, the layout's own image stays.
            Drawable d = ThemeManager.instance.getDrawableForAttr("statusMenuBtn");
            if (d == null) {
                d = ThemeManager.instance.getDrawableForAttr("menuBtnPower");
            }
            if (d != null) {
                menu.setImageDrawable(d);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                d = ThemeManager.instance.getDrawable("actionBarBg");
                if (d != null) {
                    getActionBar().setBackgroundDrawable(d);
                }
            }
        }

        // Before Honeycomb there is no action bar, so the layout's hidden compose button and its
        // divider are shown and wired here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            findViewById(R.id.btn_compose_divider).setVisibility(View.VISIBLE);

            View composeBtn = findViewById(R.id.btn_compose);
            composeBtn.setVisibility(View.VISIBLE);
            composeBtn.setBackgroundResource(R.drawable.btn_default_transparent);
            composeBtn.setOnClickListener(new TabComposeClickListener(this));
        }

        // The status views are filled in before the launch intent is handled.
        updateStatus(-1);
        handleIntentExtras(getIntent());

        // When the settings flag is set, a runnable is posted on the message handler to run two
        // seconds later.
        if (Settings.sDirty) {
            messageHandler.postDelayed(new TabMessageRunnable(this), 2000l);
        }

        // show changelog dialog
        if (MainActivity.justUpdated) {
            // The flag is cleared before the dialog is shown, so recreating the activity does not
            // show the changelog again.
            MainActivity.justUpdated = false;
            CharSequence message = Html.fromHtml(getString(R.string.welcome_changelog));
            Dialog changelogDialog =
                    new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                            .setTitle(R.string.welcome_changelog_title)
                            .setNegativeButton(R.string.okay, new SmsActivityTabCancelListener(this))
                            .setPositiveButton(getString(R.string.more_info), new SmsActivityTabHelpListener(this))
                            .create();
            changelogDialog.show();

            // The message view can be looked up only after show() has created the dialog. Making
            // it clickable with LinkMovementMethod lets links in the HTML changelog be followed.
            final TextView tv = (TextView) changelogDialog.findViewById(android.R.id.message);
            tv.setClickable(true);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;
        switch (id) {
            case 16:
                // Assigning the shared field here is what onStatusChanged relies on after calling
                // showDialog(16). The dialog cannot be cancelled with Back; its Cancel button is
                // the only way out.
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.sms_sync_new_msgs));
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new SmsActivityTabRetryListener(this));
                d = progressDialog;
                break;

            case 13:
                d =
                        new AlertDialog.Builder(this)
                                .setMessage(getString(R.string.sms_mark_all_read))
                                .setCancelable(true)
                                .setTitle(getString(R.string.sms_mark_is_ready))
                                .setPositiveButton(getString(R.string.confirm), new TabRefreshListener(this))
                                .setNegativeButton(getString(R.string.cancel), new TabCancelListener(this)).create();
                break;

            case 17:
                d =
                        new AlertDialog.Builder(this).setMessage(R.string.dialog_sync_all).setCancelable(true)
                                .setTitle(getString(R.string.sms_sync_all_sms_msg))
                                .setPositiveButton(getString(R.string.confirm), new TabReloadListener(this))
                                .setNegativeButton(getString(R.string.cancel), new TabCancelListener(this)).create();
                break;

            case 20: {
                // The flag is set when the dialog is built, not when it is answered. One listener
                // receives yes, no and cancel, so it must tell them apart itself.
                syncCancelling = true;
                SmsActivityTabConfirmListener cancelSync = new SmsActivityTabConfirmListener(this);

                d =
                        new AlertDialog.Builder(this).setMessage(getString(R.string.sms_cancel_sync_msgs))
                                .setCancelable(true).setTitle(getString(R.string.confirm))
                                .setPositiveButton(getString(R.string.yes), cancelSync)
                                .setNegativeButton(getString(R.string.no), cancelSync)
                                .setOnCancelListener(cancelSync).create();
            }
                break;

            default:
                d = super.onCreateDialog(id);
                break;
        }

        return d;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_options, menu);

        if (ThemeManager.active) {
            ThemeManager.instance.setMenuIcon(menu.findItem(R.id.options_compose), "menuBtnCompose");
            ThemeManager.instance.setMenuIcon(menu.findItem(R.id.options_phone), "menuBtnCall");
            ThemeManager.instance.setMenuIcon(menu.findItem(R.id.options_help), "menuBtnHelp");
            ThemeManager.instance.setMenuIcon(menu.findItem(R.id.options_attach), "menuBtnAttach");
            ThemeManager.instance.setMenuIcon(menu.findItem(R.id.options_themes), "menuBtnTheme");
        }

        if (StoreType.current().equals(StoreType.DYNAVOX)) {
            menu.findItem(R.id.options_themes).setVisible(false).setEnabled(false);
            menu.findItem(R.id.options_promo).setVisible(false).setEnabled(false);
        }

        menu.findItem(R.id.options_promo).setVisible(false).setEnabled(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed if it is showing before the reference is dropped.
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = true;
        int id = item.getItemId();

        if (id == R.id.options_compose) {
            Intent cmp = new Intent(this, ComposeActivity.class);
            startActivityForResult(cmp, 200);
        } else if (id == R.id.options_themes) {
            ThemePicker tp = new ThemePicker(this);
            tp.createThemeDialog().show();
        } else if (id == R.id.options_promo) {
            NewAppDialogFragment appDialog = new NewAppDialogFragment();
            appDialog.show(getSupportFragmentManager(), "");
        } else if (id == R.id.options_phone) {
            ret = false;
        } else if (id == R.id.options_settings) {
            Intent intent = new Intent(this, Settings.class);
            startActivityForResult(intent, 100);
        } else if (id == R.id.options_help) {
            Intent intent = new Intent(this, Help.class);
            startActivity(intent);
        } else if (id == R.id.options_about) {
            Intent intent = new Intent(this, About.class);
            startActivity(intent);
        } else if (id == R.id.options_sync) {
            showDialog(17);
        } else if (id == R.id.options_mark_read) {
            showDialog(13);
        } else if (id == R.id.options_exit) {
            if (connectionStatus == 0) {
                exitAndDisableRadios();
            } else {
                showDialog(3);
            }
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing dialog 16 and clearing the field makes the next progress update in
        // onStatusChanged rebuild a fresh dialog. The finally block clears the field even if
        // removeDialog throws.
        if (progressDialog != null) {
            try {
                removeDialog(16);
            } finally {
                progressDialog = null;
            }
        }

        // Dialog 20 is removed only while a cancel prompt exists, and the flag is reset so
        // progress updates can resume.
        if (syncCancelling) {
            try {
                removeDialog(20);
            } finally {
                syncCancelling = false;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // keepRunning is cleared here and set in onSaveInstanceState. onStop saves the draft only
        // when it is false, so a stop that follows a state save skips the draft because the
        // compose text was stashed instead.
        keepRunning = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        // This runs after onCreate, so dualPane already reflects the new layout. Compose state is
        // restored when the new layout is dual-pane, or when the saved state came from a dual-pane
        // layout. Single-pane to single-pane does nothing.
        ConversationState saved = ConversationState.getInstance();
        if (saved != null) {
            if (!dualPane && saved.isDualPane()) {
                connectOrSetup();
            } else if (dualPane) {
                connectOrSetup();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StickyNotesPanel.reloadNotes(this);
        // In single-pane mode the inbox selection is cleared with -1 on every resume.
        if (!dualPane) {
            FragmentInbox inbox = (FragmentInbox) getSupportFragmentManager().findFragmentById(R.id.inbox);
            if (inbox != null) {
                inbox.selectThread(-1l);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Sets the flag that makes onStop skip the draft save, then stashes the compose text for
        // connectOrSetup to restore after recreation.
        keepRunning = true;

        if (dualPane) {
            FragmentConvo convoFrag = (FragmentConvo) getSupportFragmentManager().findFragmentById(R.id.convo);
            if (convoFrag != null) {
                convoFrag.stashCompose();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with activityStop in onStop so analytics sees matching start and stop calls.
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Same teardown as onPause, repeated so the dialogs and flags are reset even if the stop
        // arrives by another path.
        if (progressDialog != null) {
            try {
                removeDialog(16);
            } finally {
                progressDialog = null;
            }
        }

        if (syncCancelling) {
            try {
                removeDialog(20);
            } finally {
                syncCancelling = false;
            }
        }

        // The draft is saved only in dual-pane mode and only when no state save set keepRunning
        // since the last restart.
        if (!keepRunning && dualPane) {
            FragmentConvo convoFrag = (FragmentConvo) getSupportFragmentManager().findFragmentById(R.id.convo);
            if (convoFrag != null) {
                convoFrag.saveDraft();
            }
        }

        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every user interaction, and every gain of window focus below, runs the same focus-gated
        // notification handling.
        disconnectService();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            disconnectService();
        }
    }

    @Override
    protected final void initViews() {
        // Every thread in the message database is marked read whenever the base class asks for
        // view initialisation.
        MessageDatabase.getInstance().markAllThreadsRead();
    }

    @Override
    protected final void onConnectionReset() {
        // Both dialogs are removed only when a progress dialog exists, so a pending cancel prompt
        // without one stays. Database change listeners are notified either way.
        if (progressDialog != null) {
            try {
                removeDialog(16);
            } finally {
                progressDialog = null;
            }
            try {
                removeDialog(20);
            } finally {
                syncCancelling = false;
            }
        }

        MessageDatabase.notifyChanged(this);
    }

}
