/*
 * Starts the app in Robolectric the way a home screen would, then prints and draws whatever screen
 * ends up in front. It sets the screen qualifiers and can first prepare a device that has finished
 * its first run. It then resolves the package's launcher activity and follows any chain of screens
 * that start a successor and finish. After that it waits briefly for a dialog. The final screen's
 * visible texts, and those of a showing dialog, are printed by a recursive walk. Both decor views
 * are drawn into one ARGB bitmap, with the dialog centred over a dimmed screen, and saved as PNG.
 * hostFor runs before any activity is built, so the stored type and the bind target are in place
 * when the first screen starts.
 */
package com.norlarel.tabtalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Random;

/**
 * The start command (see README): starts the app in Robolectric as a launcher does, on a tablet
 * (-Dscreen=xlarge-land) or a phone (-Dscreen=normal), prints the texts and buttons of the screen
 * that shows and of a dialog over it, and writes them to -Dpng (screen.png). With -Dtype=1 or 2,
 * the device has ended its first run as a tablet or a phone. Not a test: surefire runs it only by
 * name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRun
{
	@Test
	public void start() throws Exception
	{
		// The "+" prefix adds the qualifier to Robolectric's current ones instead of replacing
		// them. Without -Dscreen, the tablet landscape configuration is used.
		RuntimeEnvironment.setQualifiers("+" + System.getProperty("screen", "xlarge-land"));
		String type = System.getProperty("type");
		// Without -Dtype the device stays as on a fresh install, with no stored type and no
		// bindable service registered.
		if (type != null) {
			hostFor(type);
		}
		// The activity is resolved from the manifest's launcher entry, so the run starts whichever
		// activity the manifest names rather than a fixed class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(launch.getComponent(), 0);
		// setup() takes the activity through create, start and resume and makes it visible. Its
		// views are therefore laid out and have sizes before they are printed and drawn.
		Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();
		// a screen that hands on to another and closes is followed, as the user sees the next one
		for (Intent next; activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		// the screen's own threads (the phone's licence check) answer within a moment
		Dialog dialog = null;
		// Up to 40 rounds of 50 ms, about two seconds. Each round runs the main looper's pending
		// tasks, so results posted from background threads get handled. The loop stops as soon as
		// any dialog exists.
		for (int wait = 0; wait < 40 && dialog == null; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			// This is the most recently created dialog of the run, which may already be dismissed;
			// the isShowing check below covers that case.
			dialog = ShadowDialog.getLatestDialog();
			Thread.sleep(50);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName() + " (" + System.getProperty("screen", "xlarge-land") + ")");
		print(root);
		// The bitmap takes the decor view's laid-out size, so the image matches the configured
		// screen.
		Bitmap image = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		root.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View shown = dialog.getWindow().getDecorView();
			System.out.println("Dialog:");
			print(shown);
			canvas.drawColor(0x99000000); // the dim behind a dialog
			// Centres the dialog on the screen. For example, a 1280-wide screen and a 600-wide
			// dialog give an x offset of (1280 - 600) / 2 = 340.
			canvas.translate((root.getWidth() - shown.getWidth()) / 2f, (root.getHeight() - shown.getHeight()) / 2f);
			shown.draw(canvas);
		}
		String png = System.getProperty("png", "screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Image: " + png);
	}

	/**
	 * The host's part for a device whose first run ended as this type (1 tablet, 2 phone): the
	 * type stored and the Application started again, the service that the type's screen binds
	 * created for bindService as Android does, and the device's ANDROID_ID.
	 */
	private static void hostFor(String type)
	{
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the stored type is in place before the Application's
		// onCreate runs again on the next line.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("type", type).commit();
		app.onCreate();
		// Any type other than "2" is treated as the tablet.
		Class<? extends Service> service = type.equals("2") ? ServicePhone.class : ServiceTab.class;
		// Without this, Robolectric has no binder to hand back from bindService. Registering a
		// created instance's own onBind result makes a bind to this component connect to that
		// instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
				Robolectric.buildService(service).create().get().onBind(new Intent()));
		// A random id, so each run looks like a different device.
		Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
	}

	/**
	 * Prints depth-first in child order. A view that is not VISIBLE is skipped together with its
	 * whole subtree, empty texts are skipped, and Buttons (a TextView subclass) get a prefix.
	 */
	private static void print(View view)
	{
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println((view instanceof Button ? "[button] " : "") + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
