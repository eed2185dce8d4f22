/*
 * Drives the tablet's SMSActivityTab in an extra-large landscape layout, where the inbox and the
 * open conversation are fragments of one activity. It also drives the screens the tablet opens:
 * compose, popup, settings, sticky notes and themes. Every test starts from tabletWithOneThread's
 * single thread, which holds two messages, with ServiceTab running. Each test acts through clicks,
 * menu items or delivered activity results and then checks the intents, dialogs, rows and views
 * that follow. Outgoing messages are checked as service-start intents, so tests first drain the
 * screens' own service starts, and they idle the looper or await background work before asserting.
 */
package com.norlarel.tabtalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ListView;
import android.widget.TextView;

import com.norlarel.tabtalk.data.stickynotes.StickyNotesContentProvider;
import com.norlarel.tabtalk.stickynotes.StickyNotesAction;
import com.norlarel.tabtalk.stickynotes.StickyNotesPanel;
import com.norlarel.tabtalk.ui.AttachmentEditor;
import com.norlarel.tabtalk.ui.FragmentConvo;
import com.norlarel.tabtalk.ui.FragmentInbox;
import com.norlarel.tabtalk.ui.RecipientListActivity;
import com.norlarel.tabtalk.ui.theme.ThemeManager;
import com.norlarel.tabtalk.ui.theme.ThemeMode;
import com.norlarel.tabtalk.util.Conversation;
import com.norlarel.tabtalk.util.MessageDatabase;
import com.norlarel.tabtalk.util.NotifHelper;
import com.norlarel.tabtalk.util.RecipientList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** SMSActivityTab on a tablet in landscape: the inbox beside the open conversation. */
@Config(qualifiers = "xlarge-land")
public class TabletScreenTest extends AppTest
{
	/**
	 * Id of the thread for 5550100 set up before each test; tests add messages or notes to it and
	 * compare intent extras against it.
	 */
	private long threadId;

	@Before
	public void tabletWithOneThread()
	{
		startAs("1");
		threadId = Conversation.lookup(app, RecipientList.fromNumbers(new String[] {"5550100"}), true).getThreadId();
		MessageDatabase db = MessageDatabase.getInstance();
		// Two messages at times 1000 and 2000, so the conversation shows two rows and the inbox
		// snippet is the later one, hi back.
		db.insertMessage(threadId, "5550100", "hello", 1000, 1, 0);
		db.insertMessage(threadId, "5550100", "hi back", 2000, 2, 0);
		// the screen binds to the tablet's service
		runService(ServiceTab.class);
	}

	/** The tablet screen with the thread opened from the inbox. */
	private FragmentConvo openThread()
	{
		return openThread(Robolectric.buildActivity(SMSActivityTab.class).setup());
	}

	/**
	 * Clicks the first inbox row and returns the fragment that the click put in the R.id.convo
	 * pane beside the inbox.
	 */
	private FragmentConvo openThread(ActivityController<SMSActivityTab> screen)
	{
		SMSActivityTab tab = screen.get();
		FragmentInbox inbox = (FragmentInbox) tab.getSupportFragmentManager().findFragmentById(R.id.inbox);
		// The inbox fills its list from queued work; without idling there is no row at position 0
		// to click.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(inbox.getListView()).performItemClick(0);
		return (FragmentConvo) tab.getSupportFragmentManager().findFragmentById(R.id.convo);
	}

	@Test
	public void inboxOpensAThreadAndAReplyGoesToTheService()
	{
		SMSActivityTab tab = Robolectric.buildActivity(SMSActivityTab.class).setup().get();
		FragmentInbox inbox = (FragmentInbox) tab.getSupportFragmentManager().findFragmentById(R.id.inbox);
		ListView threads = inbox.getListView();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the thread from the setup, once the inbox's load has run.
		assertEquals(1, threads.getAdapter().getCount());

		shadowOf(threads).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		FragmentConvo convo = (FragmentConvo) tab.getSupportFragmentManager().findFragmentById(R.id.convo);
		// Both setup messages are listed in the conversation.
		assertEquals(2, convo.getListAdapter().getCount());
		assertReplyGoesToTheService(convo);
	}

