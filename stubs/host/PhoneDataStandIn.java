// Stand-in for the phone's contacts provider (authority "com.android.contacts") and call-log
// provider (authority "call_log"), host parts that Robolectric lacks. One SQLite database serves
// the URIs this app uses; selections and sort orders are handed to SQLite as given. Register it
// under both authorities:
//   Robolectric.setupContentProvider(PhoneDataStandIn.class, ContactsContract.AUTHORITY);
//   Robolectric.setupContentProvider(PhoneDataStandIn.class, CallLog.AUTHORITY);
// Each contact has exactly one raw contact (same _id); its lookup key is "0r" + _id.
// "COLLATE LOCALIZED" in sort orders works as given: Robolectric's native SQLite has that collation.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhoneDataStandIn extends ContentProvider {
	private static final int CONTACTS = 1, CONTACT = 2, CONTACT_DATA = 3, CONTACT_PHOTO = 4,
			CONTACT_DISPLAY_PHOTO = 5, LOOKUP = 6, LOOKUP_DATA = 7, LOOKUP_PHOTO = 8,
			CONTACTS_FILTER = 9, RAW_CONTACTS = 10, DATA = 11, PHONES = 12, EMAILS = 13,
			PHONE_LOOKUP = 14, GROUPS = 15, PHOTO_DIMENSIONS = 16, CALLS = 17, CALL = 18;

	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String c = ContactsContract.AUTHORITY;
		matcher.addURI(c, "contacts", CONTACTS);
		matcher.addURI(c, "contacts/#", CONTACT);
		matcher.addURI(c, "contacts/#/data", CONTACT_DATA);
		matcher.addURI(c, "contacts/#/photo", CONTACT_PHOTO);
		matcher.addURI(c, "contacts/#/display_photo", CONTACT_DISPLAY_PHOTO);
		matcher.addURI(c, "contacts/lookup/*", LOOKUP);
		matcher.addURI(c, "contacts/lookup/*/#", LOOKUP);
		matcher.addURI(c, "contacts/lookup/*/data", LOOKUP_DATA);
		matcher.addURI(c, "contacts/lookup/*/#/data", LOOKUP_DATA);
		matcher.addURI(c, "contacts/lookup/*/photo", LOOKUP_PHOTO);
		matcher.addURI(c, "contacts/lookup/*/#/photo", LOOKUP_PHOTO);
		matcher.addURI(c, "contacts/filter", CONTACTS_FILTER);
		matcher.addURI(c, "contacts/filter/*", CONTACTS_FILTER);
		matcher.addURI(c, "raw_contacts", RAW_CONTACTS);
		matcher.addURI(c, "data", DATA);
		matcher.addURI(c, "data/phones", PHONES);
		matcher.addURI(c, "data/emails", EMAILS);
		matcher.addURI(c, "phone_lookup", PHONE_LOOKUP);
		matcher.addURI(c, "phone_lookup/*", PHONE_LOOKUP);
		matcher.addURI(c, "groups", GROUPS);
		matcher.addURI(c, "photo_dimensions", PHOTO_DIMENSIONS);
		matcher.addURI(CallLog.AUTHORITY, "calls", CALLS);
		matcher.addURI(CallLog.AUTHORITY, "calls/#", CALL);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new PhoneDatabase(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = matcher.match(uri);
		if (match == PHOTO_DIMENSIONS) {
			MatrixCursor dimensions = new MatrixCursor(new String[] {
					ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM,
					ContactsContract.DisplayPhoto.THUMBNAIL_MAX_DIM });
			// Fixed sizes in this stub; the phone's contacts provider reports the sizes configured
			// on the device.
			dimensions.addRow(new Object[] { 720, 96 });
			return dimensions;
		}
		String table;
		String where = null;
		String[] whereArgs = null;
		switch (match) {
			case CONTACTS:
				table = "view_contacts";
				break;
			case CONTACT:
				table = "view_contacts";
				where = "_id = ?";
				whereArgs = new String[] { uri.getLastPathSegment() };
				break;
			case LOOKUP:
				table = "view_contacts";
				where = "lookup = ?";
				whereArgs = new String[] { uri.getPathSegments().get(2) };
				break;
			case CONTACTS_FILTER:
				table = "view_contacts";
				if (uri.getPathSegments().size() > 2) {
					// a filter matches the start of any word of the display name
					where = "(display_name LIKE ? || '%' OR display_name LIKE '% ' || ? || '%')";
					whereArgs = new String[] { uri.getLastPathSegment(), uri.getLastPathSegment() };
				}
				break;
			case CONTACT_DATA:
			case CONTACT_PHOTO:
				table = match == CONTACT_PHOTO ? "view_photos" : "view_data";
				where = "contact_id = ?";
				whereArgs = new String[] { uri.getPathSegments().get(1) };
				break;
			case LOOKUP_DATA:
			case LOOKUP_PHOTO:
				table = match == LOOKUP_PHOTO ? "view_photos" : "view_data";
				where = "lookup = ?";
				whereArgs = new String[] { uri.getPathSegments().get(2) };
				break;
			case PHONE_LOOKUP:
				// Only an exact match of the normalized number finds a row in this stub, unlike
				// the phone's contacts provider, which also matches numbers that differ in prefix
				// by comparing their trailing digits.
				table = "view_phone_lookup";
				where = "normalized_number = ?";
				// an empty number (phone_lookup/) finds nothing
				whereArgs = new String[] { uri.getPathSegments().size() > 1
						? PhoneNumberUtils.normalizeNumber(uri.getLastPathSegment()) : "" };
				break;
			case DATA:
				table = "view_data";
				break;
			case PHONES:
				table = "view_phones";
				break;
			case EMAILS:
				table = "view_emails";
				break;
			case CALL:
				table = "calls";
				where = "_id = ?";
				whereArgs = new String[] { uri.getLastPathSegment() };
				break;
			default:
				table = tableFor(match, uri);
				break;
		}
		if (where != null) {
			selection = selection == null ? where : where + " AND (" + selection + ")";
			selectionArgs = concat(whereArgs, selectionArgs);
		}
		Cursor cursor = helper.getReadableDatabase().query(table, projection, selection,
				selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), root(uri));
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = matcher.match(uri);
		String table = tableFor(match, uri);
		values = new ContentValues(values);
		if (match == DATA && Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
			values.put(Phone.NORMALIZED_NUMBER, PhoneNumberUtils.normalizeNumber(values.getAsString(Phone.NUMBER)));
		}
		// "_id" names a column for an empty row (a new raw contact), which SQLite cannot insert bare
		long id = helper.getWritableDatabase().insert(table, "_id", values);
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return write(uri, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return write(uri, null, selection, selectionArgs);
	}

	/**
	 * An update, or without values a delete. Contacts are a view: the raw contacts behind the rows
	 * it selects change (deleting a raw contact deletes its data rows by trigger).
	 */
	private int write(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = matcher.match(uri);
		String table;
		if (match == CONTACTS || match == CONTACT || match == LOOKUP) {
			table = "raw_contacts";
			selection = contactsSelection(match, selection);
			selectionArgs = contactsArgs(match, uri, selectionArgs);
		} else if (match == CALL) {
			table = "calls";
			selection = "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
			selectionArgs = concat(new String[] { uri.getLastPathSegment() }, selectionArgs);
		} else {
			table = tableFor(match, uri);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = values == null ? db.delete(table, selection, selectionArgs)
				: db.update(table, values, selection, selectionArgs);
		notifyChange(uri);
		return count;
	}

	/**
	 * Contacts/<id>/display_photo: the contact's photo as a file, or FileNotFoundException when it
	 * has none.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (matcher.match(uri) != CONTACT_DISPLAY_PHOTO) {
			throw new FileNotFoundException(uri.toString());
		}
		String contactId = uri.getPathSegments().get(1);
		Cursor cursor = helper.getReadableDatabase().query("view_photos",
				new String[] { Photo.PHOTO }, "contact_id = ?", new String[] { contactId },
				null, null, null);
		byte[] photo = null;
		if (cursor.moveToFirst()) {
			photo = cursor.getBlob(0);
		}
		cursor.close();
		if (photo == null) {
			throw new FileNotFoundException("No photo for contact " + contactId);
		}
		File file = new File(getContext().getCacheDir(), "display_photo_" + contactId);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(photo);
			out.close();
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI in this stub, unlike the phone's contacts and call-log providers,
		// which give a MIME type for the URIs they serve.
		return null;
	}

	private static String tableFor(int match, Uri uri) {
		switch (match) {
			case RAW_CONTACTS:
				return "raw_contacts";
			case DATA:
				return "data";
			case GROUPS:
				return "groups";
			case CALLS:
				return "calls";
			default:
				throw new IllegalArgumentException("Not served by this stand-in: " + uri);
		}
	}

	private static String contactsSelection(int match, String selection) {
		String where = match == CONTACTS ? "1" : match == CONTACT ? "_id = ?" : "lookup = ?";
		return "_id IN (SELECT _id FROM view_contacts WHERE " + where
				+ (selection == null ? "" : " AND (" + selection + ")") + ")";
	}

	private static String[] contactsArgs(int match, Uri uri, String[] selectionArgs) {
		if (match == CONTACTS) {
			return selectionArgs;
		}
		String arg = match == CONTACT ? uri.getLastPathSegment() : uri.getPathSegments().get(2);
		return concat(new String[] { arg }, selectionArgs);
	}

	private static String[] concat(String[] first, String[] second) {
		if (second == null) {
			return first;
		}
		String[] all = new String[first.length + second.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	/**
	 * Any change is told on the authority's root, which every cursor watches (as the phone's
	 * contacts provider does), so loaders reload.
	 */
	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(root(uri), null);
	}

	private static Uri root(Uri uri) {
		return Uri.parse("content://" + uri.getAuthority());
	}

	/**
	 * One table per concept (raw contacts, their data rows, groups, calls); contacts, phones,
	 * emails, photos and phone lookups are views over them.
	 */
	static class PhoneDatabase extends SQLiteOpenHelper {

		PhoneDatabase(Context context) {
			super(context, "phone_data_stand_in.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " account_type TEXT, account_name TEXT, starred INTEGER NOT NULL DEFAULT 0)");
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
					+ " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
					+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data15 BLOB)");
			db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
					+ " name TEXT, type INTEGER, date INTEGER, duration INTEGER,"
					+ " new INTEGER NOT NULL DEFAULT 1, is_read INTEGER NOT NULL DEFAULT 0)");
			db.execSQL("CREATE TRIGGER raw_contact_deleted AFTER DELETE ON raw_contacts"
					+ " BEGIN DELETE FROM data WHERE raw_contact_id = OLD._id; END");
			db.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id, '0r' || r._id AS lookup,"
					+ " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
					+ StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
					+ " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
					+ Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number,"
					+ " (SELECT _id FROM data WHERE raw_contact_id = r._id AND mimetype = '"
					+ Photo.CONTENT_ITEM_TYPE + "') AS photo_id,"
					+ " r.starred AS starred FROM raw_contacts r");
			db.execSQL("CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id,"
					+ " c.lookup, c.display_name, c.has_phone_number, c.photo_id, c.starred"
					+ " FROM data d JOIN view_contacts c ON c._id = d.raw_contact_id");
			db.execSQL("CREATE VIEW view_phones AS SELECT * FROM view_data WHERE mimetype = '"
					+ Phone.CONTENT_ITEM_TYPE + "'");
			db.execSQL("CREATE VIEW view_emails AS SELECT * FROM view_data WHERE mimetype = '"
					+ Email.CONTENT_ITEM_TYPE + "'");
			db.execSQL("CREATE VIEW view_photos AS SELECT * FROM view_data WHERE mimetype = '"
					+ Photo.CONTENT_ITEM_TYPE + "'");
			db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, lookup,"
					+ " display_name, has_phone_number, photo_id, starred, data1 AS number,"
					+ " data2 AS type, data3 AS label, data4 AS normalized_number FROM view_phones");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
