package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Contact look-ups by number or name on the phone's contacts provider. Names and keys that are
 * not found come back as the literal "", which the callers compare with ==.
 */
public class ContactLookupHelper {

	public static boolean supportsLookupUri() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static String findContactName(Context context, String number) {
		return readByNumber(context, number, PhoneLookup.DISPLAY_NAME);
	}

	public static String getLookupKey(Context context, String number) {
		return readByNumber(context, number, PhoneLookup.LOOKUP_KEY);
	}

	/**
	 * The column of the first contact that has the number, or "".
	 */
	private static String readByNumber(Context context, String number, String column) {
		String value = "";
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { column }, null, null, null);
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			value = cursor.getString(0);
		}
		cursor.close();
		return value;
	}

	public static String getContactName(Context context, Uri contactUri) {
		String name = "";
		Cursor cursor = context.getContentResolver().query(contactUri,
				new String[] { Contacts.DISPLAY_NAME }, null, null, null);
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			name = cursor.getString(0);
		}
		cursor.close();
		return name;
	}

	public static void addFavorite(Context context, String name) {
		setStarred(context, name, 1);
	}

	public static void removeFromFavorites(Context context, String name) {
		setStarred(context, name, 0);
	}

	private static void setStarred(Context context, String name, int starred) {
		ContentValues values = new ContentValues();
		values.put(Contacts.STARRED, starred);
		context.getContentResolver().update(Contacts.CONTENT_URI, values,
				Contacts.DISPLAY_NAME + "=?", new String[] { name });
	}

	/**
	 * Deletes every contact that has the number and carries exactly that display name.
	 */
	public static void deleteContact(Context context, String number, String name) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { PhoneLookup.LOOKUP_KEY, PhoneLookup.DISPLAY_NAME }, null, null, null);
		while (cursor.moveToNext()) {
			if (name.equals(cursor.getString(1))) {
				resolver.delete(Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, cursor.getString(0)),
						null, null);
			}
		}
		cursor.close();
	}

	/**
	 * The "call ended" step of both call screens: the keypad lookup is cleared.
	 */
	public static void resetState() {
		LookupManager.getInstance().setQuery(null);
	}
}