	private void assertReplyGoesToTheService(FragmentConvo convo)
	{
		// Each call pops one recorded service start. Emptying the queue first means the next
		// intent read is the one the send button caused, not an earlier start by the screens.
		while (shadowOf(app).getNextStartedService() != null) {
			// the screens' own starts of the service
		}
		((EditText) convo.getView().findViewById(R.id.text_editor)).setText("on my way");
		convo.getView().findViewById(R.id.btn_send).performClick();
		Intent send = shadowOf(app).getNextStartedService();
		// The send carries 8 in onStartCmd, the thread's single recipient as the number array, and
		// the typed text.
		assertEquals(8, send.getIntExtra("onStartCmd", 0));
		assertArrayEquals(new String[] {"5550100"}, send.getStringArrayExtra("number"));
		assertEquals("on my way", send.getStringExtra("message"));
	}

	@Test
	@Config(qualifiers = "large-port")
	public void portraitOpensTheThreadOnItsOwnScreenAndSendsTheReply()
	{
		// The method's large-port qualifiers replace the class's. The inbox click then starts
		// ConvoActivity instead of filling a pane beside the inbox.
		SMSActivityTab tab = Robolectric.buildActivity(SMSActivityTab.class).setup().get();
		FragmentInbox inbox = (FragmentInbox) tab.getSupportFragmentManager().findFragmentById(R.id.inbox);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(inbox.getListView()).performItemClick(0);
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(ConvoActivity.class.getName(), open.getComponent().getClassName());

		ConvoActivity screen = Robolectric.buildActivity(ConvoActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// ConvoActivity.resumed must be true once the activity built from the intent has been set
		// up and the looper idled.
		assertTrue(ConvoActivity.resumed);
		// Here the conversation fragment sits directly in the activity's content view.
		FragmentConvo convo = (FragmentConvo) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertEquals(2, convo.getListAdapter().getCount());
		assertReplyGoesToTheService(convo);
	}

	@Test
	public void smileysArePickedAndShownAsPictures()
	{
		// A third message at time 3000 lands at list position 2, after the two setup messages.
		MessageDatabase.getInstance().insertMessage(threadId, "5550100", "see you :-)", 3000, 2, 0);
		FragmentConvo convo = openThread();
		TextView body = (TextView) convo.getListAdapter().getView(2, null, convo.getListView()).findViewById(R.id.text_view);
		// The smiley text in the body is shown as exactly one ImageSpan.
		assertEquals(1, ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class).length);

		convo.getView().findViewById(R.id.btn_smiley).performClick();
		// The smiley button opens a popup window whose content is the grid of smileys.
		GridView smileys = (GridView) shadowOf(app).getLatestPopupWindow().getContentView();
		shadowOf(smileys).performItemClick(0);
		String first = app.getResources().getStringArray(R.array.default_smiley_texts)[0];
		// Item 0 of the grid puts the first of default_smiley_texts into the editor, which was
		// empty before.
		assertEquals(first, ((EditText) convo.getView().findViewById(R.id.text_editor)).getText().toString());
	}

