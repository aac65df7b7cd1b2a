/*
 * Walks the child-lock settings. Lockdetail is opened from the voicemail screen's childlock
 * button, and its switch and change-passcode button start a chain of Childlock screens for the
 * current, set and confirm steps. Each step is built from the intent the previous one started. The
 * passcode and the on flag end up in the "settings" preferences, which the tests seed and read
 * directly. The Lockdetail controller is kept so a test can pause and resume it and see the switch
 * re-read those preferences.
 */
package com.solsanex.os10dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChildlockTest {
	private static final int[] DIGITS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };
	private SharedPreferences settings;
	private ActivityController<Lockdetail> lockdetail;

	@Before
	public void setUp() throws Exception {
		PhoneHost.install();
		settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	private Lockdetail openLockdetail() {
		VoicemailActivity voicemail = Robolectric.buildActivity(VoicemailActivity.class).setup().get();
		voicemail.findViewById(R.id.childlock).performClick();
		// Building from the intent the voicemail screen started gives Lockdetail the extras of the
		// real navigation.
		lockdetail = Robolectric.buildActivity(Lockdetail.class, shadowOf(voicemail).getNextStartedActivity()).setup();
		return lockdetail.get();
	}

	private static Childlock next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(Childlock.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Childlock.class, intent).setup().get();
	}

	private static void enter(Childlock screen, String code) {
		for (char c : code.toCharArray()) {
			// c - '0' indexes DIGITS, so codes must be digits only.
			screen.findViewById(DIGITS[c - '0']).performClick();
		}
	}

	private static String prompt(Childlock screen) {
		return ((TextView) screen.findViewById(R.id.numberTextView)).getText().toString();
	}

	private static String entered(Childlock screen) {
		return ((TextView) screen.findViewById(R.id.text_passcode)).getText().toString();
	}

	@Test
	public void turningOnWithoutPasscodeSetsAndConfirmsOne() {
		Lockdetail screen = openLockdetail();
		assertFalse(SettingsTest.isOn(screen, R.id.childlockbtn));
		screen.findViewById(R.id.childlockbtn).performClick();
		Childlock set = next(screen);
		assertEquals("Set Passcode", prompt(set));
		// Four digits move on to the confirm screen without a separate OK press.
		enter(set, "2468");
		Childlock confirm = next(set);
		assertEquals("Confirm Passcode", prompt(confirm));

		// A mismatch clears the entry, shows the toast, vibrates for 600 ms and stores nothing.
		enter(confirm, "2469");
		assertEquals("", entered(confirm));
		assertEquals("Passcode and Confirm passcode must Match", ShadowToast.getTextOfLatestToast());
		Vibrator vibrator = (Vibrator) confirm.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(600, shadowOf(vibrator).getMilliseconds());
		assertFalse(settings.contains("ChildLock_password"));

		// A match saves the code, turns the lock on and sends an EXIT intent to close the chain.
		enter(confirm, "2468");
		assertEquals("2468", settings.getString("ChildLock_password", null));
		assertTrue(settings.getBoolean("childlock", false));
		assertEquals("Passcode Set : 2468", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(confirm).getNextStartedActivity().getBooleanExtra("EXIT", false));
		// Pausing and resuming makes Lockdetail re-read the switch from the preferences.
		lockdetail.pause().resume();
		assertTrue(SettingsTest.isOn(screen, R.id.childlockbtn));
	}

	@Test
	public void switchWithSavedPasscodeTurnsOffAndOnInPlace() {
		settings.edit().putString("ChildLock_password", "1111").putBoolean("childlock", true).commit();
		Lockdetail screen = openLockdetail();
		assertTrue(SettingsTest.isOn(screen, R.id.childlockbtn));
		// With a code already saved, the switch only flips the preference, both ways, and starts
		// no screen.
		screen.findViewById(R.id.childlockbtn).performClick();
		assertFalse(settings.getBoolean("childlock", true));
		assertFalse(SettingsTest.isOn(screen, R.id.childlockbtn));
		screen.findViewById(R.id.childlockbtn).performClick();
		assertTrue(settings.getBoolean("childlock", false));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void changePasscodeAsksForTheCurrentOneFirst() {
		// A saved code is enough to ask for it first, even with the lock flag unset.
		settings.edit().putString("ChildLock_password", "1357").commit();
		Lockdetail screen = openLockdetail();
		screen.findViewById(R.id.changepasscode).performClick();
		Childlock current = next(screen);
		assertEquals("Enter Current Passcode", prompt(current));
		enter(current, "1358");
		// A wrong current code clears the entry, animates and stays on this screen.
		assertEquals("", entered(current));
		assertEquals("Wrong Passcode! Try again.", ShadowToast.getTextOfLatestToast());
		assertNotNull(current.findViewById(R.id.passcodeanim).getAnimation());
		assertNull(shadowOf(current).getNextStartedActivity());
		enter(current, "1357");
		Childlock set = next(current);
		assertEquals("Set Passcode", prompt(set));
		enter(set, "9753");
		Childlock confirm = next(set);
		enter(confirm, "9753");
		assertEquals("9753", settings.getString("ChildLock_password", null));
	}

	@Test
	public void changePasscodeWithoutOneRunsTheSetFlow() {
		Lockdetail screen = openLockdetail();
		screen.findViewById(R.id.changepasscode).performClick();
		// With no saved code, the change button goes straight to setting one.
		assertEquals("Set Passcode", prompt(next(screen)));
	}

	@Test
	public void deleteClearsAndBackLeavesByMode() {
		// The mode comes from string extras: "setpass" as "null" is the set step, and "resetpass"
		// as "true" is the current-passcode step.
		Intent setIntent = new Intent().putExtra("setpass", "null");
		Childlock set = Robolectric.buildActivity(Childlock.class, setIntent).setup().get();
		enter(set, "12");
		// One delete press after two digits empties the whole entry.
		set.findViewById(R.id.btn_delet).performClick();
		assertEquals("", entered(set));
		set.findViewById(R.id.btn_back).performClick();
		// Back from the set step sends an EXIT intent, while back from the current step just
		// finishes.
		assertTrue(shadowOf(set).getNextStartedActivity().getBooleanExtra("EXIT", false));

		Intent resetIntent = new Intent().putExtra("resetpass", "true");
		Childlock current = Robolectric.buildActivity(Childlock.class, resetIntent).setup().get();
		current.findViewById(R.id.btn_back).performClick();
		assertTrue(current.isFinishing());
		assertNull(shadowOf(current).getNextStartedActivity());
	}
}
