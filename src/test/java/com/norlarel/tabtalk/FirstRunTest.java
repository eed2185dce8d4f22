/*
 * Drives the launcher activity through the welcome pages, the check of the detected device type,
 * and the start of the screen for that type. Some tests set screen qualifiers or install another
 * package before building the activity, and they answer the dialogs through their buttons. Each
 * test checks the stored type and the next started activity. The last one stores an older last
 * version code to reach the changelog shown on the tablet screen.
 */
package com.norlarel.tabtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.norlarel.tabtalk.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher activity: welcome pages, type detection, and the screen for the type. */
public class FirstRunTest extends AppTest
{
	private Intent nextStarted(MainActivity activity)
	{
		// Each call takes the next activity from the shadow's queue, so a second call does not see
		// the same one again.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletWelcomePagesLeadToTheTabletScreen()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView title = (TextView) main.findViewById(R.id.welcome_title);
		String first = title.getText().toString();
		main.findViewById(R.id.welcome_next).performClick();
		// Pressing next must change the title, and pressing prev must bring the first title back.
		assertTrue(!first.equals(title.getText().toString()));
		main.findViewById(R.id.welcome_prev).performClick();
		assertEquals(first, title.getText().toString());
		// Three more presses go through the welcome pages; by then the detected type, 1 on this
		// xlarge screen, is already stored.
		for (int i = 0; i < 3; i++) {
			main.findViewById(R.id.welcome_next).performClick();
		}
		assertEquals(1, Preferences.getType());
		answerTypeDialog(main, DialogInterface.BUTTON_POSITIVE);
		// Confirming the type starts SMSActivityTab, and the launcher activity finishes.
		assertEquals(SMSActivityTab.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	private void answerTypeDialog(MainActivity main, int button)
	{
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The latest dialog must be the type check, and nothing may have been started before it is
		// answered.
		assertEquals(app.getString(R.string.verify_type_title), shadowOf(dialog).getTitle().toString());
		assertTrue(nextStarted(main) == null);
		dialog.getButton(button).performClick();
		// Idling after the click runs the work that the button posts, such as starting the next
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void phoneTurnedTabletWarnsAboutAnotherSmsApp()
	{
		// A package for another SMS app is installed before the launcher starts, for the warning
		// that follows.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.p1.chompsms";
		shadowOf(app.getPackageManager()).installPackage(other);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 3; i++) {
			main.findViewById(R.id.welcome_next).performClick();
		}
		// Without the xlarge qualifier the detected type is 2.
		assertEquals(2, Preferences.getType());
		answerTypeDialog(main, DialogInterface.BUTTON_NEGATIVE);
		// The negative answer switches the stored type to 1, and the warning about the other SMS
		// app comes next.
		assertEquals(1, Preferences.getType());
		AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.third_party_title), shadowOf(warning).getTitle().toString());
		assertTrue(nextStarted(main) == null);
		// The tablet screen starts only after the warning is accepted.
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SMSActivityTab.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void storedPhoneTypeGoesStraightToThePhoneScreen()
	{
		// With type 2 already stored, the welcome pages are skipped and SMSActivityPhone starts at
		// once.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("type", "2").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(SMSActivityPhone.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void updatedTabletShowsTheChangelogOnItsScreen()
	{
		// version 2 installed over version 1
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		// Type 1 with a last version code of 1, below the installed code of 2.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("type", "1").putInt("lastVerCode", 1).commit();
		runService(ServiceTab.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tablet screen is built from the intent that the launcher started, and it is this
		// screen that shows the changelog dialog.
		Robolectric.buildActivity(SMSActivityTab.class, nextStarted(main)).setup();
		assertEquals(app.getString(R.string.welcome_changelog_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
