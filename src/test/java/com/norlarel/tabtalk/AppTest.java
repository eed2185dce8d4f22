package com.norlarel.tabtalk;

import com.norlarel.tabtalk.util.AppStarter;
import com.norlarel.tabtalk.util.ConnectionMonitor;
import com.norlarel.tabtalk.util.Recipient;

import org.junit.After;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;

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
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquireClass("com.android.internal.telephony.ITelephony").build();
		}
	}

	@After
	public void resetSingletons() throws Exception
	{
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
		Recipient.shutdown();
		ConnectionMonitor.stop();
	}

	private static void clear(String className, String fieldName) throws Exception
	{
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		Class<?> type = field.getType();
		field.set(null, type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(-1) : null);
	}
}
