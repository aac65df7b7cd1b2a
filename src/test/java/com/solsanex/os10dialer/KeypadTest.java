/*
 * Robolectric tests of the keypad, MainActivity, opened by launcher, dial, callback and exit
 * intents. open stores the built activity in keypad, and the press, hold, text, prefs and started
 * helpers all act on it, so a later open redirects them to the new screen. Tests type digits, tap
 * or hold keys and the matched name, then check the number and name views, started intents,
 * dialogs, toasts and preference files. setUp swaps the media info provider so each tone the
 * keypad's player loads counts in tones.
 */
package com.solsanex.os10dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The keypad, MainActivity, as the launcher and the other screens open it. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {
	/**
	 * The latest keypad built by open; every helper reads views and intents from it.
	 */
	private MainActivity keypad;
	/**
	 * JUnit builds a fresh test instance for each test, so this count starts at 0 each time.
	 */
	private int tones;

	@Before
	public void setUp() throws Exception {
		PhoneHost.install();
		// every tone the keypad hands its player counts as played
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Each data source the player prepares counts as one tone played.
			tones++;
			// Reports a 100 ms tone with no preparation delay, so prepare completes at once.
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
	}

	private MainActivity open(Intent intent) {
		return keypad = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private MainActivity launch() {
		// A launcher intent is what triggers reopening the last screen, as the exit test shows.
		return open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	private void press(int... ids) {
		for (int id : ids) {
			keypad.findViewById(id).performClick();
		}
	}

	private void hold(int id) {
		keypad.findViewById(id).performLongClick();
	}

	private String text(int id) {
		return ((TextView) keypad.findViewById(id)).getText().toString();
	}

	private SharedPreferences prefs(String name) {
		return keypad.getSharedPreferences(name, 0);
	}

	private Intent started() {
		// Takes the next started intent off the queue; null when none was started.
		return shadowOf(keypad).getNextStartedActivity();
	}

	private static void idle(int millis) {
		// Advances the main looper clock, running posts delayed up to millis from now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void typingOnTheKeysShowsTheDigits() {
		launch();
		press(R.id.button1, R.id.button2, R.id.button3);
		assertEquals("123", text(R.id.numberTextView));
	}

	@Test
	public void typingShowsTheFirstMatchingNameAndClearEditsTheNumber() {
		PhoneHost.addContact("Bob", "555-0102");
		PhoneHost.addContact("Ann", "555-0101");
		launch();
		press(R.id.button5, R.id.button5);
		// Both contacts contain 55 and Ann is the one shown.
		assertEquals("Ann", text(R.id.nameTextView));
		press(R.id.button0, R.id.button1, R.id.button0, R.id.button2);
		// "550102" is contained in Bob's digits 5550102 but not in Ann's, so matching looks for
		// the typed digits inside the number, not only at its start.
		assertEquals("550102 Bob", text(R.id.numberTextView) + " " + text(R.id.nameTextView));
		press(R.id.buttonC);
		// C removes the last digit; "55010" is contained in both numbers, and Ann shows again.
		assertEquals("55010 Ann", text(R.id.numberTextView) + " " + text(R.id.nameTextView));
		hold(R.id.button0);
		// Holding 0 appends a plus sign.
		assertEquals("55010+", text(R.id.numberTextView));
		hold(R.id.buttonC);
		assertEquals("", text(R.id.numberTextView) + text(R.id.nameTextView));
		press(R.id.button9);
		// No number contains 9, so the name is blank.
		assertEquals("", text(R.id.nameTextView));
	}

	/** t taps the name, l long-presses it; each step's name and number are collected. */
	private String steps(String taps) {
		StringBuilder shown = new StringBuilder();
		for (char tap : taps.toCharArray()) {
			if (tap == 't') {
				press(R.id.nameTextView);
			} else {
				hold(R.id.nameTextView);
			}
			// The seeded numbers all read 555010X, seven digits, so substring(6) keeps the last
			// digit; Cy at 5550103 gives "Cy3".
			shown.append(text(R.id.nameTextView)).append(text(R.id.numberTextView).substring(6)).append(' ');
		}
		return shown.toString().trim();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tappingTheNameStepsThroughTheMatchesBothWays() throws Exception {
		PhoneHost.addContact("Cy", "555-0103");
		addPhoto(PhoneHost.addContact("Bob", "555-0102"));
		PhoneHost.addContact("Ann", "555-0101");
		launch();
		press(R.id.button5);
		// Matches cycle Ann, Bob, Cy: a tap moves forward, a long press moves back and wraps, so
		// from Ann holding gives Cy and tapping returns to Ann.
		assertEquals("Cy3 Ann1", steps("lt"));
		assertEquals("Bob2", steps("t"));
		Bitmap photo = ((BitmapDrawable) ((ImageView) keypad.findViewById(R.id.buttonCall)).getDrawable()).getBitmap();
		// The 40x20 red photo is expected as a 20x20 image with a transparent corner and an opaque
		// red centre.
		assertEquals("round photo", "20x20 0 ffff0000", photo.getWidth() + "x" + photo.getHeight() + " "
				+ Integer.toHexString(photo.getPixel(0, 0)) + " " + Integer.toHexString(photo.getPixel(10, 10)));
		// From Bob: hold to Ann, hold to Cy, tap wraps to Ann, hold to Cy, then six taps go Ann,
		// Bob, Cy, Ann, Bob, Cy.
		assertEquals("Ann1 Cy3 Ann1 Cy3 Ann1 Bob2 Cy3 Ann1 Bob2 Cy3", steps("lltltttttt"));
		// after stepping, a new number starts again at its own first match
		press(R.id.buttonC, R.id.button2);
		// Only 5550102 contains 2, so both directions stay on Bob.
		assertEquals("Bob2 Bob2", steps("lt"));
	}

	private static void addPhoto(long contactId) {
		// A non-square 40x20 image is solid red, so the crop to a round 20x20 photo shows in its
		// pixels.
		Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues row = new ContentValues();
		row.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
		row.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		row.put(Photo.PHOTO, png.toByteArray());
		// The helper is static, so it reaches the content resolver through the application rather
		// than a test field.
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
	}

	@Test
	public void callDialsTheNumberAndAnEmptyFieldBringsTheLastOneBack() {
		PhoneHost.addContact("Ann", "555-0101");
		launch();
		press(R.id.button5, R.id.button5, R.id.button5, R.id.button0, R.id.button1, R.id.button0, R.id.button1, R.id.buttonCall);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:5550101"), call.getData());
		assertEquals(0, call.getIntExtra("com.android.phone.extra.slot", -1));
		assertEquals(0, call.getIntExtra("simSlot", -1));
		assertEquals("5550101", prefs("settings").getString("lastdialednumber", null));
		// A successful call clears the field, and pressing call on an empty field redials nothing
		// but brings the last number and its name back; a third press dials it.
		assertEquals("", text(R.id.numberTextView));
		press(R.id.buttonCall);
		assertNull(started());
		assertEquals("5550101 Ann", text(R.id.numberTextView) + " " + text(R.id.nameTextView));
		press(R.id.buttonCall);
		assertEquals(Uri.parse("tel:5550101"), started().getData());
	}

	private int slotOfCallWith(String... settingsOn) {
		// Clearing first means each case starts with only its own flags; the number field is empty
		// after each call, so typing 1 starts a fresh number.
		SharedPreferences.Editor edit = prefs("settings").edit().clear().putBoolean("test", true);
		for (String on : settingsOn) {
			edit.putBoolean(on, true);
		}
		edit.commit();
		press(R.id.button1, R.id.buttonCall);
		Intent call = started();
		// Both slot extras must agree; their different defaults, -1 and -2, make a missing extra
		// fail.
		assertEquals(call.getIntExtra("simSlot", -1), call.getIntExtra("com.android.phone.extra.slot", -2));
		return call.getIntExtra("simSlot", -1);
	}

	@Test
	public void dualSimSettingsChooseTheSlot() {
		launch();
		// SIM 2 alone gives slot 0 because without the dual SIM flag the SIM choice is not used.
		assertEquals(0, slotOfCallWith("offonsim2"));
		assertEquals(0, slotOfCallWith("offondualsimservice", "offonsim1"));
		assertEquals(1, slotOfCallWith("offondualsimservice", "offonsim2"));
		assertEquals(1, slotOfCallWith("offondualsimservice"));
		// The dual SIM flag from the last case stays on, and adding always-ask shows a dialog
		// titled "Select SIM" with nothing dialed until a SIM is picked.
		prefs("settings").edit().putBoolean("offonalwaysask", true).commit();
		press(R.id.button1, R.id.buttonCall);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select SIM", shadowOf(ask).getTitle().toString());
		assertNull(started());
		shadowOf(ask).clickOnItem(1);
		assertEquals(1, started().getIntExtra("simSlot", -1));
	}

	@Test
	public void speedDialNumbersAreSetOnTheirScreenAndHeldOnTheirKey() {
		PhoneHost.addContact("Ann", "555-0101");
		launch();
		hold(R.id.buttonHash);
		Intent setup = started();
		assertEquals(SpeedDialActivity.class.getName(), setup.getComponent().getClassName());
		SpeedDialActivity speedDial = Robolectric.buildActivity(SpeedDialActivity.class, setup).setup().get();
		((TextView) speedDial.findViewById(R.id.speeddialedit3)).setText("5550101");
		speedDial.findViewById(R.id.speeddialsavebtn).performClick();
		// Holding a set key fills in its number, and the name lookup runs as for typed digits.
		hold(R.id.button3);
		assertEquals("5550101 Ann", text(R.id.numberTextView) + " " + text(R.id.nameTextView));
		hold(R.id.button4);
		// An unset key toasts how to set speed dials up.
		assertEquals("Tap & Hold # to Setup Speed Dial", ShadowToast.getTextOfLatestToast());

		speedDial = Robolectric.buildActivity(SpeedDialActivity.class).setup().get();
		TextView key3 = (TextView) speedDial.findViewById(R.id.speeddialedit3);
		assertEquals("5550101", key3.getText().toString());
		key3.setText("");
		speedDial.findViewById(R.id.speeddialsavebtn).performClick();
		// Saving an empty field removes key "3" from speeddialpref rather than storing an empty
		// number.
		assertFalse(prefs("speeddialpref").contains("3"));
		// Resetting toasts ensures the next check sees a new toast, not the earlier one with the
		// same text.
		ShadowToast.reset();
		hold(R.id.button3);
		assertEquals("Tap & Hold # to Setup Speed Dial", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addButtonOffersToSaveAnUnknownNumber() {
		launch();
		press(R.id.button0, R.id.button1, R.id.buttonAdd);
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.createcontact).performClick();
		// The popup closes and the next screen starts only after a short delay, so the looper is
		// advanced 10 ms.
		idle(10);
		assertFalse(popup.isShowing());
		Intent create = started();
		assertEquals(AddContactActivity.class.getName(), create.getComponent().getClassName());
		// The typed "01" stays in the field, so the second popup works on the same number.
		assertEquals("01", create.getStringExtra("number"));

		press(R.id.buttonAdd);
		ShadowDialog.getLatestDialog().findViewById(R.id.addtocontact).performClick();
		idle(10);
		Intent insert = started();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
		assertEquals("01", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	@Test
	public void addButtonSendsAContactsNumberToWhatsApp() {
		PhoneHost.addContact("Ann", "0555-0101");
		launch();
		press(R.id.button0, R.id.button5, R.id.button5, R.id.button5, R.id.button0, R.id.button1, R.id.button0,
				R.id.button1, R.id.buttonAdd);
		assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
		assertEquals(Uri.parse("market://details?id=com.whatsapp"), started().getData());

		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		shadowOf(keypad.getPackageManager()).installPackage(whatsApp);
		press(R.id.buttonAdd);
		Intent send = started();
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		// The leading 0 is dropped: 05550101 becomes smsto:5550101.
		assertEquals(Uri.parse("smsto:5550101"), send.getData());
		assertEquals("com.whatsapp", send.getPackage());
	}

	@Test
	public void aLaunchNumberIsShownAndLookedUp() {
		PhoneHost.addContact("Ann", "555-0101");
		open(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550101")));
		// The number shows at once, while the name lookup runs after a delay, hence idling 500 ms.
		assertEquals("5550101", text(R.id.numberTextView));
		idle(500);
		assertEquals("Ann", text(R.id.nameTextView));
		// The callbackno extra is trimmed, so its spaces do not reach the number field.
		open(new Intent().putExtra("callbackno", " 5550101 "));
		idle(500);
		assertEquals("5550101 Ann", text(R.id.numberTextView) + " " + text(R.id.nameTextView));
		PhoneHost.addContact("Bo", "+46708123344");
		open(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+46708123344", null))); // tel:%2B46708123344
		idle(500);
		assertEquals("+46708123344 Bo", text(R.id.numberTextView) + " " + text(R.id.nameTextView));
	}

	@Test
	public void exitFinishesAndTheLauncherReopensTheLastScreen() {
		// The EXIT extra finishes the keypad as soon as it is created.
		assertTrue(open(new Intent().putExtra("EXIT", true)).isFinishing());
		String[][] screens = { { "recents", "RecentCallLog" }, { "contacts", "ContactsListActivity" },
				{ "favorites", "FavouritesContactListActivity" }, { "settings", "VoicemailActivity" } };
		for (String[] screen : screens) {
			prefs("laststate").edit().putString("laststate", screen[0]).commit();
			launch();
			// Each stored laststate value opens its screen's class in the app package, and the
			// keypad stays alive.
			assertEquals(MainActivity.class.getPackage().getName() + "." + screen[1], started().getComponent().getClassName());
			assertFalse(keypad.isFinishing());
		}
		prefs("laststate").edit().putString("laststate", "recents").commit();
		// An explicit intent to the keypad is not a launcher intent, so laststate is ignored.
		open(new Intent(keypad, MainActivity.class));
		assertNull("a tab switch stays on the keypad", started());
		prefs("laststate").edit().putString("laststate", "MainActivity").commit();
		// A laststate naming the keypad itself starts nothing.
		launch();
		assertNull(started());
	}

	@Test
	public void firstRunWritesDefaultsOnceAndKeysSoundWhenOn() {
		launch();
		// The first launch toasts and writes defaults: key sound on, outgoing delay 600, incoming
		// delay 200.
		assertTrue(ShadowToast.showedToast("Please Give 5 Stars and Enjoy :)"));
		SharedPreferences settings = prefs("settings");
		assertTrue(settings.getBoolean("keypadsound", false));
		assertEquals(600, settings.getInt("outgoingdelay", 0));
		assertEquals(200, settings.getInt("incomingdelay", 0));
		press(R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
				R.id.button7, R.id.button8, R.id.button9, R.id.buttonStar, R.id.buttonHash, R.id.buttonC);
		// Ten digits, star, hash and C each play one tone, giving 13.
		assertEquals(13, tones);

		settings.edit().putBoolean("keypadsound", false).commit();
		launch();
		// The second launch keeps the sound setting off instead of writing defaults again, so a
		// key press adds no tone.
		assertFalse(prefs("settings").getBoolean("keypadsound", true));
		press(R.id.button1);
		assertEquals(13, tones);
	}
}
