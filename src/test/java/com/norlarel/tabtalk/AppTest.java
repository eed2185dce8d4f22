/*
 * Base class for the Robolectric tests, with a class-loader rule and singleton cleanup around each
 * test. startAs stores a device type and runs Application.onCreate again. runService creates a
 * service and registers its binder so that bindService calls reach it. Before each test the
 * Preferences singleton is rebuilt on the current app; after each test the services started here
 * are destroyed and named static fields are reset by reflection. await lets background work finish
 * by idling the main looper until a condition holds.
 */
package com.norlarel.tabtalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.norlarel.tabtalk.util.AppStarter;
import com.norlarel.tabtalk.util.ConnectionMonitor;
import com.norlarel.tabtalk.util.Preferences;
import com.norlarel.tabtalk.util.Recipient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Robolectric makes a new Application for every test but keeps the classes, and so the app's
 * singletons, which would still hold the previous test's context and closed database. Each test
 * leaves them as a fresh process has them.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest
{
	/**
	 * Robolectric, with the phone's hidden telephony interface taken from the stand-ins in stubs/
	 * rather than from the android-all jar, whose interface lacks the calls that ServicePhone makes.
	 */
	public static class Runner extends RobolectricTestRunner
	{
		public Runner(Class<?> testClass) throws InitializationError
		{
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
		{
			// Excluding ITelephony from Robolectric's instrumented loader makes that class load
			// from the test classpath instead of from android-all.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquireClass("com.android.internal.telephony.ITelephony").build();
		}
	}

	/**
	 * Read when the test object is built, so each test holds the Application that Robolectric made
	 * for it.
	 */
	protected final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every service that runService creates, kept so resetSingletons can destroy it after the
	 * test.
	 */
	private final List<ServiceController<?>> services = new ArrayList<>();

	/** Starts the app again, as the process does, with the device type stored. */
	protected void startAs(String type)
	{
		// commit rather than apply, so the type is on disk before onCreate reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("type", type).commit();
		app.onCreate();
	}

	/** Creates the service, which the screens then bind to. */
	protected <T extends BluetoothService> ServiceController<T> runService(Class<T> type)
	{
		ServiceController<T> service = Robolectric.buildService(type).create();
		services.add(service);
		// Without this mapping, a screen's bindService would not connect; with it, every bind to
		// that component gets the binder of this one service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.get().onBind(new Intent()));
		return service;
	}

	/** A thread that outlived the previous test may have set the preferences up with its context. */
	@Before
	public void currentPreferences() throws Exception
	{
		// Clearing first makes getInstance build a new instance on this test's app rather than
		// return the one held over.
		clear("com.norlarel.tabtalk.util.Preferences", "instance");
		Preferences.getInstance(app);
	}

	@After
	public void resetSingletons() throws Exception
	{
		// Services are destroyed before the singletons are cleared, so their teardown still finds
		// the objects it uses.
		for (ServiceController<?> service : services) {
			service.destroy();
		}
		clear("com.norlarel.tabtalk.util.MessageDatabase", "instance");
		clear("com.norlarel.tabtalk.util.Preferences", "instance");
		clear("com.norlarel.tabtalk.util.ConnectionState", "instance");
		clear("com.norlarel.tabtalk.util.CallManager", "instance");
		clear("com.norlarel.tabtalk.util.SmileyParser", "instance");
		clear("com.norlarel.tabtalk.util.NotifHelper", "deletedReceiver");
		clear("com.norlarel.tabtalk.util.AppVersion", "versionCode");
		clear("com.norlarel.tabtalk.ui.theme.ThemeManager", "instance");
		clear("com.norlarel.tabtalk.ui.theme.ThemeManager", "active");
		clear("com.norlarel.tabtalk.util.AppStarter", "started");
		clear("com.norlarel.tabtalk.util.Preferences", "privateInbox");
		clear("com.norlarel.tabtalk.stickynotes.StickyNotesPanel", "instance");
		clear("com.norlarel.tabtalk.SMSActivityTab", "lastIntentTime");
		clear("com.norlarel.tabtalk.ConvoActivity", "resumed");
		// Shutdown runs before its context field is cleared, as it may still use that context.
		Recipient.shutdown();
		clear("com.norlarel.tabtalk.util.Recipient", "context");
		ConnectionMonitor.stop();
	}

	/** Lets the app's background threads and the main looper run until the condition holds. */
	protected static void await(String what, Callable<Boolean> condition) throws Exception
	{
		// At most 500 rounds with a 20 ms sleep, so a condition that never holds fails after
		// roughly ten seconds.
		for (int i = 0; i < 500; i++) {
			// Each round first runs the posted main-thread work, so results that background
			// threads post back are delivered before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private static void clear(String className, String fieldName) throws Exception
	{
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		Class<?> type = field.getType();
		// Primitive fields cannot hold null: booleans become false, ints -1 and longs 0, and every
		// other type becomes null.
		field.set(null, type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(-1)
				: type == long.class ? (Object) Long.valueOf(0) : null);
	}
}