	@Test
	public void conversationKeepsItsMessagesWhenBrieflyCovered()
	{
		ActivityController<SMSActivityTab> screen = Robolectric.buildActivity(SMSActivityTab.class).setup();
		FragmentConvo convo = openThread(screen);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, convo.getListAdapter().getCount());
		// a dialog or a chooser over the screen pauses it without stopping it
		screen.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Still two rows after the pause and resume and the work they queued.
		assertEquals(2, convo.getListAdapter().getCount());
	}

	@Test
	public void enterSendsOnceTurnedOnInTheSettings()
	{
		FragmentConvo convo = openThread();
		SMSActivityTab tab = (SMSActivityTab) convo.getActivity();
		shadowOf(tab).clickMenuItem(R.id.options_settings);
		Intent settings = shadowOf(tab).getNextStartedActivity();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.PREFS_ENTERSEND), true).commit();
		// Delivering the Settings result, even as RESULT_CANCELED, is what makes the tab apply the
		// send-on-enter setting stored above.
		shadowOf(tab).receiveResult(settings, Activity.RESULT_CANCELED, null);
		while (shadowOf(app).getNextStartedService() != null) {
			// the screen's own start of the service
		}

		EditText editor = (EditText) convo.getView().findViewById(R.id.text_editor);
		editor.setText("sent with enter");
		// The IME send action plays the part of the enter key, and with the setting on it starts
		// the same send intent as the button.
		editor.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Intent send = shadowOf(app).getNextStartedService();
		assertEquals(8, send.getIntExtra("onStartCmd", 0));
		assertEquals("sent with enter", send.getStringExtra("message"));
	}

	@Test
	public void newMessagePopupTakesAQuickReply()
	{
		// a locked tablet, which the popup unlocks while it shows
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.PREFS_POPUPUNLOCK), true).commit();
		// Restricted input mode makes the keyguard report a locked screen.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		// Showing the SMS notification starts Popup with the message, recorded as the next started
		// activity.
		NotifHelper.showSmsNotification(app, "5550100", null, 7, threadId, 3000, "are you there?", true);
		Intent shown = shadowOf(app).getNextStartedActivity();
		ActivityController<Popup> shownPopup = Robolectric.buildActivity(Popup.class, shown).setup();
		Popup popup = shownPopup.get();
		assertEquals("are you there?", ((TextView) popup.findViewById(R.id.popup_message)).getText().toString());
		KeyguardManager.KeyguardLock lock = popup.keyguardLock;
		// While the popup is up, the keyguard lock it holds is disabled.
		assertTrue(!shadowOf(lock).isEnabled());

		((EditText) popup.findViewById(R.id.popup_edittxt)).setText("yes");
		popup.findViewById(R.id.popup_btn_send).performClick();
		Intent send = shadowOf(app).getNextStartedService();
		assertEquals(8, send.getIntExtra("onStartCmd", 0));
		assertEquals("yes", send.getStringExtra("message"));
		// The quick reply carries the notification's thread id, so it joins this thread; sending
		// also finishes the popup.
		assertEquals(threadId, send.getLongExtra("threadId", -1));
		assertTrue(popup.isFinishing());
		// once gone, the lock screen is back
		shownPopup.pause().stop().destroy();
		// Destroying the popup re-enables the lock it had disabled.
		assertTrue(shadowOf(lock).isEnabled());
	}

	@Test
	public void messageSharedToANumberIsComposedAndSent()
	{
		// another app's "send to", through the manifest's share filter
		Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5550123"));
		// ShareActivity turns the smsto number into an intent for SMSActivityTab, which starts
		// ComposeActivity. Each step is built from the intent the previous screen started.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, sendTo).setup().get();
		SMSActivityTab tab = Robolectric.buildActivity(SMSActivityTab.class, shadowOf(share).getNextStartedActivity()).setup().get();
		Intent compose = shadowOf(tab).getNextStartedActivity();
		ComposeActivity activity = Robolectric.buildActivity(ComposeActivity.class, compose).setup().get();
		((EditText) activity.findViewById(R.id.text_editor)).setText("new message");
		while (shadowOf(app).getNextStartedService() != null) {
			// the tablet screen's own start of the service
		}
		activity.findViewById(R.id.btn_send).performClick();

		Intent send = shadowOf(app).getNextStartedService();
		assertEquals(8, send.getIntExtra("onStartCmd", 0));
		assertArrayEquals(new String[] {"5550123"}, send.getStringArrayExtra("number"));
		// Compose returns RESULT_OK with the recipients as a string list under the
		// package-prefixed number key, and ArrayList.toString gives the bracketed form.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("[5550123]", shadowOf(activity).getResultIntent()
				.getStringArrayListExtra(app.getPackageName() + ".number").toString());
	}

	@Test
	public void pictureSharedFromAnotherAppArrivesAttachedAndIsRemoved() throws Exception
	{
		File picture = new File(app.getCacheDir(), "shared.png");
		Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		Intent shared = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
		// Shows that the manifest's share filter routes an image/png ACTION_SEND to ShareActivity.
		assertEquals(ShareActivity.class.getName(),
				app.getPackageManager().resolveActivity(shared, 0).activityInfo.name);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shared).setup().get();
		SMSActivityTab tab = Robolectric.buildActivity(SMSActivityTab.class, shadowOf(share).getNextStartedActivity()).setup().get();
		ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		AttachmentEditor attached = (AttachmentEditor) compose.findViewById(R.id.attachment_editor);
		// The attachment appears only after work the test cannot step, so await polls
		// hasAttachment before the view is checked.
		await("the picture", attached::hasAttachment);
		assertTrue(attached.isShown());

		compose.findViewById(R.id.compose_attach).performClick();
		AlertDialog attach = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove attachment", attach.getListView().getAdapter().getItem(2).toString());
		// With an attachment present, item 2 of the attach dialog is Remove attachment, and
		// clicking it clears the attachment.
		shadowOf(attach).clickOnItem(2);
		assertFalse(attached.hasAttachment());
	}

	@Test
	public void composeSendsAPictureToASuggestedContactPastAnInvalidAddress() throws Exception
	{
		// Adds a contact, Alice with 5550177, to the contacts authority that the recipient
		// suggestions query.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts").addPhone(7, "Alice", "5550177");
		SMSActivityTab tab = Robolectric.buildActivity(SMSActivityTab.class).setup().get();
		shadowOf(tab).clickMenuItem(R.id.options_compose);
		ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		RecipientsEditor to = (RecipientsEditor) compose.findViewById(R.id.recipients_editor);
		// "Ali" suggests the typed text as a keypad number (254), then Alice; picking her puts her in
		// the field, and a second, mistyped address follows
		RecipientAdapter suggestions = (RecipientAdapter) to.getAdapter();
		Cursor alice = suggestions.runQueryOnBackgroundThread("Ali");
		// Ali gives two rows, and row 1 is Alice. convertToString makes her recipient text, and
		// the mistyped al!ce after a comma is the entry the send later names in its warning.
		assertEquals(2, alice.getCount());
		alice.moveToPosition(1);
		to.setText(TextUtils.concat(suggestions.convertToString(alice), ", al!ce"));
		alice.close();
		((EditText) compose.findViewById(R.id.text_editor)).setText("hi both");
		// and a picture: the attach list's "Choose a picture" opens the gallery, whose answer shows
		compose.findViewById(R.id.compose_attach).performClick();
		AlertDialog attach = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose a picture", attach.getListView().getAdapter().getItem(0).toString());
		shadowOf(attach).clickOnItem(0);
		// The attach item starts a chooser for a result, and the gallery intent it wraps is in
		// EXTRA_INTENT.
		Intent gallery = shadowOf(compose).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", gallery.getType());
		File picture = new File(app.getCacheDir(), "picked.png");
		Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		// The picked file comes back to the compose fragment in the content view under request
		// code 100, as the gallery's answer would.
		compose.getSupportFragmentManager().findFragmentById(android.R.id.content)
				.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		AttachmentEditor attached = (AttachmentEditor) compose.findViewById(R.id.attachment_editor);
		await("the picture", attached::hasAttachment);
		assertTrue(attached.isShown());
		while (shadowOf(app).getNextStartedService() != null) {
			// the tablet screen's own start of the service
		}
		compose.findViewById(R.id.btn_send).performClick();

		// Sending first shows a warning whose title names al!ce. Its positive button goes on with
		// the send.
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(warning).getTitle().toString().contains("al!ce"));
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// a picture (and two recipients) make an MMS
		Intent send = shadowOf(app).getNextStartedService();
		// The picture makes the send start with 21 in onStartCmd, not 8, and the message extra is
		// the row id in MessageDatabase.
		assertEquals(21, send.getIntExtra("onStartCmd", 0));
		Cursor mms = MessageDatabase.getInstance().getMessage(send.getLongExtra("message", -1));
		assertEquals("hi both", mms.getString(mms.getColumnIndex("text")));
		assertTrue(mms.getString(mms.getColumnIndex("number")).contains("5550177"));
		// The img column names an app-private file of four bytes, the size of the picked file, so
		// the picture was stored with the message.
		assertEquals(4, app.openFileInput(mms.getString(mms.getColumnIndex("img"))).available());
		mms.close();
	}

	@Test
	public void stickyNotesStopAtTheUnpaidLimitAndOfferTheSubscription()
	{
		SMSActivityTab tab = (SMSActivityTab) openThread().getActivity();
		Bundle note = new Bundle();
		note.putLong("threadId", threadId);
		note.putString("description", "buy milk");
		// as the conversation's "sticky note" item adds one, eleven times
		for (int i = 0; i < 11; i++) {
			StickyNotesPanel.handleAction(tab, StickyNotesAction.ADD, note);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Cursor notes = app.getContentResolver().query(StickyNotesContentProvider.CONTENT_URI, null, null, null, null);
		// Eleven adds leave ten stored notes, and the StickyNotesBuy fragment is shown for the add
		// past the limit.
		assertEquals(10, notes.getCount());
		assertTrue(tab.getFragmentManager().findFragmentByTag("StickyNotesBuy") != null);
	}

	@Test
	public void stickyNotesDrawerOpensOverTheConversationAndClosesOffIt()
	{
		FragmentConvo convo = openThread();
		View drawer = convo.getView().findViewById(R.id.drawer_layout);
		// A second of looper time lets the conversation settle with the drawer still hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(drawer.isShown());
		// The list button opens the drawer, and another second lets it show.
		convo.getView().findViewById(R.id.btn_list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drawer.isShown());

		// as switching the thread closes it
		StickyNotesPanel.handleAction(convo.getActivity(), StickyNotesAction.CLOSE, null);
		// the drawer slides shut as the screen draws
		for (int frame = 0; frame < 60; frame++) {
			// Sixty passes of 16 ms advance about 960 ms of looper time, drawing the view each
			// pass so the slide can progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			convo.getView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		}
		assertFalse(drawer.isShown());
		assertTrue(convo.getListView().isShown());
		assertTrue(convo.getView().findViewById(R.id.btn_list).isShown());
	}

	@Test
	public void stickyNotesAreCountedSharedAndRemoved() throws Exception
	{
		SMSActivityTab tab = (SMSActivityTab) openThread().getActivity();
		// Two notes for the thread, added through the same action the conversation uses.
		for (String text : new String[] {"buy milk", "call back"}) {
			Bundle note = new Bundle();
			note.putLong("threadId", threadId);
			note.putString("description", text);
			StickyNotesPanel.handleAction(tab, StickyNotesAction.ADD, note);
		}
		ListView notes = (ListView) tab.findViewById(R.id.todo_right_drawer);
		// the notes' loader reads in the background
		await("two notes", () -> notes.getCount() == 2);
		// The badge counts the thread's notes.
		assertEquals("2", ((TextView) tab.findViewById(R.id.listBadgeCount)).getText().toString());

		// With both rows checked, share starts a chooser whose wrapped intent carries the
		// descriptions joined by space, comma, space.
		notes.setItemChecked(0, true);
		notes.setItemChecked(1, true);
		tab.findViewById(R.id.sticky_note_share).performClick();
		Intent chooser = shadowOf(tab).getNextStartedActivity();
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared.contains("buy milk , call back"));

		// Remove deletes the checked notes, and the badge drops to 0 once the list reloads.
		tab.findViewById(R.id.sticky_note_remove).performClick();
		await("no notes", () -> notes.getCount() == 0);
		assertEquals("0", ((TextView) tab.findViewById(R.id.listBadgeCount)).getText().toString());
	}

	@Test
	public void pickedPictureIsSentAsMms() throws Exception
	{
		FragmentConvo convo = openThread();
		File picture = new File(app.getCacheDir(), "picked.png");
		Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});

		// the gallery's answer to the attach dialog's "picture"
		convo.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		AttachmentEditor editor = (AttachmentEditor) convo.getView().findViewById(R.id.attachment_editor);
		await("the picture", editor::hasAttachment);
		assertTrue(editor.isShown());
		while (shadowOf(app).getNextStartedService() != null) {
			// the screen's own start of the service
		}
		convo.getView().findViewById(R.id.btn_send).performClick();

		Intent send = shadowOf(app).getNextStartedService();
		assertEquals(21, send.getIntExtra("onStartCmd", 0));
		Cursor mms = MessageDatabase.getInstance().getMessage(send.getLongExtra("message", -1));
		// Request code 100 with RESULT_OK attaches the file, and the stored part's type is
		// image/jpeg whatever bytes the file holds.
		assertEquals("image/jpeg", mms.getString(mms.getColumnIndex("ct")));
		assertEquals(4, app.openFileInput(mms.getString(mms.getColumnIndex("img"))).available());
	}

	@Test
	public void statusMenuConnectReachesTheService()
	{
		// a phone set up over Wi-Fi, while this tablet's Wi-Fi is off
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("defaultcon", "2")
				.putString(app.getString(R.string.PREFS_LASTADDRESSWIFI), "phone").commit();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		SMSActivityTab tab = Robolectric.buildActivity(SMSActivityTab.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 is connect, and with Wi-Fi off the service answers with a toast.
		assertEquals(app.getString(R.string.menu_connect), pickStatusMenuItem(tab, 0));
		// the tablet's service takes the connect and asks for Wi-Fi
		assertEquals("Please enable Wifi and connect to a network", ShadowToast.getTextOfLatestToast());

		// "set up" opens the Wi-Fi settings; "switch" makes Bluetooth the link
		assertEquals(app.getString(R.string.menu_setup), pickStatusMenuItem(tab, 1));
		assertEquals(Settings.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		assertEquals(app.getString(R.string.menu_switch_bt), pickStatusMenuItem(tab, 2));
		// The switch item changes defaultcon from 2 to 1.
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("defaultcon", null));

		// with no phone paired on a tablet without Bluetooth, connect opens the Bluetooth setup
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// With Bluetooth unsupported, connect opens BluetoothActivity instead of showing a toast.
		assertEquals(app.getString(R.string.menu_connect), pickStatusMenuItem(tab, 0));
		assertEquals(BluetoothActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	/** Picks an item of the connection status menu, and gives its title. */
	private static String pickStatusMenuItem(SMSActivityTab tab, int id)
	{
		// Finds the item by the id passed in and calls the popup's click listener directly. It
		// then idles, so work the pick posted has run before the title is returned.
		tab.findViewById(R.id.menu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem item = menu.getMenu().findItem(id);
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
		shadowOf(Looper.getMainLooper()).idle();
		return item.getTitle().toString();
	}

	/** Picks an item of a thread's long-press menu and confirms it. */
	private static void confirmInboxMenu(FragmentInbox inbox, int item, final long thread)
	{
		// The fragment reads the chosen thread from the item's menu info. This subclass supplies
		// an AdapterContextMenuInfo with position 0 and the thread as its id.
		inbox.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, thread);
			}
		});
		// The positive button of the confirm dialog carries the action out, and idling lets the
		// inbox reload.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void inboxThreadIsDeletedAfterConfirming()
	{
		long other = Conversation.lookup(app, RecipientList.fromNumbers(new String[] {"5550155"}), true).getThreadId();
		MessageDatabase.getInstance().insertMessage(other, "5550155", "second", 1500, 1, 0);
		SMSActivityTab tab = Robolectric.buildActivity(SMSActivityTab.class).setup().get();
		FragmentInbox inbox = (FragmentInbox) tab.getSupportFragmentManager().findFragmentById(R.id.inbox);
		shadowOf(Looper.getMainLooper()).idle();
		// the thread's long-press menu, "delete", then "delete all"
		confirmInboxMenu(inbox, R.id.menu_inbox_delete, threadId);
		// Deleting the setup thread leaves the second thread.
		assertEquals(1, inbox.getListAdapter().getCount());
		// Delete all, picked on the remaining thread, empties the inbox.
		confirmInboxMenu(inbox, R.id.menu_inbox_delete_all, other);
		assertEquals(0, inbox.getListAdapter().getCount());
	}

	@Test
	public void messageWithSeveralLinksOffersAChoice()
	{
		MessageDatabase.getInstance().insertMessage(threadId, "5550100", "see http://a.example and http://b.example", 3000, 1, 0);
		FragmentConvo convo = openThread();
		ListView messages = convo.getListView();
		// Giving the list a size lays out its rows before the click on position 2, the third
		// message.
		messages.measure(0, 0);
		messages.layout(0, 0, 800, 1200);
		shadowOf(messages).performItemClick(2);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The two links in the body give a chooser with two entries.
		assertEquals(2, chooser.getListView().getAdapter().getCount());
	}

	@Test
	public void failedMessageIsResentAndTheContactCalled()
	{
		long failed = MessageDatabase.getInstance().insertMessage(threadId, "5550100", "did not go", 3000, 4, 3);
		// Avatars off changes the row, and the failed mark must show there as well.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("avatar", false).commit();
		FragmentConvo convo = openThread();
		// the failed mark shows, with avatars off as well
		View row = convo.getListAdapter().getView(2, null, convo.getListView());
		ImageView mark = (ImageView) row.findViewById(R.id.delivered_indicator);
		assertEquals(View.VISIBLE, mark.getVisibility());
		// The mark's drawable is the failed-SMS icon.
		assertEquals(R.drawable.ic_list_alert_sms_failed_, shadowOf(mark.getDrawable()).getCreatedFromResId());
		while (shadowOf(app).getNextStartedService() != null) {
			// the screen's own start of the service
		}
		convo.onContextItemSelected(new RoboMenuItem(R.id.menu_sms_resend) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Position 2 and the failed message's row id tell the fragment which message to
				// resend.
				return new AdapterView.AdapterContextMenuInfo(null, 2, failed);
			}
		});
		Intent resend = shadowOf(app).getNextStartedService();
		assertEquals(8, resend.getIntExtra("onStartCmd", 0));
		// The resend starts a send with 8 in onStartCmd and the stored body.
		assertEquals("did not go", resend.getStringExtra("message"));

		convo.onOptionsItemSelected(new RoboMenuItem(R.id.options_phone));
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(DialActivity.class.getName(), dial.getComponent().getClassName());
		// The phone option dials the thread's number through DialActivity with a tel URI.
		assertEquals("tel:5550100", dial.getDataString());
	}

	@Test
	public void syncShowsItsProgress()
	{
		SMSActivityTab tab = Robolectric.buildActivity(SMSActivityTab.class).setup().get();
		// the service reports the link, then a sync of five threads, two of them done
		tab.messageHandler.obtainMessage(1, 3, 0).sendToTarget();
		tab.messageHandler.obtainMessage(30, 0, 5).sendToTarget();
		tab.messageHandler.obtainMessage(32, 2, 5).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		// The handler's messages run on idle, after which the latest dialog is the progress
		// dialog. Its maximum is the 5 from arg2 and its progress the 2 from arg1.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(5, progress.getMax());
		assertEquals(2, progress.getProgress());
	}

	@Test
	public void themeChosenFromTheMenuIsApplied()
	{
		// an installed theme pack
		PackageInfo pack = new PackageInfo();
		pack.packageName = "com.tabtalk.theme.ocean";
		pack.applicationInfo = new ApplicationInfo();
		pack.applicationInfo.packageName = pack.packageName;
		// An installed package with this name is enough for the themes dialog to list it after the
		// three built-in looks.
		shadowOf(app.getPackageManager()).installPackage(pack);
		SMSActivityTab tab = Robolectric.buildActivity(SMSActivityTab.class).setup().get();
		shadowOf(tab).clickMenuItem(R.id.options_themes);
		ListView looks = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Default, Dark, Light and the pack
		assertEquals(4, looks.getAdapter().getCount());

		shadowOf(looks).performItemClick(1);
		assertEquals(1, ThemeManager.getThemeId(tab));
		// Item 1, a built-in look, sets theme id 1 and leaves ThemeManager.active false.
		assertTrue(!ThemeManager.active);

		// the pack's resources: the app's own dark look under the pack's names
		final Resources own = app.getResources();
		// Maps the pack's name to these resources. getIdentifier gives 1 for baseTheme, whose
		// string is Light, and maps TabletTalkTheme to the app's BaseThemeLight. Every other name
		// is looked up in the app's own package.
		ShadowPackageManager.resources.put(pack.packageName, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
			public int getIdentifier(String name, String type, String pkg) {
				return name.equals("baseTheme") ? 1 : super.getIdentifier(name.equals("TabletTalkTheme") ? "BaseThemeLight" : name, type, app.getPackageName());
			}
			public String getString(int id) {
				return id == 1 ? "Light" : super.getString(id);
			}
		});
		// A fresh screen builds the themes dialog again with the pack's resources in place.
		tab = Robolectric.buildActivity(SMSActivityTab.class).setup().get();
		shadowOf(tab).clickMenuItem(R.id.options_themes);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(3);
		assertTrue(ThemeManager.active);
		// Item 3, the pack, makes ThemeManager active with LIGHT_ID, matching the Light behind the
		// pack's baseTheme.
		assertEquals(ThemeMode.LIGHT_ID, ThemeManager.getThemeId(tab));
		// the screens draw with the pack
		assertEquals(2, openThread().getListAdapter().getCount());
	}

	@Test
	public void inboxMarksAllReadAndAGroupListsItsRecipients()
	{
		long group = Conversation.lookup(app, RecipientList.fromNumbers(new String[] {"5550100", "5550199"}), true).getThreadId();
		// A message in a group thread of two numbers, giving mark-all-read a second thread.
		MessageDatabase.getInstance().insertMessage(group, null, "5550199", "hi all", 4000, 1, 0, true, null);
		FragmentConvo convo = openThread();
		FragmentInbox inbox = (FragmentInbox) convo.getFragmentManager().findFragmentById(R.id.inbox);
		inbox.onContextItemSelected(new RoboMenuItem(R.id.options_mark_read));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the confirm, no thread has a positive new count.
		assertEquals(0, MessageDatabase.queryThreads(new String[] {"_id"}, "new>0").getCount());

		// loadThread switches the open conversation to the group, whose view-group option lists
		// both members in RecipientListActivity.
		convo.loadThread(group);
		convo.onOptionsItemSelected(new RoboMenuItem(R.id.options_view_group));
		RecipientListActivity people = Robolectric.buildActivity(RecipientListActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(2, ((ListView) people.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void inboxRowShowsTheContactAndItsUnreadCount()
	{
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts").addPhone(7, "Alice", "5550100");
		MessageDatabase.getInstance().insertMessage(threadId, null, "5550100", "are you up?", 3000, 1, 0, true, null);
		SMSActivityTab tab = Robolectric.buildActivity(SMSActivityTab.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		FragmentInbox inbox = (FragmentInbox) tab.getSupportFragmentManager().findFragmentById(R.id.inbox);
		// the thread was there before the contact: the inbox's "reload contacts" names it
		assertEquals("5550100", ((TextView) rowOf(inbox).findViewById(R.id.inbox_item_name)).getText().toString());
		// The reload-contacts item matches the stored number to Alice.
		inbox.onContextItemSelected(new RoboMenuItem(R.id.menu_inbox_contacts));
		shadowOf(Looper.getMainLooper()).idle();
		View row = rowOf(inbox);
		assertEquals("Alice", ((TextView) row.findViewById(R.id.inbox_item_name)).getText().toString());
		assertEquals("are you up?", ((TextView) row.findViewById(R.id.inbox_item_text)).getText().toString());
		// The counter shows 1 alongside the message added above.
		assertEquals("1", ((TextView) row.findViewById(R.id.inbox_item_counter)).getText().toString());
	}

	@Test
	public void privateInboxHidesTheLastMessage()
	{
		FragmentInbox inbox = (FragmentInbox) openThread().getFragmentManager().findFragmentById(R.id.inbox);
		TextView snippet = (TextView) rowOf(inbox).findViewById(R.id.inbox_item_text);
		// Without the private setting, the snippet is the later setup message.
		assertEquals("hi back", snippet.getText().toString());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.PREFS_PRIVINBOX), true).commit();
		// startAs and a new screen pick up the private-inbox setting, after which the snippet is
		// empty.
		startAs("1");
		inbox = (FragmentInbox) openThread().getFragmentManager().findFragmentById(R.id.inbox);
		snippet = (TextView) rowOf(inbox).findViewById(R.id.inbox_item_text);
		assertEquals("", snippet.getText().toString());
	}

	private static View rowOf(FragmentInbox inbox)
	{
		// Laying the list out at 800 by 600 creates its row views; without this, getChildAt(0)
		// finds no row.
		ListView threads = inbox.getListView();
		threads.measure(0, 0);
		threads.layout(0, 0, 800, 600);
		return threads.getChildAt(0);
	}
}
