/*
 * Robolectric tests of the contact detail screen, a ContactDetailActivity holding a
 * ContactDetailFragment. Each test seeds contacts through PhoneHost and optional extra Data rows
 * through addData, then opens the screen through open(). It waits for the fragment's loaders with
 * ContactsTest.settle, then reads views by id or clicks them. Results are checked through the next
 * started intent, toasts, dialogs and shared preference files. The detail field holds only the
 * latest screen opened, so text, tap and fragment need open to have run first.
 */
package com.solsanex.os10dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ContactDetailFragment;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {
	/**
	 * Context from PhoneHost.install, rebuilt before each test; all content rows, package changes
	 * and preference files in a test go through it.
	 */
	private Context app;
	/**
	 * Overwritten by each open call; null until the first one, so the view helpers fail before it.
	 */
	private FragmentActivity detail;

	@Before
	public void setUp() throws Exception {
		app = PhoneHost.install();
	}

	/**
	 * Inserts one Data row for a raw contact. A byte array goes into the column as is, as photo
	 * blobs need; any other value is cast to String, so other types throw ClassCastException.
	 */
	private void addData(long id, String mime, String column, Object value) {
		ContentValues row = new ContentValues();
		row.put(Data.RAW_CONTACT_ID, id);
		row.put(Data.MIMETYPE, mime);
		if (value instanceof byte[]) {
			row.put(column, (byte[]) value);
		} else {
			row.put(column, (String) value);
			// DATA2 is the type column of email and postal rows, and 1 is their TYPE_HOME, which
			// is why the address header below reads "Home".
			row.put(Data.DATA2, 1);
		}
		app.getContentResolver().insert(Data.CONTENT_URI, row);
	}

	/** Opens the detail as the Contacts tab does: the contact's lookup uri and its two extras. */
	private void open(long id) throws Exception {
		// getLookupUri looks up the contact's lookup key and builds a lookup uri; the id returned
		// by addContact serves here as contact id and in addData as raw contact id.
		Uri uri = Contacts.getLookupUri(app.getContentResolver(), ContentUris.withAppendedId(Contacts.CONTENT_URI, id));
		Intent intent = new Intent().setData(uri).putExtra("backlabel", "Contacts").putExtra("initbottom", "3");
		detail = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
		// The fragment loads its data on a background thread, so without this wait the name,
		// numbers and photo views would still be empty when read.
		ContactsTest.settle(fragment().getLoaderManager());
	}

	private ContactDetailFragment fragment() {
		// The fragment is found by the tag "ContactDetailActivity"; under any other tag this
		// returns null and the caller fails with a NullPointerException.
		return (ContactDetailFragment) detail.getSupportFragmentManager().findFragmentByTag("ContactDetailActivity");
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when the click started no activity, which tests use to expect a toast or dialog
	 * instead; each started intent can be taken only once.
	 */
	private Intent tap(int id) {
		detail.findViewById(id).performClick();
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void showsNameFiveNumbersEmailAddressAndPhoto() throws Exception {
		// Six numbers are seeded; rows count from zero, so txt_mob_4 holds the fifth one, 5551004.
		long id = PhoneHost.addContact("Zoe Roe", "5551000", "5551001", "5551002", "5551003", "5551004", "5551005");
		addData(id, Email.CONTENT_ITEM_TYPE, Email.DATA, "zoe@example.com");
		addData(id, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS, "1 Main St");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 PNG gives the photo row real image bytes, so the screen can decode them into a
		// bitmap.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		addData(id, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, png.toByteArray());
		open(id);

		assertEquals("Zoe Roe", text(R.id.contact_name));
		assertEquals("5551004", text(R.id.txt_mob_4));
		assertEquals("Mobile", text(R.id.call_type_call5));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_num_5).getVisibility());
		assertEquals("zoe@example.com", text(R.id.txt_email));
		assertEquals("Home", text(R.id.contact_detail_header));
		assertEquals("1 Main St", text(R.id.contact_detail_item));
		assertTrue(((ImageView) detail.findViewById(R.id.contact_image)).getDrawable() instanceof BitmapDrawable);

		// the address opens a map app, or a toast says there is none
		assertNull(tap(R.id.button_view_address));
		assertEquals(detail.getString(R.string.no_intent_found), ShadowToast.getTextOfLatestToast());
		// The expected uri puts the formatted address into a geo query with its space encoded as
		// %20; registering a ResolveInfo for exactly this intent is what lets the second tap start
		// it.
		Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=1%20Main%20St"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(map, new ResolveInfo());
		assertEquals(map.getData(), tap(R.id.button_view_address).getData());
	}

	@Test
	public void oneNumberKeepsTheLetterTileAndTabsAndBackWork() throws Exception {
		open(PhoneHost.addContact("amy", "5552000"));
		assertEquals(View.GONE, detail.findViewById(R.id.ly_num_2).getVisibility());
		// With no photo row the image is not a BitmapDrawable, so the letter tile stays.
		assertFalse(((ImageView) detail.findViewById(R.id.contact_image)).getDrawable() instanceof BitmapDrawable);
		assertEquals("Contacts", text(R.id.backlabel));
		// The contacts tab starts nothing from this screen, while the favourites tab opens its
		// list.
		assertNull(tap(R.id.contacts));
		assertEquals(FavouritesContactListActivity.class.getName(), tap(R.id.favorites).getComponent().getClassName());
		tap(R.id.back);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void anotherContactSetOnTheScreenListsOnlyItsOwnNumbers() throws Exception {
		long amy = PhoneHost.addContact("Amy", "5552000", "5552001");
		open(PhoneHost.addContact("Bob", "5553000"));
		// issue 19: as the two-pane list sets the contact picked
		fragment().setContact(Contacts.getLookupUri(app.getContentResolver(), ContentUris.withAppendedId(Contacts.CONTENT_URI, amy)));
		// setContact starts a fresh load, so the loaders must settle again before the rows are
		// read.
		ContactsTest.settle(fragment().getLoaderManager());
		assertEquals("5552000", text(R.id.txt_mob_0));
		assertEquals("5552001", text(R.id.txt_mob_1));
		// With two numbers ly_num_2 shows and ly_num_3 stays hidden, while the single-number
		// screen opened first hid ly_num_2; the rows must follow the new contact, not the old one.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_num_2).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.ly_num_3).getVisibility());
	}

	@Test
	public void callSmsAndWhatsappFollowTheirRules() throws Exception {
		open(PhoneHost.addContact("Amy", "0555 2000"));
		SharedPreferences settings = app.getSharedPreferences("settings", 0);
		Intent call = tap(R.id.call_btn);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The tel uri encodes the space as %20, while the last dialed number is stored as typed.
		assertEquals("tel:0555%202000", call.getDataString());
		assertEquals(0, call.getIntExtra("simSlot", -1));
		assertEquals("0555 2000", settings.getString("lastdialednumber", null));
		// dual SIM: the preferred SIM 1, else SIM 2, or the one picked when always asked
		settings.edit().putBoolean("offondualsimservice", true).commit();
		assertEquals(1, tap(R.id.call_btn).getIntExtra("simSlot", -1));
		settings.edit().putBoolean("offonsim1", true).commit();
		assertEquals(0, tap(R.id.call_btn).getIntExtra("simSlot", -1));
		settings.edit().putBoolean("offonalwaysask", true).commit();
		assertNull(tap(R.id.call_btn));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, shadowOf(detail).getNextStartedActivity().getIntExtra("simSlot", -1));

		Intent sms = tap(R.id.sms_btn1);
		assertEquals(SendSmsActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals("0555 2000", sms.getStringExtra("number"));

		// Without the messaging app the button opens its market page and toasts; once installed it
		// sends an smsto uri with the leading 0 dropped, "0555 2000" becoming "555 2000".
		assertEquals("market://details?id=com.whatsapp", tap(R.id.whatsapp_btn1).getDataString());
		assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		shadowOf(app.getPackageManager()).installPackage(whatsapp);
		Intent message = tap(R.id.whatsapp_btn1);
		assertEquals("smsto:555 2000", message.getDataString());
		assertEquals("com.whatsapp", message.getPackage());
	}

	@Test
	public void blockAndHideToggleTheFlagOfEveryNumber() throws Exception {
		open(PhoneHost.addContact("Amy", "555-2000", "5552001"));
		tap(R.id.blockContactTextView);
		tap(R.id.hideContactTextView);
		assertEquals("Unblock Contact", text(R.id.blockContactTextView));
		// The block flag goes into "settings" under the number with its hyphen removed, 555-2000
		// giving the key 5552000.
		assertTrue(app.getSharedPreferences("settings", 0).getBoolean("5552000", false));
		assertTrue(app.getSharedPreferences("hidecallerid", 0).getBoolean("5552001", false));

		open(PhoneHost.addContact("Ann", "5552001"));
		// The hide flag is keyed by number, not contact, so another contact sharing 5552001 opens
		// already hidden.
		assertEquals("Unhide Caller ID", text(R.id.hideContactTextView));
		tap(R.id.hideContactTextView);
		// A default of true that reads back false shows the toggle stores false rather than
		// removing the key.
		assertFalse(app.getSharedPreferences("hidecallerid", 0).getBoolean("5552001", true));
	}

	@Test
	public void favouriteStarsAndDeleteAsksThenDeletesAndOpensTheList() throws Exception {
		open(PhoneHost.addContact("Amy", "5552000"));
		tap(R.id.addTofavoriteTextView);
		assertEquals("Favorite Saved!", ShadowToast.getTextOfLatestToast());
		assertTrue(ContactsTest.starred(app, "Amy"));

		tap(R.id.deleteContactTextView);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to delete Amy Contact ?", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete and the opening of the list run as posted work on the main looper, so it is
		// idled first.
		shadowOf(Looper.getMainLooper()).idle();
		// A number no contact holds gives back the empty string.
		assertEquals("", unnamed.ContactLookupHelper.findContactName(app, "5552000"));
		assertEquals(ContactsListActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
