/*
 * Drives AddContactActivity through its buttons, entering it from the keypad's add popup or from
 * the call-log detail, then reads what was written back out of the contacts provider. The photo
 * tests chain the chooser dialog, the gallery or camera result, the CropImage screen and its
 * result back into the activity. They use a striped PNG whose centre is known, so the crop can be
 * checked by pixel colour. Native graphics mode is needed because those checks read real pixels
 * from decoded bitmaps.
 */
package com.solsanex.os10dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solsanex.os10dialer.cropimage.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AddContactActivity from the keypad and the call-log detail, with its photo steps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddContactTest {

	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		// Every helper that reads rows or photos goes through this resolver.
		resolver = PhoneHost.install().getContentResolver();
	}

	@Test
	public void keypadAddSavesContactThatTheKeypadThenFinds() {
		// The keypad screen is set up fully so its add button opens the popup that createFromPopup
		// taps.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		dial(main, "5551234");
		main.findViewById(R.id.buttonAdd).performClick();
		Intent start = createFromPopup(main);
		// The digits typed on the keypad reach the add screen as the "number" extra.
		assertEquals("5551234", start.getStringExtra("number"));

		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, start).setup().get();
		type(add, R.id.name, "Ann");
		type(add, R.id.last_name, "Lee");
		type(add, R.id.email, "ann@example.com");
		add.findViewById(R.id.buttonInsert).performClick();

		assertEquals("Contact Added", ShadowToast.getTextOfLatestToast());
		// After saving, the number field is emptied and the screen finishes without starting
		// anything, which is how the keypad path differs from the call-log one below.
		assertEquals("", ((EditText) add.findViewById(R.id.number)).getText().toString());
		assertTrue(add.isFinishing());
		assertNull(shadowOf(add).getNextStartedActivity());
		// The display name joins first and last name with a space; the number is stored as mobile
		// and the email as a work address labelled "Email".
		assertEquals("Ann Lee|5551234|" + Phone.TYPE_MOBILE, rows(Phone.CONTENT_URI,
				Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE));
		assertEquals("ann@example.com|" + Email.TYPE_WORK + "|Email", rows(Email.CONTENT_URI,
				Email.DATA, Email.TYPE, Email.LABEL));

		// issue 3: the keypad's lookup finds the saved contact
		main.findViewById(R.id.buttonC).performLongClick();
		// Redialling after the long press on C must put the saved display name under the number,
		// so the keypad's lookup sees contacts written by this screen.
		dial(main, "5551234");
		assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.nameTextView)).getText().toString());
	}

	@Test
	public void callLogAddSavesAndReopensRecents() {
		// The detail screen only needs the name and number extras; its edit button opens the same
		// add popup as the keypad.
		Intent detail = new Intent().putExtra("name", "Unknown").putExtra("number", "5559876");
		CalllogDetailActivity log = Robolectric.buildActivity(CalllogDetailActivity.class, detail).setup().get();
		log.findViewById(R.id.edit).performClick();
		Intent start = createFromPopup(log);
		// The call-log origin travels as the string "true", not as a boolean extra.
		assertEquals("true", start.getStringExtra("fromcalllog"));

		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, start).setup().get();
		type(add, R.id.name, "Bo");
		add.findViewById(R.id.buttonInsert).performClick();

		// With no last name the display name keeps a trailing space ("Bo "), and the empty email
		// field writes no email row at all.
		assertEquals("Bo |5559876", rows(Phone.CONTENT_URI, Phone.DISPLAY_NAME, Phone.NUMBER));
		assertEquals("", rows(Email.CONTENT_URI, Email.DATA));
		Intent recents = shadowOf(add).getNextStartedActivity();
		assertEquals(RecentCallLog.class.getName(), recents.getComponent().getClassName());
		// Leaving from the call log starts recents in a fresh task that replaces the current one.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, recents.getFlags());
		assertTrue(add.isFinishing());
	}

	@Test
	public void missingNameOrNumberSavesNothing() {
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class,
				new Intent().putExtra("number", "5551234")).setup().get();
		// Saving with only the number extra and no name shows the warning.
		add.findViewById(R.id.buttonInsert).performClick();
		assertEquals("Enter Name & Number to Add Contact!", ShadowToast.getTextOfLatestToast());
		type(add, R.id.name, "Ann");
		// A number of one space counts as missing, so the check must trim the field before testing
		// for empty.
		type(add, R.id.number, " ");
		// Resetting the toast record makes the next assertion see a toast from the second click
		// rather than the one left from the first.
		ShadowToast.reset();
		add.findViewById(R.id.buttonInsert).performClick();
		assertEquals("Enter Name & Number to Add Contact!", ShadowToast.getTextOfLatestToast());

		// Neither attempt wrote any data row, and the screen stays open for another try.
		assertEquals("", rows(ContactsContract.Data.CONTENT_URI, ContactsContract.Data._ID));
		assertFalse(add.isFinishing());
	}

	@Test
	public void groupSpinnerListsGroupsByTitleAndTheSavedContactJoinsThePickedOne() {
		// The membership row asserted below expects Family, the second insert, to have row id 2.
		for (String title : new String[] { "Work", "Family", "Coworkers" }) {
			ContentValues group = new ContentValues();
			group.put(ContactsContract.Groups.TITLE, title);
			resolver.insert(ContactsContract.Groups.CONTENT_URI, group);
		}
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class,
				new Intent().putExtra("number", "5551234")).setup().get();
		Spinner groups = (Spinner) add.findViewById(R.id.group);
		// The spinner lists titles alphabetically, not in insert order.
		assertEquals(3, groups.getCount());
		assertEquals("Coworkers", groups.getItemAtPosition(0));
		assertEquals("Family", groups.getItemAtPosition(1));
		assertEquals("Work", groups.getItemAtPosition(2));

		// issue 19: the group picked is written with the contact
		groups.setSelection(1);
		// The spinner reports a selection through a posted callback, so the main looper must run
		// before saving for the activity to see Family.
		shadowOf(Looper.getMainLooper()).idle();
		type(add, R.id.name, "Ann");
		add.findViewById(R.id.buttonInsert).performClick();
		String data = rows(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.MIMETYPE, GroupMembership.GROUP_ROW_ID);
		// The membership row must be the last data row returned and must point at row id 2, the
		// Family group picked above.
		assertTrue(data, data.endsWith(";" + GroupMembership.CONTENT_ITEM_TYPE + "|2"));
	}

	@Test
	public void galleryPhotoIsCroppedShownRoundAndSaved() throws Exception {
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class,
				new Intent().putExtra("number", "5550001")).setup().get();
		// The picked image is 300 by 100: red, green and blue stripes of 100 pixels each.
		Intent crop = pickFromGallery(add, stripes(300, 100));
		// a square at the provider's photo size
		assertEquals(1, crop.getIntExtra("aspectX", 0));
		assertEquals(1, crop.getIntExtra("aspectY", 0));
		assertEquals(720, crop.getIntExtra("outputX", 0));
		assertEquals(720, crop.getIntExtra("outputY", 0));
		// Saving on the crop screen returns its result to the activity, which then shows the photo
		// as the picture's background.
		answerCrop(add, crop, R.id.cropsavebtn);

		Bitmap shown = ((BitmapDrawable) add.findViewById(R.id.addcontimg).getBackground()).getBitmap();
		assertEquals(720, shown.getWidth());
		// A transparent corner pixel shows the displayed picture is clipped round while still 720
		// wide.
		assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
		type(add, R.id.name, "Cy");
		add.findViewById(R.id.buttonInsert).performClick();

		// the saved photo is the centre square of the picked image (its green middle third)
		Bitmap saved = savedPhoto();
		assertEquals(720, saved.getWidth());
		assertEquals(720, saved.getHeight());
		// The centre 100 by 100 square of the 300 by 100 image spans x 100 to 200, the green
		// stripe exactly; scaled to 720, pixels near opposite corners are green only if neither
		// the red nor the blue edge was kept.
		assertGreen(saved.getPixel(5, 5));
		assertGreen(saved.getPixel(714, 714));
	}

	@Test
	public void cameraWithoutExternalStorageWritesThroughTheAppsProvider() throws Exception {
		// No number extra is needed to reach the photo chooser.
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
		add.findViewById(R.id.addcontimg).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Capture from camera", shadowOf(chooser).getItems()[0]);
		assertEquals("Select from gallery", shadowOf(chooser).getItems()[1]);
		shadowOf(chooser).clickOnItem(0);

		Intent capture = shadowOf(add).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture goes to the app's own provider uri, so the camera app writes through the
		// resolver, as the test does next.
		assertEquals(InternalStorageContentProvider.internalStorageUri, output);
		// the camera app writes its shot to the uri it was handed
		OutputStream shot = resolver.openOutputStream(output);
		shot.write(stripes(40, 30));
		shot.close();
		// The camera result carries no data intent, so the activity must find the shot at the uri
		// it handed out.
		shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);

		Intent crop = shadowOf(add).getNextStartedActivity();
		// The crop request names temp_photo.jpg in the files directory, and the crop screen shows
		// the 40 by 30 image at its own size, so bytes written through the provider uri landed in
		// that file.
		assertEquals(new File(add.getFilesDir(), "temp_photo.jpg").getPath(), crop.getStringExtra("image-path"));
		CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) cropScreen.findViewById(R.id.cropimageview)).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertEquals(30, shown.getHeight());
	}

	@Test
	public void noPhotoWhenCropCancelledOrFromAnEarlierContact() throws Exception {
		// The static field keeps a bitmap across activities; set here before the screen is built,
		// it must neither show nor be saved for the new contact.
		AddContactActivity.photoBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class,
				new Intent().putExtra("number", "5550002")).setup().get();
		// A cancelled crop result must leave the picture empty.
		answerCrop(add, pickFromGallery(add, stripes(30, 30)), R.id.cropcancelbtn);

		assertNull(add.findViewById(R.id.addcontimg).getBackground());
		type(add, R.id.name, "Di");
		add.findViewById(R.id.buttonInsert).performClick();
		assertEquals("Contact Added", ShadowToast.getTextOfLatestToast());
		assertNull(savedPhoto());
	}

	private static void dial(MainActivity main, String number) {
		for (char digit : number.toCharArray()) {
			// Each digit maps to a view id named button plus that digit, so only the characters 0
			// to 9 reach a button.
			main.findViewById(main.getResources().getIdentifier("button" + digit, "id",
					main.getPackageName())).performClick();
		}
	}

	/** Taps "Create new contact" in the add popup and returns the intent the popup starts. */
	private static Intent createFromPopup(Activity activity) {
		ShadowDialog.getLatestDialog().findViewById(R.id.createcontact).performClick();
		// Ten milliseconds of main-looper time let a posted or briefly delayed start run before
		// the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Intent start = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddContactActivity.class.getName(), start.getComponent().getClassName());
		return start;
	}

	/**
	 * Sets the text directly, without key events or focus changes.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Picks an image in the gallery app and returns the crop request that follows. */
	private Intent pickFromGallery(AddContactActivity add, byte[] image) {
		add.findViewById(R.id.addcontimg).performClick();
		// Item 1 of the chooser is the gallery; item 0 is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// The uri is arbitrary; registering a stream for it lets the activity open whatever bytes
		// the test supplies.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(resolver).registerInputStream(picked, new ByteArrayInputStream(image));
		// Passing back the same pick intent lets Robolectric match the result to the request the
		// activity started.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(add).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		return crop;
	}

	/** Runs the crop screen, taps Save or Cancel and hands its result back. */
	private static void answerCrop(AddContactActivity add, Intent crop, int button) {
		// The crop request is likewise handed back with the crop screen's code and intent, so the
		// activity receives it under the code it started CropImage with.
		CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropScreen.findViewById(button).performClick();
		assertTrue(cropScreen.isFinishing());
		shadowOf(add).receiveResult(crop, shadowOf(cropScreen).getResultCode(),
				shadowOf(cropScreen).getResultIntent());
	}

	/** A PNG in three vertical stripes: red, green, blue. */
	private static byte[] stripes(int width, int height) {
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		Paint paint = new Paint();
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < 3; i++) {
			paint.setColor(colors[i]);
			// Integer division sets the stripe edges: width 300 gives 0, 100, 200, 300 and width
			// 40 gives 0, 13, 26, 40, so the last stripe always ends at the right edge.
			canvas.drawRect(i * width / 3, 0, (i + 1) * width / 3, height, paint);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the stripe colours reach the activity exactly; the quality argument
		// is ignored for PNG.
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	private static void assertGreen(int pixel) {
		// Thresholds instead of exact values leave room for colour shifts from scaling or
		// compression; the pixel in hex is the failure message.
		assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60);
	}

	/** The photo of the one saved contact, as the detail screen opens it; null when none. */
	private Bitmap savedPhoto() throws Exception {
		Cursor contact = resolver.query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID }, null, null, null);
		// Only the first contact is read, so at least one contact must exist when this is called.
		contact.moveToFirst();
		InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
				Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact.getString(0)));
		contact.close();
		// openContactPhotoInputStream returns null for a contact without a photo, which becomes
		// the null this helper reports.
		return photo == null ? null : BitmapFactory.decodeStream(photo);
	}

	/** The rows at uri, columns joined by "|", rows by ";". */
	private String rows(Uri uri, String... columns) {
		Cursor cursor = resolver.query(uri, columns, null, null, null);
		StringBuilder all = new StringBuilder();
		while (cursor.moveToNext()) {
			for (int i = 0; i < columns.length; i++) {
				// Separators work like this: nothing goes before the very first value, ";" before
				// the first column of each later row, and "|" between columns. Two rows of two
				// columns give "a|b;c|d", no rows give "", and a null cell appends "null".
				all.append(all.length() > 0 && i == 0 ? ";" : i > 0 ? "|" : "").append(cursor.getString(i));
			}
		}
		cursor.close();
		return all.toString();
	}
}
