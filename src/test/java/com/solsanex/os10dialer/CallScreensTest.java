/*
 * Fires phone broadcasts at the app through the normal broadcast path, then checks which call
 * screen starts, after how long, and what it shows and does. The helpers send the ordered
 * outgoing-call broadcast or the twin phone-state broadcasts and then run the main looper, and
 * startedAfter() checks the timing to the millisecond. The app, its "settings" preferences and
 * resultData, the number the outgoing call continues with, are shared across helpers and tests.
 * Every test starts with one contact stored with a hyphenated number, so lookups from bare digits
 * must still find it.
 */
package com.solsanex.os10dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static android.telephony.TelephonyManager.EXTRA_INCOMING_NUMBER;
import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.LookupManager;

/**
 * The call receiver as the manifest registers it, fed the broadcasts the phone sends (SDK 35 sends
 * each PHONE_STATE twice to an app holding READ_CALL_LOG, in no set order, one copy without the
 * number), and the screens it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
	Application app;
	SharedPreferences settings;
	/**
	 * Set by the last receiver of each ordered outgoing-call broadcast; null means an earlier
	 * receiver cleared the number and so cancelled the call.
	 */
	String resultData;

	@Before
	public void setUp() throws Exception {
		app = PhoneHost.install();
		settings = app.getSharedPreferences("settings", 0);
		PhoneHost.addContact("Ann Lee", "555-0100");
	}

	/** NEW_OUTGOING_CALL as the phone orders it; resultData is the number the call goes on with. */
	void dial(String number) {
		// The number is also the initial result data, so a receiver that leaves it alone passes it
		// unchanged to the final receiver below.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
				null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						resultData = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		// Idling the main looper delivers the ordered broadcast to every receiver and then to the
		// final one.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Both copies of PHONE_STATE, in the order that would trip the receiver: RINGING's blank one last. */
	void phoneState(String state, String number) {
		// The shadow's call state is set to match each broadcast, so code that asks
		// TelephonyManager directly sees the same state and number.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(
				state.equals(EXTRA_STATE_RINGING) ? CALL_STATE_RINGING : state.equals(EXTRA_STATE_OFFHOOK) ? CALL_STATE_OFFHOOK : CALL_STATE_IDLE, number);
		Intent blank = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
		// For RINGING the numbered copy goes first and the blank one second; for other states the
		// order flips, and for IDLE the numbered copy carries a null number.
		app.sendBroadcast(state.equals(EXTRA_STATE_RINGING) ? new Intent(blank).putExtra(EXTRA_INCOMING_NUMBER, number) : blank);
		app.sendBroadcast(state.equals(EXTRA_STATE_RINGING) ? blank : new Intent(blank).putExtra(EXTRA_INCOMING_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity started within ms (and none just before), or null if none. */
	Intent startedAfter(int ms) {
		// Idling one millisecond short of ms and asserting nothing was started, then idling the
		// last millisecond, pins the delay exactly: with 500, there is no start by 499 ms and one
		// by 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - 1));
		assertNull(shadowOf(app).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		return shadowOf(app).getNextStartedActivity();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static int image(Activity screen, int id) {
		// Compares images by the drawable resource they were loaded from.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static boolean timerRunning(Activity screen) {
		// Reads the private mStarted field of the timer view by reflection, so this depends on
		// that field name in the view's class.
		return ReflectionHelpers.getField(screen.findViewById(R.id.timer_txt), "mStarted");
	}

	@Test
	public void outgoingCallOpensOutgoingScreen() {
		dial("5550100");
		// An unchanged number means the receiver let the call go on.
		assertEquals("5550100", resultData);
		phoneState(EXTRA_STATE_OFFHOOK, "5550100");
		// No delay is set, so 500 ms is the default wait before the outgoing screen.
		Intent started = startedAfter(500);
		assertEquals(OutgoingScreen.class.getName(), started.getComponent().getClassName());
		assertEquals("5550100", started.getStringExtra("Number"));
		Activity screen = Robolectric.buildActivity(OutgoingScreen.class, started).setup().get();
		// The name is found although the stored number is hyphenated and the dialled one is not.
		assertEquals("Ann Lee", text(screen, R.id.name_txt));
		assertEquals("5550100", text(screen, R.id.Number_txt));
		assertTrue(timerRunning(screen));
		checkControls(screen);
		assertFalse(screen.isFinishing());
		phoneState(EXTRA_STATE_IDLE, null);
		// Going idle finishes the open call screen.
		assertTrue(screen.isFinishing());
	}

	static Activity outgoingScreen(String number) {
		// The screen is given the number under both extras.
		return Robolectric.buildActivity(OutgoingScreen.class, new Intent().putExtra("Number", number)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, number)).setup().get();
	}

	/** A photo gives a round picture and a display-sized backdrop (its blur is not checked: see README). */
	@Test
	public void outgoingScreenShowsRoundPhotoOrUnknownCaller() {
		// addContact returns the raw contact id that the photo row is attached to.
		long id = PhoneHost.addContact("Bob Ray", "555-0200");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues photo = new ContentValues();
		photo.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		photo.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		photo.put(Photo.PHOTO, png.toByteArray());
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);
		Activity screen = outgoingScreen("5550200");
		Bitmap round = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.cont_img)).getDrawable()).getBitmap();
		// A 300 by 200 photo gives a 200 by 200 round picture, a square the size of its shorter
		// side.
		assertEquals(200, round.getWidth());
		assertEquals(200, round.getHeight());
		Bitmap backdrop = ((BitmapDrawable) screen.findViewById(R.id.maincontainer).getBackground()).getBitmap();
		// The backdrop is scaled to the display width.
		assertEquals(screen.getWindowManager().getDefaultDisplay().getWidth(), backdrop.getWidth());
		screen = outgoingScreen("5559999");
		// An unknown number shows the fallback caption and the default user2 picture.
		assertEquals("Unknown Caller", text(screen, R.id.name_txt));
		assertEquals(R.drawable.user2, image(screen, R.id.cont_img));
	}

	@Test
	public void answeredIncomingCallOpensCallReceivedScreen() {
		phoneState(EXTRA_STATE_RINGING, "5550100");
		// Ringing alone starts nothing; the screen only comes once the call is answered.
		assertNull(shadowOf(app).getNextStartedActivity());
		phoneState(EXTRA_STATE_OFFHOOK, "5550100");
		// By default the received screen waits 400 ms after the line goes off-hook.
		Intent started = startedAfter(400);
		assertEquals(CallReceivedScreen.class.getName(), started.getComponent().getClassName());
		// Five more seconds are run so that a second start from the other copy of the broadcast
		// would show up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull("one screen for the twin broadcasts", shadowOf(app).getNextStartedActivity());
		Activity screen = Robolectric.buildActivity(CallReceivedScreen.class, started).setup().get();
		assertEquals("Ann Lee", text(screen, R.id.name_txt));
		assertEquals("5550100", text(screen, R.id.Number_txt));
		assertTrue(timerRunning(screen));
		checkControls(screen);
		assertFalse(screen.isFinishing());
		phoneState(EXTRA_STATE_IDLE, null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void closedScreensStopListeningToTheLine() {
		// The shadow's registration map is held by reference, so it reflects the listeners left
		// after both screens are destroyed.
		Map<?, ?> listeners = ReflectionHelpers.getField(shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)),
				"phoneStateRegistrations");
		Robolectric.buildActivity(OutgoingScreen.class, new Intent().putExtra("Number", "5550100")
				.putExtra(Intent.EXTRA_PHONE_NUMBER, "5550100")).setup().destroy();
		// The received screen takes its number from the incoming_phone_number extra.
		Robolectric.buildActivity(CallReceivedScreen.class, new Intent().putExtra("incoming_phone_number", "5550100")).setup().destroy();
		// Both screens must unregister every line listener they added when they are destroyed.
		assertTrue(listeners.isEmpty());
	}

	@Test
	public void hiddenCallerIdShowsPrivateNumber() {
		// The preference key is the bare digits while the line reports the hyphenated number, so
		// the hidden check must match across the two forms.
		app.getSharedPreferences("hidecallerid", 0).edit().putBoolean("5550100", true).commit();
		phoneState(EXTRA_STATE_RINGING, "555-0100");
		phoneState(EXTRA_STATE_OFFHOOK, "555-0100");
		Activity screen = Robolectric.buildActivity(CallReceivedScreen.class, startedAfter(400)).setup().get();
		assertEquals("Private Number", text(screen, R.id.name_txt));
		// A hidden caller shows no number and the default picture.
		assertEquals("", text(screen, R.id.Number_txt));
		assertEquals(R.drawable.user2, image(screen, R.id.cont_img));
	}

	/** Mute, speaker, keypad, add call, contacts and end call, as both call screens have them. */
	void checkControls(Activity screen) {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		screen.findViewById(R.id.mute).performClick();
		// Mute toggles the microphone and swaps the button image; a second click restores both.
		assertTrue(audio.isMicrophoneMute());
		assertEquals(R.drawable.mutehover, image(screen, R.id.mute));
		screen.findViewById(R.id.mute).performClick();
		assertFalse(audio.isMicrophoneMute());
		assertEquals(R.drawable.mutebutton, image(screen, R.id.mute));
		screen.findViewById(R.id.speaker).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		// Turning the speaker on also puts audio into call mode.
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		assertEquals(R.drawable.speakerhover, image(screen, R.id.speaker));
		screen.findViewById(R.id.speaker).performClick();
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.speaker, image(screen, R.id.speaker));
		for (int id : new int[] { R.id.keypad_dil, R.id.addcall, R.id.cantact }) {
			screen.findViewById(id).performClick();
			Intent opened = shadowOf(screen).getNextStartedActivity();
			Class<?> expected = id == R.id.cantact ? ContactsListActivity.class : MainActivity.class;
			// The opened intents are resolved through the package manager, so implicit intents
			// pass as long as they resolve to the expected activity.
			assertEquals(expected.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
		}
		LookupManager lookup = LookupManager.getInstance();
		// LookupManager is a singleton shared with the keypad, so its context is saved by
		// reflection and restored right after the end-call click.
		Context keypadContext = ReflectionHelpers.getField(lookup, "context");
		lookup.setContext(app);
		lookup.setQuery("555");
		// The query "555" matches the one contact added in setUp.
		assertEquals(1, lookup.getResults().size());
		screen.findViewById(R.id.callend_btn).performClick();
		lookup.setContext(keypadContext);
		assertNotNull(screen.findViewById(R.id.callend_btn).getAnimation());
		// Ending the call clears the lookup results and starts an animation on the end button.
		assertTrue(lookup.getResults().isEmpty());
		boolean hookPressed = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			KeyEvent key = sent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// The action check comes first, so broadcasts without a key event never reach
			// key.getAction(). The end button must have sent a headset-hook key-down as a
			// media-button broadcast.
			hookPressed |= Intent.ACTION_MEDIA_BUTTON.equals(sent.getAction()) && key.getAction() == KeyEvent.ACTION_DOWN
					&& key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK;
		}
		assertTrue(hookPressed);
	}

	@Test
	public void childLockHoldsTheCallUntilThePasscode() {
		settings.edit().putBoolean("childlock", true).putString("ChildLock_password", "1234").commit();
		dial("5550100");
		// With the lock on, the receiver clears the result data, cancelling the call, and starts
		// Childlock at once rather than after a delay.
		assertNull("call cancelled", resultData);
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(Childlock.class.getName(), lock.getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The cancelled call starts no call screen later.
		assertNull(shadowOf(app).getNextStartedActivity());
		Activity screen = Robolectric.buildActivity(Childlock.class, lock).setup().get();
		assertEquals("Enter Passcode to call", text(screen, R.id.numberTextView));
		enter(screen, "1243");
		assertNotNull(screen.findViewById(R.id.passcodeanim).getAnimation());
		// A wrong code shakes the passcode view, shows a toast and empties the entry, leaving the
		// screen open.
		assertEquals("Wrong Passcode! Try again.", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(screen, R.id.text_passcode));
		assertFalse(screen.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		enter(screen, "1234");
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The right code places the call itself with ACTION_CALL to the saved number and closes
		// the lock screen.
		assertEquals("tel:5550100", call.getDataString());
		assertTrue(screen.isFinishing());
		// the phone places the call: the receiver lets it through, once
		dial("5550100");
		// The call placed by the lock screen is let through once and opens the outgoing screen
		// after the usual 500 ms; the next dial is held again, so one call uses up the pass.
		assertEquals("5550100", resultData);
		assertEquals(OutgoingScreen.class.getName(), startedAfter(500).getComponent().getClassName());
		dial("5550100");
		assertNull(resultData);
		assertEquals(Childlock.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void childLockBackClosesIt() {
		// The lock screen takes the number as the phoneNo extra.
		Activity screen = Robolectric.buildActivity(Childlock.class, new Intent().putExtra("phoneNo", "5550100")).setup().get();
		screen.findViewById(R.id.btn_back).performClick();
		assertTrue(screen.isFinishing());
	}

	static void enter(Activity lock, String passcode) {
		int[] buttons = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
				R.id.button6, R.id.button7, R.id.button8, R.id.button9 };
		for (char digit : passcode.toCharArray()) {
			// digit - '0' indexes the button array, so only the characters 0 to 9 are accepted.
			lock.findViewById(buttons[digit - '0']).performClick();
		}
	}

	@Test
	public void switchesOffOpenNoScreen() {
		for (String off : new String[] { "offonoutgoing", "offonincoming", "offoncallreceived" }) {
			// Clearing first keeps the previous round's switch from carrying over, so exactly one
			// switch is off in each round.
			settings.edit().clear().putBoolean(off, false).commit();
			dial("5550100");
			assertEquals("5550100", resultData);
			phoneState(EXTRA_STATE_IDLE, null);
			// Dialling, going idle, ringing and answering give each screen one chance to start in
			// the same round.
			phoneState(EXTRA_STATE_RINGING, "5550100");
			phoneState(EXTRA_STATE_OFFHOOK, "5550100");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			Intent started = shadowOf(app).getNextStartedActivity();
			// With outgoing off only the received screen starts; with either incoming switch off
			// only the outgoing screen starts.
			Class<?> left = off.equals("offonoutgoing") ? CallReceivedScreen.class : OutgoingScreen.class;
			assertEquals(off, left.getName(), started.getComponent().getClassName());
			assertNull(off, shadowOf(app).getNextStartedActivity());
			// Going idle ends the call before the next round.
			phoneState(EXTRA_STATE_IDLE, null);
		}
	}

	@Test
	public void screensWaitTheirSetDelays() {
		// Delays are in milliseconds; the outgoing wait counts from the dial broadcast and the
		// incoming wait from going off-hook.
		settings.edit().putInt("outgoingdelay", 1500).putInt("incomingdelay", 100).commit();
		dial("5550100");
		assertEquals(OutgoingScreen.class.getName(), startedAfter(1500).getComponent().getClassName());
		phoneState(EXTRA_STATE_IDLE, null);
		phoneState(EXTRA_STATE_RINGING, "5550100");
		phoneState(EXTRA_STATE_OFFHOOK, "5550100");
		assertEquals(CallReceivedScreen.class.getName(), startedAfter(100).getComponent().getClassName());
	}
}
