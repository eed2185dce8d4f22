/*
 * Decides whether the app runs in tablet mode (1) or phone mode (2) and hands off to the matching
 * main screen. onCreate reads the stored mode, and a known mode goes straight to proceedWithMode.
 * An unset mode is detected from the screen size, stored, and shown through welcome pages that end
 * in a confirmation dialog. proceedWithMode enables or disables the listed components, upgrades
 * preferences, starts AppStarter or resets the theme, then finishes and opens the phone or tablet
 * activity; any other mode goes back to detection. The field layoutMode is shared by the dialogs,
 * their listeners and the analytics dimensions.
 */
package com.norlarel.tabtalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norlarel.tabtalk.util.AppStarter;
import com.norlarel.tabtalk.util.AppVersion;
import com.norlarel.tabtalk.util.PackageUtil;
import com.norlarel.tabtalk.util.Preferences;
import com.norlarel.tabtalk.ui.theme.ThemeManager;
import com.norlarel.tabtalk.widget.ContactShortcutActivity;
import com.norlarel.tabtalk.widget.DashClockCallsService;
import com.norlarel.tabtalk.widget.DashClockSmsService;
import com.norlarel.tabtalk.widget.InboxWidgetProvider;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate only when the stored version code is older than the current one, and true
	 * only for an update, not a first install, in tablet mode. Because it is static, the value
	 * stays after this activity finishes.
	 */
	public static boolean justUpdated = false;
	
	/**
	 * The six components are enabled together in tablet mode and disabled together in phone mode
	 * by setComponentsEnabled.
	 */
	private static final Class[] toggledComponents = {
		DialActivity.class,
		ShareActivity.class,
		DashClockSmsService.class,
		DashClockCallsService.class,
		InboxWidgetProvider.class,
		ContactShortcutActivity.class
	};
	
	TextView titleView, bodyView;
	Button prevButton;
	/**
	 * A layoutMode of 1 means tablet and 2 means phone; any other stored value counts as unset and
	 * leads to detection. pageIndex is the welcome page on screen and is saved when the activity
	 * is recreated.
	 */
	int layoutMode, pageIndex = 0;
	
	/**
	 * If any of these packages is installed, checkConflictingApps shows the third-party warning
	 * (dialog 1) instead of continuing.
	 */
	static final String[] conflictingSmsApps = {
		"com.handcent.nextsms",
		"com.jb.gosms",
		"com.p1.chompsms"
	};
	
	/**
	 * Builds the welcome screen as a dark dialog with no title, shown over the wallpaper. It must
	 * run before showWelcomePage, which uses the three views found here.
	 */
	private void initWelcome() {
		setTheme(R.style.BaseDialogThemeDark);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		setContentView(R.layout.welcome);
		titleView = (TextView)findViewById(R.id.welcome_title);
		bodyView = (TextView)findViewById(R.id.welcome_text);
		prevButton = (Button)findViewById(R.id.welcome_prev);
		prevButton.setOnClickListener(this);
		findViewById(R.id.welcome_next).setOnClickListener(this);
	}
	
	/**
	 * Asking for the page just past the last one leaves the welcome pages and asks to confirm
	 * layoutMode (dialog 0). With 3 texts, pages 0 to 2 are shown and page 3 asks. The titles
	 * array must be at least as long as the texts array.
	 */
	private void showWelcomePage(int newPage) {
		StoreType store = StoreType.current();
		int titles[] = StoreType.getWelcomeTitles(store);
		int texts[] = StoreType.getWelcomeTexts(store);
		if (newPage == texts.length) {
			showDialog(0);
		} else {
			// INVISIBLE keeps the button's space on page 0, so the layout stays the same on every
			// page.
			prevButton.setVisibility(newPage == 0 ? View.INVISIBLE : View.VISIBLE);
			pageIndex = newPage;
			titleView.setText(titles[pageIndex]);
			SpannableString s = new SpannableString(getText(texts[pageIndex]));
			
			bodyView.setText(s);
		}
	}
	
	// Warns about installed third-party SMS apps before continuing.
	static void checkConflictingApps(MainActivity activity) {
		// Stops at the first installed package. When none is installed, it continues straight to
		// the current layoutMode.
		for (String pkg : conflictingSmsApps) {
			if (PackageUtil.isInstalled(activity, pkg)) {
				activity.showDialog(1);
				return;
			}
		}
		activity.proceedWithMode(activity.layoutMode);
	}
	
	private void setComponentsEnabled(boolean enabled) {
		// DONT_KILL_APP applies each change without the system killing this app's process, which
		// is running this activity.
		final int newState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
			PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		final PackageManager pm = getPackageManager();
		for (Class c : toggledComponents) {
			pm.setComponentEnabledSetting(new ComponentName(this, c),
				newState, PackageManager.DONT_KILL_APP);
		}
	}
	
	final void detectLayoutMode() {
		Configuration config = this.getResources().getConfiguration();
		boolean tablet = false;
		
		// API 11 to 13 always count as tablet. The next branch therefore covers API 14 and up and
		// asks whether the screen is at least large; below API 11 the size bits are compared
		// directly.
		if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 13) {
			tablet = true;
		} else if (Build.VERSION.SDK_INT > 11) {
			tablet = config.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
		} else {
			// Masking keeps only the size bits of screenLayout, so large and xlarge count as
			// tablet and small or normal count as phone.
			final int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			tablet = size == Configuration.SCREENLAYOUT_SIZE_LARGE ||
				size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		}
		layoutMode = tablet ? 1 : 2;
		Preferences.getInstance(this);
		Preferences.setType(layoutMode);
		// Asks the user to confirm the detected mode; the dialog's message names phone or tablet
		// from layoutMode.
		showDialog(0);
	}
	
	/**
	 * Modes 2 and 1 both end by finishing this activity and starting the phone or tablet screen.
	 * Any other value restarts detection, which ends in dialog 0 again.
	 */
	final void proceedWithMode(int mode) {
		if (mode == 2) {
			setComponentsEnabled(false);
			Preferences.upgradePreferences(this, mode);
			
			// Phone mode calls start unless AppStarter has already started in full mode.
			if (!AppStarter.started || !AppStarter.fullMode) {
				AppStarter.start(getApplication());
			}
			// Because this activity is finished, it leaves the back stack, so going back from the
			// main screen does not return here.
			finish();
			startActivity(new Intent(this, SMSActivityPhone.class));
		} else if (mode == 1) {
			setComponentsEnabled(true);
			Preferences.upgradePreferences(this, mode);
			// If AppStarter started in non-full mode, only the theme is re-initialised. In every
			// other case start runs.
			if (AppStarter.started && !AppStarter.fullMode) {
				ThemeManager.reset();
				ThemeManager.init(this.getApplication());
			} else {
				AppStarter.start(getApplication());
			}
			finish();
			startActivity(new Intent(this, SMSActivityTab.class));
		} else {
			detectLayoutMode();
		}
	}
	
	// Reloads the stored layout mode and continues with it, or detects it when unset.
	static void reloadLayoutMode(MainActivity activity) {
		Preferences.getInstance(activity);
		activity.layoutMode = Preferences.getType();
		// Example: a stored 0 leads to detectLayoutMode and dialog 0, while a stored 1 or 2 goes
		// straight to proceedWithMode.
		if (activity.layoutMode != 1 && activity.layoutMode != 2) {
			activity.detectLayoutMode();
		} else {
			activity.proceedWithMode(activity.layoutMode);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Prev and next each move one page. Next from the last page calls showWelcomePage with
		// texts.length, which opens dialog 0.
		switch (v.getId()) {
		case R.id.welcome_prev:
			showWelcomePage(pageIndex - 1);
			break;
		case R.id.welcome_next:
			showWelcomePage(pageIndex + 1);
			break;
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.getInstance(this);
        layoutMode = Preferences.getType();
        final SharedPreferences prefs = Preferences.getPreferences(this);
        // A missing key gives 0, which counts as a new install; any older positive code counts as
        // an update. Example: lastVer 0 and currentVer 12 send "New" with label "0" and value 12.
        final int lastVer = prefs.getInt("lastVerCode", 0);
        final int currentVer = AppVersion.getVersionCode(this);
        if (lastVer < currentVer) {
        	String p = null;
        	if (lastVer > 0) p = "Update";
        	else p = "New";
        	com.google.analytics.tracking.android.EasyTracker.getInstance(this).send(
        		com.google.analytics.tracking.android.MapBuilder.createEvent("Installs", p, Integer.toString(lastVer),
        		Long.valueOf(currentVer)).build());
        	// This is set only inside the version check, so a launch with no version change leaves
        	// the static value as it was. Example: an update from 5 in tablet mode sets it true.
        	justUpdated = layoutMode == 1 && lastVer != 0;
        }
        
		if (layoutMode == 2 || layoutMode == 1) {
			// With a saved state, the welcome screen is rebuilt at the saved page instead of
			// proceeding with the known mode.
			if (savedInstanceState != null) {
				initWelcome();
				showWelcomePage(savedInstanceState.getInt("welcomeIndex"));
			} else {
				// With no saved state and a known mode, the main layout is set and the flow
				// continues directly.
				setContentView(R.layout.main);
				proceedWithMode(layoutMode);
			}
		} else {
			// This detection matches detectLayoutMode, but it starts the welcome pages at 0 and
			// leaves the confirmation dialog until after the last page.
			boolean tablet = false;
			Configuration config = this.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 13) {
				tablet = true;
			} else if (Build.VERSION.SDK_INT > 11) {
				tablet = config.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
			} else {
				final int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
				tablet = size == Configuration.SCREENLAYOUT_SIZE_LARGE ||
					size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
			}
        
			layoutMode = tablet ? 1 : 2;
			Preferences.getInstance(this);
			Preferences.setType(layoutMode);
			
			initWelcome();
			showWelcomePage(0);
		}
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {
		case 0:
			// Activity caches a dialog built here per id, so the mode named is the one current
			// when dialog 0 is first created.
			final String type = getString(layoutMode == 2 ? R.string.type_phone :
				R.string.type_tablet);
			final String verifyMessage = getString(R.string.verify_type_message, type);
			builder = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled, so the user must choose yes or no; each listener
			// receives this activity.
			dialog = builder.setMessage(verifyMessage).setCancelable(false).
				setTitle(R.string.verify_type_title).setPositiveButton(R.string.yes,
				new VerifyTypeYesListener(this)).setNegativeButton(R.string.no,
				new VerifyTypeNoListener(this)).create();
			break;
		case 1:
			builder = new AlertDialog.Builder(this);
			dialog = builder.setMessage(R.string.third_party_message).setCancelable(false).
				setTitle(R.string.third_party_title).setPositiveButton(R.string.label_continue,
				new ThirdPartyContinueListener(this)).create();
			break;
		case 3:
			SpannableString s = new SpannableString(getString(R.string.welcome_changelog));
			Linkify.addLinks(s, Linkify.ALL);
			// The message is the changelog string parsed as HTML, and unlike the other two dialogs
			// this one can be cancelled.
			dialog = new AlertDialog.Builder(this).setMessage(Html.fromHtml(
				getString(R.string.welcome_changelog))).setCancelable(true).
				setTitle(R.string.welcome_changelog_title).setPositiveButton(
				R.string.okay, new ChangelogOkayListener(this)).create();
			break;
		default:
			dialog = null;
		}
		return (dialog);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the welcome page so that onCreate can reopen it after recreation.
		super.onSaveInstanceState(outState);
		outState.putInt("welcomeIndex", pageIndex);
	}

	@Override
	public void onStart() {
		super.onStart();
		com.google.analytics.tracking.android.EasyTracker tracker =
			com.google.analytics.tracking.android.EasyTracker.getInstance(this);
		// Custom dimension 1 records the store type and dimension 2 records the layout mode as
		// text; both are set before activityStart.
		tracker.set(com.google.analytics.tracking.android.Fields.customDimension(1), StoreType.current().name());
		tracker.set(com.google.analytics.tracking.android.Fields.customDimension(2), Integer.toString(layoutMode));
		tracker.activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
	}
}
