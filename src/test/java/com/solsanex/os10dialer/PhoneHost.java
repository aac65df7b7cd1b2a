package com.solsanex.os10dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;

import host.PhoneDataStandIn;

/**
 * What the phone gives the app and Robolectric lacks: its contacts and call-log providers (the
 * stand-in in stubs/host), its SMS service, a media player that plays the keypad tones, and the
 * permissions the user grants in the system settings. Tests and
 * the start fill the providers through their own insert calls.
 */
final class PhoneHost {

	static Application install() throws Exception {
		Robolectric.setupContentProvider(PhoneDataStandIn.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(PhoneDataStandIn.class, CallLog.AUTHORITY);
		// The phone's SMS service: SmsManager asks it for the SMS subscription before it splits or
		// sends a message (Robolectric's SmsManager then keeps what is sent).
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, method, args) -> method.getReturnType() == int.class ? (Object) 1
						: method.getReturnType() == boolean.class ? (Object) false : new Binder()));
		// The phone's media player plays any sound it is given: a tone of 150 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		return app;
	}

	/** A contact with a mobile number for each number given; returns its contact id. */
	static long addContact(String name, String... numbers) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues row = new ContentValues();
		row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		row.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		row.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(ContactsContract.Data.CONTENT_URI, row);
		for (String number : numbers) {
			row = new ContentValues();
			row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			row.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			row.put(Phone.NUMBER, number);
			row.put(Phone.TYPE, Phone.TYPE_MOBILE);
			resolver.insert(ContactsContract.Data.CONTENT_URI, row);
		}
		return id;
	}

	/** A call-log row; type is CallLog.Calls.INCOMING_TYPE, OUTGOING_TYPE or MISSED_TYPE. */
	static Uri addCall(String number, String cachedName, int type, long date, int durationSeconds) {
		ContentValues row = new ContentValues();
		row.put(CallLog.Calls.NUMBER, number);
		row.put(CallLog.Calls.CACHED_NAME, cachedName);
		row.put(CallLog.Calls.TYPE, type);
		row.put(CallLog.Calls.DATE, date);
		row.put(CallLog.Calls.DURATION, durationSeconds);
		row.put(CallLog.Calls.NEW, 1);
		row.put(CallLog.Calls.IS_READ, 0);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
	}
}
