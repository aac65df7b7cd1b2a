/*
 * Tests the call-log screens RecentCallLog, Misscalled_List and CalllogDetailActivity under
 * Robolectric. Each test seeds call-log rows and contacts through PhoneHost, then opens a screen
 * with open(). open() waits until the support loader has delivered and lays the ListView out, so
 * the rows exist as child views. Tests click views inside those rows and check the list contents,
 * started intents, shared preferences and toasts. Any action that reloads the list must be
 * followed by settle() before rows are read again.
 */
package com.solsanex.os10dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecentsTest {
	/**
	 * NOW is taken once when the class loads, so every row in a run is dated against the same
	 * instant. DAY is 24 × 60 × 60 × 1000 = 86400000 ms.
	 */
	static final long NOW = System.currentTimeMillis(), DAY = 86400000L;

	@Before
	public void setUp() throws Exception {
		PhoneHost.install();
	}

	/** Starts the screen, lets the call-log loader deliver and lays the list out. */
	static <T extends FragmentActivity> T open(Class<T> screen) throws Exception {
		// setup() takes the activity through create, start, resume and visible.
		T activity = Robolectric.buildActivity(screen).setup().get();
		settle(activity);
		return activity;
	}

	static void settle(FragmentActivity activity) throws Exception {
		// The list's cursor comes from the loaders of the fragment held in R.id.contact_list.
		android.support.v4.app.LoaderManager loaders = activity.getSupportFragmentManager()
				.findFragmentById(R.id.contact_list).getLoaderManager();
		// Runs at least once, so pending messages are flushed even when no loader is running. Each
		// pass gives loader threads a moment and advances the main looper's clock by 700 ms, which
		// also runs delayed posts.
		do {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		} while (loaders.hasRunningLoaders());
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// A ListView creates row views only on layout. 320×1000 px leaves room for the few rows
		// any test seeds.
		list.measure(0, 0);
		list.layout(0, 0, 320, 1000);
	}

	static View row(Activity activity, int position) {
		// Child index equals list position only while the list is scrolled to the top, which it is
		// after settle.
		return ((ListView) activity.findViewById(android.R.id.list)).getChildAt(position);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int rows(Activity activity) {
		return ((ListView) activity.findViewById(android.R.id.list)).getChildCount();
	}

	static int calls() {
		// Counts every row in the log, whatever its type.
		return RuntimeEnvironment.getApplication().getContentResolver().query(Calls.CONTENT_URI, null, null, null, null).getCount();
	}

	static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void recentsListsAllCallsNewestFirst() throws Exception {
		// Rows sort newest first: Bob (NOW), then Ann (NOW - 1 s), then 5550303 (five days back).
		// Ann's dashed contact number matches 5550101, and Bob's name comes from the cached name.
		PhoneHost.addContact("Ann", "555-0101");
		PhoneHost.addCall("5550101", null, Calls.INCOMING_TYPE, NOW - 1000, 125);
		PhoneHost.addCall("5550202", "Bob", Calls.MISSED_TYPE, NOW, 0);
		PhoneHost.addCall("5550303", null, Calls.OUTGOING_TYPE, NOW - 5 * DAY, 3725);
		RecentCallLog recents = open(RecentCallLog.class);

		assertEquals(3, rows(recents));
		View missed = row(recents, 0), looked = row(recents, 1), old = row(recents, 2);
		// A call from today shows its time (hh:mm a), while an older one shows its date
		// (dd-MMM-yyyy).
		assertEquals("Bob 5550202 " + new SimpleDateFormat("hh:mm a").format(new Date(NOW)),
				text(missed, R.id.name) + " " + text(missed, R.id.number) + " " + text(missed, R.id.date));
		assertEquals(Color.RED, ((TextView) missed.findViewById(R.id.name)).getCurrentTextColor());
		assertEquals("Ann", text(looked, R.id.name));
		assertEquals(Color.BLACK, ((TextView) looked.findViewById(R.id.number)).getCurrentTextColor());
		assertEquals("Unknown " + new SimpleDateFormat("dd-MMM-yyyy").format(new Date(NOW - 5 * DAY)),
				text(old, R.id.name) + " " + text(old, R.id.date));
		// Icons in row order for missed, incoming and outgoing calls.
		int[] icons = { R.drawable.callendicon, R.drawable.callincomingicon, R.drawable.callicon };
		for (int i = 0; i < 3; i++) {
			assertEquals(icons[i], shadowOf(((ImageView) row(recents, i).findViewById(R.id.calltype)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void missedShowsOnlyMissedCallsAndTheButtonsSwitchLists() throws Exception {
		PhoneHost.addCall("5550101", null, Calls.INCOMING_TYPE, NOW - 60000, 125);
		PhoneHost.addCall("5550202", null, Calls.MISSED_TYPE, NOW - 5 * DAY, 0);
		Misscalled_List missed = open(Misscalled_List.class);

		// Only the missed row is listed, even though it is five days older than the incoming one.
		assertEquals(1, rows(missed));
		assertEquals("5550202", text(row(missed, 0), R.id.number));
		row(missed, 0).findViewById(R.id.about).performClick();
		assertEquals("Missed", started(missed).getStringExtra("calltype"));
		// Each list button starts the other screen and finishes the current one.
		missed.findViewById(R.id.allapps).performClick();
		assertEquals(RecentCallLog.class.getName(), started(missed).getComponent().getClassName());
		assertTrue(missed.isFinishing());

		RecentCallLog recents = open(RecentCallLog.class);
		assertEquals(2, rows(recents));
		recents.findViewById(R.id.setting).performClick();
		assertEquals(Misscalled_List.class.getName(), started(recents).getComponent().getClassName());
		assertTrue(recents.isFinishing());
	}

	@Test
	public void recentsMarksOnlyItsOwnTab() throws Exception {
		RecentCallLog recents = open(RecentCallLog.class);
		assertTrue(recents.findViewById(R.id.recents).isSelected());
		// Every other tab stays unselected.
		for (int tab : new int[] { R.id.favorites, R.id.contacts, R.id.keypad, R.id.voice_mail }) {
			assertFalse(recents.findViewById(tab).isSelected());
		}
	}

	@Test
	public void missedOpensEmptyWithoutCallLogAccess() throws Exception {
		PhoneHost.addCall("5550202", null, Calls.MISSED_TYPE, NOW, 0);
		// Permission is denied after seeding, so the screen shows no rows rather than the missed
		// call.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALL_LOG);
		assertEquals(0, rows(open(Misscalled_List.class)));
	}

	@Test
	public void tappingARowCallsItsNumberAndAnEmptyNumberToasts() throws Exception {
		PhoneHost.addCall("", null, Calls.MISSED_TYPE, NOW - 60000, 0);
		// The empty number is older, so it sits at row 1 and "555 0101" at row 0.
		PhoneHost.addCall("555 0101", null, Calls.INCOMING_TYPE, NOW - 30000, 125);
		RecentCallLog recents = open(RecentCallLog.class);

		row(recents, 0).findViewById(R.id.test).performClick();
		Intent call = started(recents);
		// The space is encoded as %20 in the tel URI, but the last dialed number is saved as
		// typed.
		assertEquals(Intent.ACTION_CALL + " tel:555%200101 0", call.getAction() + " " + call.getData() + " " + call.getIntExtra("simSlot", -1));
		assertEquals("555 0101", recents.getSharedPreferences("settings", 0).getString("lastdialednumber", null));
		row(recents, 1).findViewById(R.id.test).performClick();
		assertEquals("Number is not available !", ShadowToast.getTextOfLatestToast());
		assertNull(started(recents));
	}

	@Test
	public void theSimSettingsPickTheSlot() throws Exception {
		PhoneHost.addCall("5550101", null, Calls.INCOMING_TYPE, NOW, 125);
		RecentCallLog recents = open(RecentCallLog.class);
		SharedPreferences settings = recents.getSharedPreferences("settings", 0);
		// Dual SIM without a SIM 1 choice calls on slot 1 via com.android.phone.extra.slot. A SIM
		// 1 choice uses simSlot 0 instead. Always-ask starts nothing until item 1 of the dialog is
		// picked, which gives simSlot 1.
		settings.edit().putBoolean("offondualsimservice", true).commit();

		row(recents, 0).findViewById(R.id.test).performClick();
		assertEquals(1, started(recents).getIntExtra("com.android.phone.extra.slot", -1));
		settings.edit().putBoolean("offonsim1", true).commit();
		row(recents, 0).findViewById(R.id.test).performClick();
		assertEquals(0, started(recents).getIntExtra("simSlot", -1));
		settings.edit().putBoolean("offonalwaysask", true).commit();
		row(recents, 0).findViewById(R.id.test).performClick();
		assertNull(started(recents));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, started(recents).getIntExtra("simSlot", -1));
	}

	/** In both lists: Edit, two deletes tapped in a row (each removes its own call), Clear, Done. */
	@Test
	public void editDeletesTheTappedCallsClearEmptiesTheLogAndDoneReturns() throws Exception {
		// The second pass starts from an empty log, because the first pass ends with Clear. Each
		// pass seeds 5550101–5550103 as missed calls 1–3 s old and one incoming call, so recents
		// shows 4 rows and the missed list 3.
		for (Class<? extends FragmentActivity> screen : new Class[] { RecentCallLog.class, Misscalled_List.class }) {
			for (int i = 1; i <= 3; i++) {
				PhoneHost.addCall("555010" + i, null, Calls.MISSED_TYPE, NOW - i * 1000, 0);
			}
			PhoneHost.addCall("5550909", null, Calls.INCOMING_TYPE, NOW - 5 * DAY, 10);
			FragmentActivity list = open(screen);
			int shown = rows(list);

			list.findViewById(R.id.button_edit_done).performClick();
			// Lays the rows out again so they show edit mode.
			settle(list);
			assertEquals("Done", text(list.getWindow().getDecorView(), R.id.btn_edit));
			assertEquals(View.GONE, row(list, 0).findViewById(R.id.about_layout).getVisibility());
			row(list, 0).findViewById(R.id.delete_layout).performClick();
			// No settle comes between the taps, so position 2 is still 5550103. Deleting 5550101
			// and 5550103 leaves 5550102 at the top, and the log holds 5550102 plus the incoming
			// 5550909, giving 2.
			row(list, 2).findViewById(R.id.delete_layout).performClick();
			settle(list);
			assertEquals(shown - 2, rows(list));
			assertEquals("5550102", text(row(list, 0), R.id.number));
			assertEquals(2, calls());

			list.findViewById(R.id.calllog_btn_Cancel).performClick();
			// Tapping btnGallary in the Clear dialog empties the whole log. In the missed list
			// this includes the incoming row the list never shows.
			ShadowDialog.getLatestDialog().findViewById(R.id.btnGallary).performClick();
			settle(list);
			assertEquals(0, calls());
			assertEquals(0, rows(list));
			list.findViewById(R.id.button_edit_done).performClick();
			assertEquals("Edit", text(list.getWindow().getDecorView(), R.id.btn_edit));
			// Done returns the label to Edit and hides Clear again.
			assertEquals(View.INVISIBLE, list.findViewById(R.id.calllog_btn_Cancel).getVisibility());
		}
	}

	@Test
	public void infoOpensTheContactForAKnownNumberElseTheCallDetail() throws Exception {
		PhoneHost.addContact("Ann", "555-0101");
		PhoneHost.addCall("5550101", null, Calls.INCOMING_TYPE, NOW - 60000, 125);
		PhoneHost.addCall("5550202", null, Calls.OUTGOING_TYPE, NOW - 5 * DAY, 65);
		RecentCallLog recents = open(RecentCallLog.class);

		row(recents, 0).findViewById(R.id.about).performClick();
		Intent contact = started(recents);
		assertEquals(ContactDetailActivity.class.getName(), contact.getComponent().getClassName());
		// A number that matches a contact opens that contact by its lookup URI.
		assertEquals("content://com.android.contacts/contacts/lookup/0r1", contact.getDataString());
		row(recents, 1).findViewById(R.id.about).performClick();
		Intent detail = started(recents);
		assertEquals(CalllogDetailActivity.class.getName(), detail.getComponent().getClassName());
		// An unknown number opens the call detail with name "Unknown" and the old call's date.
		assertEquals("Unknown 5550202 " + new SimpleDateFormat("dd-MMM-yyyy").format(new Date(NOW - 5 * DAY)),
				detail.getStringExtra("name") + " " + detail.getStringExtra("number") + " " + detail.getStringExtra("conConnectDate"));
	}

	@Test
	public void theDetailShowsTheCallTypeAndDuration() throws Exception {
		PhoneHost.addCall("1", null, Calls.OUTGOING_TYPE, NOW - 1000, 3725);
		PhoneHost.addCall("2", null, Calls.INCOMING_TYPE, NOW - 2000, 125);
		PhoneHost.addCall("3", null, Calls.INCOMING_TYPE, NOW - 3000, 0);
		PhoneHost.addCall("4", null, Calls.MISSED_TYPE, NOW - 4000, 30);
		RecentCallLog recents = open(RecentCallLog.class);
		// Durations: 3725 s is 1 h 2 min 5 s, shown as "01:02:05". 125 s is shown as "02:05". An
		// incoming call of 0 s is labeled "Canceled", and a missed call shows no duration.
		String[] shown = { "Outgoing Call 01:02:05", "Incoming Call 02:05", "Canceled 00:00", "Missed " };
		for (int i = 0; i < 4; i++) {
			row(recents, i).findViewById(R.id.about).performClick();
			Intent detail = started(recents);
			assertEquals(shown[i], detail.getStringExtra("calltype") + " " + detail.getStringExtra("call_dur"));
		}
	}

	/**
	 * A single unknown outgoing call, so its info button leads to the call detail, which is built
	 * from the started intent.
	 */
	static CalllogDetailActivity detail(String number) throws Exception {
		PhoneHost.addCall(number, null, Calls.OUTGOING_TYPE, NOW - 60000, 125);
		RecentCallLog recents = open(RecentCallLog.class);
		row(recents, 0).findViewById(R.id.about).performClick();
		return Robolectric.buildActivity(CalllogDetailActivity.class, started(recents)).setup().get();
	}

	@Test
	public void theCallDetailCallsTextsAndOpensWhatsApp() throws Exception {
		CalllogDetailActivity detail = detail("0555-0404");
		assertEquals("Outgoing Call 02:05 " + new SimpleDateFormat("hh:mm a").format(new Date(NOW - 60000)),
				text(detail.getWindow().getDecorView(), R.id.calltype) + " " + text(detail.getWindow().getDecorView(), R.id.callduration)
				+ " " + text(detail.getWindow().getDecorView(), R.id.calltime));

		detail.findViewById(R.id.call_btn).performClick();
		// Calling and texting use the number exactly as stored.
		assertEquals("tel:0555-0404", started(detail).getDataString());
		detail.findViewById(R.id.sms_btn).performClick();
		Intent sms = started(detail);
		assertEquals(SendSmsActivity.class.getName() + " 0555-0404", sms.getComponent().getClassName() + " " + sms.getStringExtra("number"));
		detail.findViewById(R.id.whatsapp_btn).performClick();
		assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=com.whatsapp", started(detail).getDataString());
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		shadowOf(detail.getPackageManager()).installPackage(whatsApp);
		detail.findViewById(R.id.whatsapp_btn).performClick();
		Intent chat = started(detail);
		// Once installed, the chat opens with the leading zero dropped but the dash kept:
		// "0555-0404" becomes "555-0404".
		assertEquals(Intent.ACTION_SENDTO + " smsto:555-0404 com.whatsapp", chat.getAction() + " " + chat.getDataString() + " " + chat.getPackage());
	}

	@Test
	public void blockAndHideCallerIdAreStoredByTheNumberWithoutSeparators() throws Exception {
		CalllogDetailActivity detail = detail("555-0404");
		TextView block = (TextView) detail.findViewById(R.id.blockContactTextView);
		TextView hide = (TextView) detail.findViewById(R.id.hideContactTextView);
		block.performClick();
		hide.performClick();
		assertEquals("Unblock Contact Unhide Caller ID", block.getText() + " " + hide.getText());
		// Both flags are keyed by "555-0404" with its dash removed ("5550404"): block in
		// "settings", hide in "hidecallerid".
		assertTrue(detail.getSharedPreferences("settings", 0).getBoolean("5550404", false));
		assertTrue(detail.getSharedPreferences("hidecallerid", 0).getBoolean("5550404", false));
		// A second detail screen for the same intent reads back the saved block flag.
		CalllogDetailActivity again = Robolectric.buildActivity(CalllogDetailActivity.class, detail.getIntent()).setup().get();
		assertEquals("Unblock Contact", text(again.getWindow().getDecorView(), R.id.blockContactTextView));
		// Tapping again on the first screen sets both flags back to false.
		block.performClick();
		hide.performClick();
		assertEquals("Block Contact Hide Caller ID", block.getText() + " " + hide.getText());
		assertFalse(detail.getSharedPreferences("settings", 0).getBoolean("5550404", true));
		assertFalse(detail.getSharedPreferences("hidecallerid", 0).getBoolean("5550404", true));
	}

	@Test
	public void anUnknownCallerCanBeMadeAContactOrAddedToOne() throws Exception {
		CalllogDetailActivity detail = detail("5550404");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.edit).getVisibility());
		detail.findViewById(R.id.edit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.createcontact).performClick();
		// The new screen starts only once the main looper runs, so the clock is advanced 10 ms
		// before checking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Intent create = started(detail);
		// "fromcalllog" is read as a string, "true".
		assertEquals(AddContactActivity.class.getName() + " 5550404 true", create.getComponent().getClassName()
				+ " " + create.getStringExtra("number") + " " + create.getStringExtra("fromcalllog"));
		assertTrue(detail.isFinishing());

		detail = Robolectric.buildActivity(CalllogDetailActivity.class, detail.getIntent()).setup().get();
		detail.findViewById(R.id.edit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.addtocontact).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Intent add = started(detail);
		// Adding to an existing contact uses INSERT_OR_EDIT with the number in "phone".
		assertEquals("android.intent.action.INSERT_OR_EDIT 5550404", add.getAction() + " " + add.getStringExtra("phone"));
	}

	@Test
	public void theNotificationAccessPromptShowsUntilTheAppIsAnEnabledListener() throws Exception {
		RecentCallLog recents = open(RecentCallLog.class);
		View prompt = recents.findViewById(R.id.checkaccess);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		prompt.performClick();
		assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, started(recents).getAction());

		Settings.Secure.putString(recents.getContentResolver(), "enabled_notification_listeners",
				recents.getPackageName() + "/" + NotificationService.class.getName());
		recents = open(RecentCallLog.class);
		assertEquals(View.GONE, recents.findViewById(R.id.checkaccess).getVisibility());
	}
}
