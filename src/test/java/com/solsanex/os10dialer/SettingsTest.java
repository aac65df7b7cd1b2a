/*
 * Robolectric tests of the settings screen (VoicemailActivity) and the screens its rows open. Each
 * test clicks views and then checks what lands in the "settings", "speeddialpref" and "laststate"
 * preferences, which switch image shows, which toasts appear and which intents are started. setUp
 * calls PhoneHost.install() and holds the "settings" preferences, which most tests seed before
 * opening a screen and read after clicks. isOn and openFrom are package-level helpers, and
 * callSlot opens the keypad to see which SIM slot a call goes out on.
 */
package com.solsanex.os10dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SharedPreferences settings;

	@Before
	public void setUp() throws Exception {
		PhoneHost.install();
		settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	static boolean isOn(Activity screen, int id) {
		// Reads which drawable resource the switch image was built from; the next assertion makes
		// any image other than the two switch states fail rather than count as off.
		int res = shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
		assertTrue(res == R.drawable.switch_on || res == R.drawable.switch_off);
		return res == R.drawable.switch_on;
	}

	/** Taps the settings row and opens the screen it starts, as the system would. */
	static Activity openFrom(Activity screen, int row) {
		screen.findViewById(row).performClick();
		// Robolectric's getNextStartedActivity takes the intent off its queue; if the click
		// started nothing it returns null and the next line throws NullPointerException.
		Intent next = shadowOf(screen).getNextStartedActivity();
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// Building with the started intent hands its extras to the new screen, and setup()
			// takes it through create, start and resume.
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private VoicemailActivity openSettings() {
		return Robolectric.buildActivity(VoicemailActivity.class).setup().get();
	}

	@Test
	public void switchesShowAndFlipTheirSettings() {
		// Only these two keys are seeded, to false; the other six are absent, so reading them with
		// default true while the switch shows on proves the screen also treats a missing key as
		// on.
		settings.edit().putBoolean("offonfullscreenid", false).putBoolean("blockid", false).commit();
		VoicemailActivity screen = openSettings();
		int[] ids = { R.id.fullscreenidbtn, R.id.cb_incoming_call, R.id.callreceivedbtn, R.id.offonbtn,
				R.id.hideallidbtn, R.id.hideidbutton, R.id.blockidbutoon, R.id.touchsoundbtn };
		String[] keys = { "offonfullscreenid", "offonoutgoing", "offoncallreceived", "offonincoming",
				"hideallid", "hideid", "blockid", "keypadsound" };
		for (int i = 0; i < ids.length; i++) {
			boolean stored = settings.getBoolean(keys[i], true);
			// Indices 0 and 6 are the two seeded keys, the only ones expected off.
			assertEquals(keys[i], i != 0 && i != 6, stored);
			assertEquals(keys[i], stored, isOn(screen, ids[i]));
			screen.findViewById(ids[i]).performClick();
			assertEquals(keys[i], !stored, settings.getBoolean(keys[i], true));
			assertEquals(keys[i], !stored, isOn(screen, ids[i]));
		}
	}

	@Test
	public void coupledSwitches() {
		VoicemailActivity screen = openSettings();
		// Turning incoming off also turns call received off; turning call received on turns
		// incoming back on.
		screen.findViewById(R.id.offonbtn).performClick();
		assertFalse(settings.getBoolean("offonincoming", true));
		assertFalse(settings.getBoolean("offoncallreceived", true));
		assertFalse(isOn(screen, R.id.callreceivedbtn));
		screen.findViewById(R.id.callreceivedbtn).performClick();
		assertTrue(settings.getBoolean("offoncallreceived", false));
		assertTrue(settings.getBoolean("offonincoming", false));
		assertTrue(isOn(screen, R.id.offonbtn));
		// Call received off leaves incoming on.
		screen.findViewById(R.id.callreceivedbtn).performClick();
		assertTrue(settings.getBoolean("offonincoming", false));

		// hideid goes from its default on to off here, so it is the later switching on of hide-all
		// that turns hideid back on.
		screen.findViewById(R.id.hideidbutton).performClick();
		screen.findViewById(R.id.hideallidbtn).performClick();
		assertFalse(settings.getBoolean("hideallid", true));
		assertFalse(settings.getBoolean("hideid", true));
		screen.findViewById(R.id.hideallidbtn).performClick();
		assertTrue(settings.getBoolean("hideallid", false));
		assertTrue(settings.getBoolean("hideid", false));
		assertTrue(isOn(screen, R.id.hideidbutton));
	}

	@Test
	public void speedDialShowsSavesAndRemovesKeys() {
		SharedPreferences speedDial = RuntimeEnvironment.getApplication().getSharedPreferences("speeddialpref", 0);
		speedDial.edit().putString("3", "5550103").commit();
		Activity screen = openFrom(openSettings(), R.id.speedial);
		assertTrue(screen instanceof SpeedDialActivity);
		EditText key3 = (EditText) screen.findViewById(R.id.speeddialedit3);
		assertEquals("5550103", key3.getText().toString());
		// A blank field removes its key and a padded number is saved trimmed; the size check shows
		// that no entry is written for the other, empty fields.
		key3.setText("");
		((EditText) screen.findViewById(R.id.speeddialedit9)).setText(" 5550109 ");
		screen.findViewById(R.id.speeddialsavebtn).performClick();
		assertFalse(speedDial.contains("3"));
		assertEquals("5550109", speedDial.getString("9", null));
		assertEquals(1, speedDial.getAll().size());
		assertEquals("Speed dial saved!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screenDelaysShowSaveAndStayInRange() {
		settings.edit().putInt("outgoingdelay", 800).commit();
		Activity screen = openFrom(openSettings(), R.id.screendelay);
		EditText outgoing = (EditText) screen.findViewById(R.id.outgoingdelayedit);
		EditText incoming = (EditText) screen.findViewById(R.id.incomingdelayedit);
		// Incoming is not seeded, so 400 is what the screen shows for a missing key.
		assertEquals("800", outgoing.getText().toString());
		assertEquals("400", incoming.getText().toString());
		// Outgoing is held to 100..1500 and the field is rewritten to the saved value: "2000"
		// gives 1500, "20" gives 100, an empty field gives the default 500, and "-", which is not
		// a number, gives 1500.
		String[][] outgoingCases = { { "700", "700" }, { "1500", "1500" }, { "2000", "1500" }, { "100", "100" },
				{ "20", "100" }, { "", "500" }, { "-", "1500" } };
		for (String[] c : outgoingCases) {
			outgoing.setText(c[0]);
			screen.findViewById(R.id.outgoingdelaybtn).performClick();
			assertEquals(c[0], Integer.parseInt(c[1]), settings.getInt("outgoingdelay", -1));
			assertEquals(c[1], outgoing.getText().toString());
		}
		// Only the latest toast is checked, so this covers the last save alone.
		assertEquals("Outgoing delay updated!", ShadowToast.getTextOfLatestToast());
		// Incoming is held to 50..1000: "1200" gives 1000, "10" gives 50, an empty field gives the
		// default 400, and "12a" gives 1000.
		String[][] incomingCases = { { "300", "300" }, { "1200", "1000" }, { "10", "50" }, { "", "400" }, { "12a", "1000" } };
		for (String[] c : incomingCases) {
			incoming.setText(c[0]);
			screen.findViewById(R.id.incomingdelaybtn).performClick();
			assertEquals(c[0], Integer.parseInt(c[1]), settings.getInt("incomingdelay", -1));
		}
		assertEquals("Incoming delay updated!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void simSwitchesExcludeEachOtherAndTheKeypadCallTakesTheSlot() {
		Activity screen = openFrom(openSettings(), R.id.simmanagement);
		// Net effect of these clicks: dual-SIM service on, always-ask off (clicked twice), SIM 1
		// on.
		screen.findViewById(R.id.dualsimservicebtn).performClick();
		screen.findViewById(R.id.alwaysaskbtn).performClick();
		screen.findViewById(R.id.alwaysaskbtn).performClick();
		screen.findViewById(R.id.sim1btn).performClick();
		assertTrue(settings.getBoolean("offondualsimservice", false));
		assertFalse(settings.getBoolean("offonalwaysask", true));
		assertTrue(isOn(screen, R.id.sim1btn));
		assertEquals(0, callSlot());
		// Turning SIM 2 on turns SIM 1 off, and the keypad call moves from slot 0 to slot 1.
		screen.findViewById(R.id.sim2btn).performClick();
		assertTrue(settings.getBoolean("offonsim2", false));
		assertFalse(settings.getBoolean("offonsim1", true));
		assertFalse(isOn(screen, R.id.sim1btn));
		assertTrue(isOn(screen, R.id.sim2btn));
		assertEquals(1, callSlot());
	}

	private int callSlot() {
		// A fresh keypad is built for each check, so it reads the SIM settings as they stand now;
		// dialling 5 and pressing call must start ACTION_CALL for tel:5 with both slot extras
		// equal.
		MainActivity keypad = Robolectric.buildActivity(MainActivity.class).setup().get();
		keypad.findViewById(R.id.button5).performClick();
		keypad.findViewById(R.id.buttonCall).performClick();
		Intent call = shadowOf(keypad).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5", call.getDataString());
		assertEquals(call.getIntExtra("simSlot", -1), call.getIntExtra("com.android.phone.extra.slot", -2));
		return call.getIntExtra("simSlot", -1);
	}

	@Test
	public void rowsOpenTheirScreens() {
		VoicemailActivity screen = openSettings();
		Activity sms = openFrom(screen, R.id.SetSMS_btn_sendSMS);
		assertTrue(sms instanceof SendSmsActivity);
		assertEquals("", ((EditText) sms.findViewById(R.id.smsnumberedit)).getText().toString());
		assertTrue(openFrom(screen, R.id.readme) instanceof Readme);
		assertTrue(openFrom(screen, R.id.childlock) instanceof Lockdetail);
		// Notification, rate-us and more-apps start intents for other apps, so they are checked by
		// action or data instead of being opened.
		screen.findViewById(R.id.notification).performClick();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
		screen.findViewById(R.id.rateus).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.solsanex.os10dialer",
				shadowOf(screen).getNextStartedActivity().getDataString());
		screen.findViewById(R.id.moreapp).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void tabsSwitchScreensAndBackExitsThroughTheKeypad() {
		SharedPreferences lastState = RuntimeEnvironment.getApplication().getSharedPreferences("laststate", 0);
		// Pausing the settings screen records "settings" as the last state.
		Robolectric.buildActivity(VoicemailActivity.class).setup().pause();
		assertEquals("settings", lastState.getString("laststate", null));
		ActivityController<VoicemailActivity> controller = Robolectric.buildActivity(VoicemailActivity.class).setup();
		VoicemailActivity screen = controller.get();
		screen.findViewById(R.id.voice_mail).performClick();
		// Clicking the tab of the screen already shown starts nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
		int[] tabs = { R.id.favorites, R.id.recents, R.id.contacts, R.id.keypad };
		Class<?>[] screens = { FavouritesContactListActivity.class, RecentCallLog.class, ContactsListActivity.class,
				MainActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			screen.findViewById(tabs[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
		// With the keypad tab clicked last, pausing records "MainActivity" instead.
		controller.pause();
		assertEquals("MainActivity", lastState.getString("laststate", null));

		// Back finishes the settings screen and starts the keypad with an EXIT extra and
		// FLAG_ACTIVITY_CLEAR_TOP; a keypad started with that intent finishes itself at once.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		Intent exit = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("EXIT", false));
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(Robolectric.buildActivity(MainActivity.class, exit).setup().get().isFinishing());
	}
}
