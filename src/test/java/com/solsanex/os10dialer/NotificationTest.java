/*
 * Tests the missed-call notification flow through the NotificationService listener under
 * Robolectric. Each simulated call sends a ringing broadcast that carries the number, then posts a
 * titled system notification to the listener, idling the main looper after each step. The tests
 * then check four things: the app's own notification (id 9999), the missed-call counter kept in
 * shared preferences, the intents that CallbackService starts for each button, and how the count
 * resets. setUp resets the static count and builds a fresh service for every test.
 */
package com.solsanex.os10dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private Application app;
	private NotificationService service;

	@Before
	public void setUp() throws Exception {
		app = PhoneHost.install();
		// the count is static, as in a process that lives on: each test starts a fresh phone
		NotificationService.missedCallCount = 0;
		// create() runs the service's onCreate; its shadow later holds the system notifications
		// that the service can see as active.
		service = Robolectric.buildService(NotificationService.class).create().get();
		// Ann is stored as "555-0101" while calls arrive as "5550101", yet the tests expect her
		// name on the notification, so the lookup must match across separators.
		PhoneHost.addContact("Ann", "555-0101");
	}

	/** The phone rings from number, then posts its missed-call notification (id 1) as the system does. */
	private void missedCall(String number, String pkg, String title) {
		// The posted notification below carries only a title and icon, so the caller's number can
		// reach the service only through this broadcast, which must come first.
		Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		app.sendBroadcast(ringing);
		// Runs the queued broadcast receivers before the notification is posted.
		idle();
		Notification phone = new Notification.Builder(app).setContentTitle(title)
				.setSmallIcon(android.R.drawable.stat_notify_missed_call).build();
		StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, 1, null, 1001, 0, 0, phone,
				Process.myUserHandle(), System.currentTimeMillis());
		// Registered as active so the service can find it; missedCallsPostOwnNotification expects
		// no active notifications afterwards, so the service removes the system's one.
		shadowOf(service).addActiveNotification(sbn);
		service.onNotificationPosted(sbn);
		idle();
	}

	private void missedCall(String number) {
		missedCall(number, "com.android.server.telecom", "Missed call");
	}

	private static void idle() {
		// Runs everything queued on the main looper, including work the service posts back to it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification own() {
		// Returns null once the app's notification is cancelled or was never posted, which the
		// tests check with assertNull.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9999);
	}

	private String ownText() {
		// A missing text shows as "null", as missedCallWithoutNumberOrTitle expects for a hidden
		// number.
		return own().extras.getString(Notification.EXTRA_TITLE) + " / " + own().extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	private int counter() {
		// -1 means the counter was never written, which is distinct from 0 after recents cleared
		// it.
		return app.getSharedPreferences("missedcall_counter", 0).getInt("number_missed_call", -1);
	}

	/** Runs an action the notification's button starts, as the service's worker thread does. */
	private Intent runAction(String title) {
		Intent action = null;
		for (Notification.Action a : own().actions) {
			// Titles are compared after trimming. If several match, the last one wins. If none
			// match, action stays null and the component check fails.
			if (a.title.toString().trim().equals(title)) {
				action = shadowOf(a.actionIntent).getSavedIntent();
			}
		}
		assertEquals(new ComponentName(app, CallbackService.class), action.getComponent());
		// Called directly on the test thread, so its effects can be checked as soon as it returns.
		Robolectric.buildService(CallbackService.class, action).create().get().onHandleIntent(action);
		idle();
		// Pops the next queued started activity, or null if nothing was started.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void missedCallsPostOwnNotification() {
		missedCall("5550101");
		// The system's notification is gone and the app's own notification replaces it, with three
		// buttons and a tap that opens the recents list.
		assertEquals(0, service.getActiveNotifications().length);
		assertEquals("Missed call / Ann", ownText());
		assertEquals(3, own().actions.length);
		assertEquals(new ComponentName(app, RecentCallLog.class),
				shadowOf(own().contentIntent).getSavedIntent().getComponent());

		missedCall("5550101");
		// A second call switches to the plural title and puts the count in the text.
		assertEquals("Missed calls / 2 missed calls", ownText());
		assertEquals(2, counter());
	}

	@Test
	public void openingRecentsReadsCallsAndClearsCount() {
		// Lists the service as an enabled notification listener, in the same flattened
		// package/class form that RecentsTest uses.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(app, NotificationService.class).flattenToString());
		// addCall writes NEW 1 and IS_READ 0, so both rows start new and unread.
		PhoneHost.addCall("5550101", null, Calls.MISSED_TYPE, System.currentTimeMillis(), 0);
		PhoneHost.addCall("5550202", null, Calls.INCOMING_TYPE, System.currentTimeMillis(), 30);
		missedCall("5550101");
		ActivityController<VoicemailActivity> settings = Robolectric.buildActivity(VoicemailActivity.class).setup();
		assertEquals(View.VISIBLE, settings.get().missedCallBadge.getVisibility());
		assertEquals("1", settings.get().missedCallBadge.getText().toString());
		// Paused so that the later resume makes the screen read the count again.
		settings.pause();

		Robolectric.buildActivity(RecentCallLog.class).setup();
		idle();
		Cursor calls = app.getContentResolver().query(Calls.CONTENT_URI,
				new String[] { Calls.NEW, Calls.IS_READ }, null, null, Calls._ID);
		calls.moveToFirst();
		// Rows are ordered by _ID, so the missed call comes first: it is marked read and not new,
		// while the incoming row stays untouched.
		assertEquals("0 1", calls.getInt(0) + " " + calls.getInt(1));
		calls.moveToNext();
		assertEquals("1 0", calls.getInt(0) + " " + calls.getInt(1));
		calls.close();
		assertEquals(0, counter());
		assertNull(own());
		settings.resume();
		assertEquals(View.GONE, settings.get().missedCallBadge.getVisibility());

		// With the count back at 0, the next call is counted as one again and gets the singular
		// title.
		missedCall("5550101");
		assertEquals("Missed call / Ann", ownText());
	}

	@Test
	public void actionsCallTextAndChat() {
		missedCall("5550101");
		Intent call = runAction("CALL BACK");
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550101", call.getDataString());
		// With no SIM settings stored, the call goes out on slot 0.
		assertEquals(0, call.getIntExtra("simSlot", -1));
		assertEquals("5550101", app.getSharedPreferences("settings", 0).getString("lastdialednumber", null));
		assertNull(own());

		missedCall("5550101");
		Intent text = runAction("TEXT");
		assertEquals(Intent.ACTION_SENDTO, text.getAction());
		assertEquals("sms:5550101", text.getDataString());
		assertFalse("screen lock given back", ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test")).isEnabled());

		// No new call is posted first: TEXT leaves the notification in place, and runAction needs
		// its buttons.
		Intent store = runAction("WHATSAPP");
		// Without the chat app's package installed, the button opens its store page and shows a
		// toast.
		assertEquals("market://details?id=com.whatsapp", store.getDataString());
		assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
		assertNull(own());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void counterCountsOnlyThePhonesMissedCalls() {
		missedCall("5550101", "com.example.mail", "New mail");
		assertNull(own());
		assertEquals(-1, counter());
		// A notification from another package is not counted, but the service still records its
		// title.
		assertEquals("New mail", service.notificationTitle);

		missedCall("5550999", "com.android.dialer", "Missed call");
		assertEquals(1, counter());
		assertEquals("Missed call / 5550999", ownText());
		// A number with no contact shows as it is, and with no contact photo there is no large
		// icon.
		assertNull(own().getLargeIcon());
	}

	/** A call from a hidden number has no one to call back; an untitled notification is no missed call. */
	@Test
	public void missedCallWithoutNumberOrTitle() {
		missedCall(null);
		assertEquals("Missed call / null", ownText());
		assertNull(own().actions);
		missedCall("5550101", "com.example.mail", null);
		// The counter stays at the 1 from the hidden-number call.
		assertEquals(1, counter());
	}

	@Test
	public void showsContactPhoto() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8×8 PNG is saved as Cy's photo row, so her missed call gets a large icon.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues photo = new ContentValues();
		photo.put(Data.RAW_CONTACT_ID, PhoneHost.addContact("Cy", "5550303"));
		photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		photo.put(Photo.PHOTO, png.toByteArray());
		app.getContentResolver().insert(Data.CONTENT_URI, photo);
		missedCall("5550303");
		assertEquals("Missed call / Cy", ownText());
		assertNotNull(own().getLargeIcon());
	}

	@Test
	public void callBackFollowsSimSettings() {
		// Each CALL BACK cancels the notification, so a new missed call is posted before every
		// runAction.
		missedCall("5550101");
		SharedPreferences.Editor settings = app.getSharedPreferences("settings", 0).edit();
		settings.putBoolean("offondualsimservice", true).putBoolean("offonalwaysask", true).commit();
		Intent ask = runAction("CALL BACK");
		// Dual SIM with always-ask set sends the number to MainActivity instead of calling.
		assertEquals(new ComponentName(app, MainActivity.class), ask.getComponent());
		assertEquals("5550101", ask.getStringExtra("callbackno"));

		missedCall("5550101");
		settings.putBoolean("offonalwaysask", false).putBoolean("offonsim1", true).commit();
		// With a fixed SIM, the slot goes in a different extra: SIM 1 gives 0, otherwise 1.
		assertEquals(0, runAction("CALL BACK").getIntExtra("com.android.phone.extra.slot", -1));

		missedCall("5550101");
		settings.putBoolean("offonsim1", false).commit();
		assertEquals(1, runAction("CALL BACK").getIntExtra("com.android.phone.extra.slot", -1));
	}

	@Test
	public void whatsAppOpensChatWithoutLeadingZero() {
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		shadowOf(app.getPackageManager()).installPackage(whatsApp);
		missedCall("0712345");
		Intent chat = runAction("WHATSAPP");
		// Once the package is installed, the chat opens with the leading zero dropped: "0712345"
		// becomes "712345".
		assertEquals("smsto:712345", chat.getDataString());
		assertEquals("com.whatsapp", chat.getPackage());
	}
}
