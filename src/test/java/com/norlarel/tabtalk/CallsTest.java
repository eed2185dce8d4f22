/*
 * Drives the tablet's calling screens with ServiceTab running, using Robolectric's queue of
 * started services as the record of requests sent to the phone. Tests press dialpad keys, search
 * contacts by typed digits, or call back from the call log; each checks the number on the next
 * started service. Other tests feed call states into the service's message handler and check the
 * notification, the in-call screen and the rows written to the call log.
 */
package com.norlarel.tabtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.norlarel.tabtalk.util.CallManager;
import com.norlarel.tabtalk.util.MessageDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The tablet's dialer, call log and in-call screen, as ServiceTab and CallManager join them. */
@Config(qualifiers = "xlarge-land")
public class CallsTest extends AppTest
{
	/**
	 * Created before every test, and its handleMessage is the entry point for simulated phone
	 * states.
	 */
	private ServiceController<ServiceTab> service;

	@Before
	public void tablet()
	{
		startAs("1");
		// Running the service also registers its binder, so the activities below can bind to it.
		service = runService(ServiceTab.class);
	}

	/** The phone reports a call state, as message 19 from the link. */
	private void phoneCallState(int state)
	{
		// Message what 19 with the state in arg1 and the number as obj; every call in these tests
		// uses 5550100.
		service.get().handleMessage(Message.obtain(null, 19, state, 0, "5550100"));
	}

	private void drainServices()
	{
		// Empties the queue of started services, so the next getNextStartedService returns the
		// request made after this point.
		while (shadowOf(app).getNextStartedService() != null) {
			// earlier starts
		}
	}

	/** The number that the call button of the list's first row asks the phone to dial. */
	private String callFromFirstRow(ListView list)
	{
		// A ListView creates its row views only after measure and layout, so getChildAt(0) would
		// be null without these two calls.
		list.measure(0, 0);
		list.layout(0, 0, 800, 600);
		// Drained after layout so that only the click below can leave a started service in the
		// queue.
		drainServices();
		list.getChildAt(0).findViewById(R.id.dial_button).performClick();
		return shadowOf(app).getNextStartedService().getStringExtra("number");
	}

	@Test
	public void dialpadNumberIsDialedByThePhone()
	{
		DialActivity dial = Robolectric.buildActivity(DialActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		drainServices();
		dial.findViewById(R.id.dialButton).performClick();
		// The dial button on an empty dialpad must not start any service.
		assertNull("an empty number is not dialed", shadowOf(app).getNextStartedService());

		for (int key : new int[] {R.id.five, R.id.five, R.id.five, R.id.one, R.id.two}) {
			dial.findViewById(key).performClick();
		}
		dial.findViewById(R.id.dialButton).performClick();
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals(14, request.getIntExtra("onStartCmd", 0));
		// The request carries command 14 and the digits in the order pressed, 5,5,5,1,2 giving
		// "55512".
		assertEquals("55512", request.getStringExtra("number"));
		assertEquals(CallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void typedDigitsFindAContactByNameToCall() throws Exception
	{
		// Registers the test contacts provider under the contacts authority, with one contact
		// whose id 7 is used for every id column.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts").addPhone(7, "Alice", "5550100");
		DialActivity dial = Robolectric.buildActivity(DialActivity.class).setup().get();
		// 2-5-4 spell "ali" on the keypad
		for (int key : new int[] {R.id.two, R.id.five, R.id.four}) {
			dial.findViewById(key).performClick();
		}
		ListView found = (ListView) dial.findViewById(android.R.id.list);
		// The search runs off the main thread, so the test polls until the adapter exists and has
		// rows.
		await("the contact", () -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("5550100", callFromFirstRow(found));
	}

	@Test
	public void callLogListsCallsAndCallsBack()
	{
		// One call row is written directly into the database before the screen opens.
		MessageDatabase.getInstance().addCall("5550100", 1, 1000, 60000);
		// The "callLog" action is what makes DialActivity show its call log fragment.
		DialActivity dial = Robolectric.buildActivity(DialActivity.class, new Intent("callLog")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment is found by type among those attached, because the activity may also attach
		// others.
		CallLogFragment log = (CallLogFragment) dial.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof CallLogFragment).findFirst().get();
		ListView calls = log.getListView();
		assertEquals(1, calls.getAdapter().getCount());
		assertEquals("5550100", callFromFirstRow(calls));
	}

	@Test
	public void incomingCallIsAnsweredEndedAndLogged()
	{
		phoneCallState(1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 3 must exist after the first state.
		assertNotNull(shadowOf(notifications).getNotification(3));
		phoneCallState(2);
		Intent screen = shadowOf(app).getNextStartedActivity();
		CallActivity call = Robolectric.buildActivity(CallActivity.class, screen).setup().get();
		drainServices();
		call.findViewById(R.id.call_answer).performClick();
		// Answering sends command 13 to the phone through a started service.
		assertEquals(13, shadowOf(app).getNextStartedService().getIntExtra("onStartCmd", 0));

		phoneCallState(4);
		Cursor log = MessageDatabase.getInstance().getCallsForNumber("5550100");
		// After the final state, exactly one row for the number is in the log, with type 1.
		assertEquals(1, log.getCount());
		assertEquals(1, log.getInt(log.getColumnIndex("type")));
	}

	@Test
	public void missedCallIsLoggedWithoutDuration() throws Exception
	{
		phoneCallState(1);
		// A short pause between the two states, so they are handled at different clock times.
		Thread.sleep(20);
		phoneCallState(3);
		Cursor log = MessageDatabase.getInstance().getCallsForNumber("5550100");
		assertEquals(3, log.getInt(log.getColumnIndex("type")));
		// The logged row must have type 3 and a duration of 0.
		assertEquals(0, log.getLong(log.getColumnIndex("duration")));
	}
}
