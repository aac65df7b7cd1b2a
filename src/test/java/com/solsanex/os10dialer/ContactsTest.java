/*
 * Robolectric tests of the contacts list, the favourites list, the SMS screen, the missed-call
 * badge and ContactLookupHelper. Tests seed contacts through PhoneHost, build activities with
 * Robolectric and read list rows after list() has measured and laid them out by hand. The contacts
 * list waits for its fragment's loaders through settle. settle and starred are static and
 * package-visible because ContactDetailTest uses them too. Started intents, toasts, sent messages
 * and the starred column of the contacts table are what tests check.
 */
package com.solsanex.os10dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.ContactLookupHelper;
import unnamed.FavoritePicker;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Context from PhoneHost.install, rebuilt before each test.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		app = PhoneHost.install();
	}

	/** Loaders run on a real background thread: idle the main looper until they delivered. */
	static void settle(LoaderManager loaders) throws InterruptedException {
		// The do-while sleeps and idles at least once, so results that arrived before the call are
		// still delivered. The loop has no time limit and returns only once hasRunningLoaders
		// reports false.
		do {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		} while (loaders.hasRunningLoaders());
	}

	private static ListView list(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// A ListView makes child views only during layout, so without measuring and laying out at
		// 320 by 2000 pixels getChildCount stays 0. Rows beyond 2000 pixels would not become
		// children.
		list.measure(0, 0);
		list.layout(0, 0, 320, 2000);
		return list;
	}

	private static ListView contacts(ContactsListActivity activity) throws Exception {
		// The list fragment is found under R.id.contact_list; its loaders must finish before the
		// list has rows.
		settle(activity.getSupportFragmentManager().findFragmentById(R.id.contact_list).getLoaderManager());
		return list(activity, android.R.id.list);
	}

	private static String row(ListView list, int position, int id) {
		// Child index equals adapter position only because the list is laid out from the top and
		// never scrolled.
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	static boolean starred(Context context, String name) {
		// Counts contacts with exactly this display name and STARRED=1; with several contacts of
		// that name, any one being starred is enough.
		Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI, null,
				Contacts.DISPLAY_NAME + "=? AND " + Contacts.STARRED + "=1", new String[] { name }, null);
		boolean starred = cursor.getCount() > 0;
		cursor.close();
		return starred;
	}

	private static TextView badge(Activity activity) {
		// The badge is taken as the second child of the recents tab's parent, so it depends on
		// that layout's child order.
		return (TextView) ((ViewGroup) activity.findViewById(R.id.recents).getParent()).getChildAt(1);
	}

	@Test
	public void contactsListsThoseWithANumberByNameSearchNarrowsAndTapOpensDetail() throws Exception {
		PhoneHost.addContact("Zed Roe", "5551000");
		long amy = PhoneHost.addContact("amy", "5552000");
		PhoneHost.addContact("Bob");
		ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
		// issue 19: the contacts tab alone is selected
		assertTrue(activity.findViewById(R.id.contacts).isSelected());
		assertFalse(activity.findViewById(R.id.keypad).isSelected() || activity.findViewById(R.id.voice_mail).isSelected());
		ListView list = contacts(activity);
		// The contact without a number is left out, so two of the three rows show.
		assertEquals(2, list.getChildCount());
		// "amy" comes before "Zed Roe" although 'Z' precedes 'a' by code point, so the list order
		// ignores case.
		assertEquals("amy", row(list, 0, android.R.id.text1));
		assertEquals("Zed Roe", row(list, 1, android.R.id.text1));
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Contacts.getLookupUri(app.getContentResolver(), ContentUris.withAppendedId(Contacts.CONTENT_URI, amy)),
				detail.getData());
		// The contacts list sends "3" as initbottom, while the favourites list sends "1".
		assertEquals("3", detail.getStringExtra("initbottom"));

		// a search made from the showing list opens a new results screen: Android hands it to
		// onNewIntent, which the screen lacks, for a singleTop activity
		assertEquals(ActivityInfo.LAUNCH_MULTIPLE,
				app.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
		// The query "ro" matches "Roe" regardless of case and no other seeded name, so one row
		// remains.
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ro");
		list = contacts(Robolectric.buildActivity(ContactsListActivity.class, search).setup().get());
		assertEquals(1, list.getChildCount());
		assertEquals("Zed Roe", row(list, 0, android.R.id.text1));
	}

	@Test
	public void favouritesListStarredWithNumberTapCallsInfoOpensDetailAndRemoveUnstars() throws Exception {
		PhoneHost.addContact("Amy", "5552000", "5552001");
		PhoneHost.addContact("Bob");
		PhoneHost.addContact("Cid", "5553000");
		ContactLookupHelper.addFavorite(app, "Amy");
		ContactLookupHelper.addFavorite(app, "Bob");
		Activity activity = Robolectric.buildActivity(FavouritesContactListActivity.class).setup().get();
		ListView list = list(activity, R.id.favoriteListView);
		// Bob is starred but has no number, and Cid has a number but is not starred, so only Amy
		// is listed.
		assertEquals(1, list.getChildCount());
		assertEquals("Amy", row(list, 0, R.id.tvNameMain));
		assertEquals("Mobile", row(list, 0, R.id.typeTextView));

		// The call area dials the contact's first number, 5552000, not the second.
		list.getChildAt(0).findViewById(R.id.swipeLeftLinearLayout).performClick();
		assertEquals("tel:5552000", shadowOf(activity).getNextStartedActivity().getDataString());
		list.getChildAt(0).findViewById(R.id.aboutid).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI,
				ContactLookupHelper.getLookupKey(app, "5552000")), detail.getData());
		assertEquals("1", detail.getStringExtra("initbottom"));

		activity.findViewById(R.id.btn_edit).performClick();
		// Edit mode changes the rows, so the list is laid out again before the remove button is
		// read.
		View remove = list(activity, R.id.favoriteListView).getChildAt(0).findViewById(R.id.removeFev);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		assertFalse(starred(app, "Amy"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noFavoriteContactTextView).getVisibility());
	}

	@Test
	public void favouritesAddPicksAContactThatIsStarred() throws Exception {
		PhoneHost.addContact("Amy", "5552000");
		Activity favourites = Robolectric.buildActivity(FavouritesContactListActivity.class).setup().get();
		favourites.findViewById(R.id.addFavoriteContact).performClick();
		Intent pick = shadowOf(favourites).getNextStartedActivity();
		// The intent the add button starts turns the contacts list into a picker: a row click
		// stars that contact, toasts and finishes instead of opening its detail.
		ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class, pick).setup().get();
		shadowOf(contacts(activity)).performItemClick(0);
		assertTrue(starred(app, "Amy"));
		assertEquals("Amy Added to favorite", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// The static pick flag must be false after a pick, so later contact lists open details
		// again.
		assertFalse(FavoritePicker.pending);
	}

	@Test
	public void favouritesShowEachRowsOwnNumberTypeWhenOneIsNeitherHomeMobileNorWork() throws Exception {
		long amy = PhoneHost.addContact("Amy", "5552000");
		PhoneHost.addContact("Bob", "5553000");
		ContentValues main = new ContentValues();
		main.put(Phone.TYPE, Phone.TYPE_MAIN);
		// The update hits every Data row of Amy's raw contact with Phone.TYPE set to TYPE_MAIN, so
		// her number reads "Main" while Bob keeps "Mobile".
		app.getContentResolver().update(Data.CONTENT_URI, main, Data.RAW_CONTACT_ID + "=" + amy, null);
		ContactLookupHelper.addFavorite(app, "Amy");
		ContactLookupHelper.addFavorite(app, "Bob");
		ListView list = list(Robolectric.buildActivity(FavouritesContactListActivity.class).setup().get(), R.id.favoriteListView);
		assertEquals("Main", row(list, 0, R.id.typeTextView));
		assertEquals("Mobile", row(list, 1, R.id.typeTextView));
	}

	@Test
	public void sendSmsSendsTheMessageOrToastsWhenEmpty() {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		Intent intent = new Intent().putExtra("number", "5552000");
		Activity activity = Robolectric.buildActivity(SendSmsActivity.class, intent).setup().get();
		activity.findViewById(R.id.smssendbtn).performClick();
		assertEquals("Enter a number and a message", ShadowToast.getTextOfLatestToast());
		// An empty message sends nothing, only the toast.
		assertNull(sms.getLastSentMultipartTextMessageParams());

		((TextView) activity.findViewById(R.id.smsmessageedit)).setText(new String(new char[200]).replace('\0', 'a'));
		activity.findViewById(R.id.smssendbtn).performClick();
		assertEquals("5552000", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(2, sms.getLastSentMultipartTextMessageParams().getParts().size()); // split when long
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missedCallBadgeShowsTheCountWhileTheListenerIsEnabled() throws Exception {
		// The secure setting lists the app's NotificationService as an enabled notification
		// listener, written as package/class.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				app.getPackageName() + "/" + NotificationService.class.getName());
		app.getSharedPreferences("missedcall_counter", 0).edit().putInt("number_missed_call", 3).commit();
		TextView badge = badge(Robolectric.buildActivity(ContactsListActivity.class).setup().get());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());

		// A count of zero hides the badge; the favourites screen is checked to show it follows the
		// same rule.
		app.getSharedPreferences("missedcall_counter", 0).edit().putInt("number_missed_call", 0).commit();
		badge = badge(Robolectric.buildActivity(FavouritesContactListActivity.class).setup().get());
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void lookupHelperRules() {
		PhoneHost.addContact("Amy", "5552000");
		PhoneHost.addContact("Amy", "5553000");
		// Two contacts named Amy and two holding 5552000 make name-only or number-only matching
		// visible in the checks below.
		PhoneHost.addContact("Ann", "5552000");
		// misses come back as the literal "" the callers compare with ==
		assertSame("", ContactLookupHelper.getLookupKey(app, "5559999"));
		assertSame("", ContactLookupHelper.getContactName(app, ContentUris.withAppendedId(Contacts.CONTENT_URI, 99)));
		// favourites go by display name
		ContactLookupHelper.addFavorite(app, "Amy");
		assertTrue(starred(app, "Amy"));
		assertFalse(starred(app, "Ann"));
		// delete takes only the contact with both that number and that name
		ContactLookupHelper.deleteContact(app, "5552000", "Amy");
		// Only the contact holding both 5552000 and the name Amy is deleted, so Ann keeps 5552000
		// and the other Amy keeps 5553000.
		assertEquals("Ann", ContactLookupHelper.findContactName(app, "5552000"));
		assertEquals("Amy", ContactLookupHelper.findContactName(app, "5553000"));
	}
}
