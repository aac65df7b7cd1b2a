/*
 * Listens to status-bar notifications and replaces the system missed-call notification with the
 * app's own, posted under id 9999. When an id 1 notification matches by title or telecom package,
 * it records what is needed to cancel it, broadcasts clearall to its own CommandReceiver,
 * increments a counter kept in a static field and in preferences, then builds the new
 * notification. CommandReceiver cancels the system one and, through a read_notification broadcast,
 * marks missed calls read in the call log. PhoneStateReceiver keeps the latest incoming number
 * used for name, photo and actions.
 */
package com.solsanex.os10dialer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Random;

/**
 * Lint's API-level checks are silenced, so each version-specific call depends on the SDK_INT
 * branches around it.
 */
@SuppressLint("NewApi")
public class NotificationService extends NotificationListenerService {

	NotificationManager notificationManager;

	private CommandReceiver commandReceiver;
	private String logTag = getClass().getSimpleName();
	private PhoneStateReceiver phoneStateReceiver;
	/**
	 * Static, so it lasts beyond one service instance in the same process;
	 * showMissedCallNotification reads the preference copy and uses this only as its default.
	 */
	static int missedCallCount = 0;

	NotificationCompat.Builder notificationBuilder;
	private Bitmap contactPhoto;

	/**
	 * Last incoming number from PhoneStateReceiver; while it is null the notification is built
	 * without a name, photo or actions.
	 */
	public String phoneNumber;
	boolean photoLoaded = true;

	/**
	 * Key of the last matched system notification, used on Lollipop and later to cancel it by key.
	 */
	public String notificationKey = "";
	/**
	 * Tag and package serve the same purpose from Jelly Bean MR2 up to Lollipop, where cancelling
	 * takes package, tag and id.
	 */
	public String notificationTag;
	public String notificationPackage;
	public String notificationTitle;
	public int notificationId;

	SharedPreferences counterPrefs;
	SharedPreferences.Editor editor;

	Intent clearAllIntent;

	@Override
	public void onCreate() {
		super.onCreate();

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Both receivers are registered here and unregistered in onDestroy, so they live only as
		// long as the service.
		commandReceiver = new CommandReceiver();
		IntentFilter filter = new IntentFilter();
		// This one action carries both the clearall and read_notification commands the service
		// sends to itself, so CommandReceiver receives both.
		filter.addAction("com.ios.caller.screen.sprite.coc.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
		registerReceiver(commandReceiver, filter);

		phoneStateReceiver = new PhoneStateReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(phoneStateReceiver, filter2);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(commandReceiver);
		unregisterReceiver(phoneStateReceiver);
	}

	class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("command").equals("clearall")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Cancels the system notification recorded in onNotificationPosted, then sends
					// read_notification so this same receiver clears the unread state.
					cancelNotification(notificationKey);

					Intent readIntent = new Intent("com.ios.caller.screen.sprite.coc.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
					readIntent.putExtra("command", "read_notification");
					sendBroadcast(readIntent);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					// The id 1 here is the only id onNotificationPosted accepts.
					cancelNotification(notificationPackage, notificationTag, 1);

					Intent readIntent = new Intent("com.ios.caller.screen.sprite.coc.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
					readIntent.putExtra("command", "read_notification");
					sendBroadcast(readIntent);
				}
			}

			else if (intent.getStringExtra("command").equals("remove_own_notification")) {
				// Resets both counter copies and removes the app's own notification, so the next
				// missed call shows the single-call layout again.
				missedCallCount = 0;
				counterPrefs = getApplicationContext().getSharedPreferences("missedcall_counter", Context.MODE_PRIVATE);
				editor = counterPrefs.edit();
				editor.putInt("number_missed_call", 0).commit();
				notificationManager.cancel(9999);
			}

			else if (intent.getStringExtra("command").equals("read_notification")) {
				ContentValues values = new ContentValues();
				// Clears NEW and, from Ice Cream Sandwich on, sets IS_READ for missed-type rows
				// still marked new; the type goes in as a bound argument.
				values.put(CallLog.Calls.NEW, 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					values.put(CallLog.Calls.IS_READ, 1);
				}
				StringBuilder where = new StringBuilder();
				where.append(CallLog.Calls.NEW);
				where.append(" = 1 AND ");
				where.append(CallLog.Calls.TYPE);
				where.append(" = ?");
				getContentResolver().update(CallLog.Calls.CONTENT_URI, values, where.toString(),
						new String[] { Integer.toString(CallLog.Calls.MISSED_TYPE) });

				ContentValues values1 = new ContentValues();
				values1.put(CallLog.Calls.IS_READ, true);
				context.getContentResolver().update(CallLog.Calls.CONTENT_URI, values1, where.toString(),
						new String[] { Integer.toString(CallLog.Calls.MISSED_TYPE) });

				Uri uri = CallLog.Calls.CONTENT_URI;

				ContentValues values2 = new ContentValues();
				values2.put(CallLog.Calls.IS_READ, true);

				try {
					// Marks every missed-type row read, new or not; a failure is only printed.
					getContentResolver().update(uri, values2, CallLog.Calls.TYPE + "=?", new String[] { Integer.toString(CallLog.Calls.MISSED_TYPE) });
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	public class PhoneStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only non-outgoing broadcasts that carry an incoming number overwrite phoneNumber; a
			// state change without the extra keeps the previous one.
			if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				if (intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) != null) {
					phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				}

			}
		}
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		notificationId=sbn.getId();
		// Only notifications with id 1 are examined; for others just notificationId is updated.
		if(sbn.getId()==1){
			counterPrefs = getApplicationContext().getSharedPreferences("missedcall_counter", Context.MODE_PRIVATE);
			editor = counterPrefs.edit();
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				
				String title = sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);

				// From Lollipop on a title of "Missed call(s)" or the telecom package counts as a
				// match; a non-matching id 1 notification only has its title stored.
				if ("Missed calls".equals(title) || "Missed call".equals(title) || sbn.getPackageName().equals("com.android.server.telecom")) {

					// The key identifies exactly this notification for the later cancel by key.
					notificationKey = sbn.getKey();

					clearAllIntent = new Intent("com.ios.caller.screen.sprite.coc.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
					clearAllIntent.putExtra("command", "clearall");
					sendBroadcast(clearAllIntent);

					// One increment per matched posting: three posts give 1, 2, 3, and the second
					// and third use the aggregate layout.
					missedCallCount++;
					editor.putInt("number_missed_call", missedCallCount).commit();
					showMissedCallNotification();
					// Drops the builder and photo after posting so the bitmap is not held between
					// calls; System.gc only requests a collection.
					clearState();
				} else {
					notificationTitle = title;
				}
			} 
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				
				String title = sbn.getNotification().extras.getString("android.title");

				// Before Lollipop the title is read by its raw extras key and null-checked before
				// comparing.
				if (sbn.getPackageName().equals("com.android.server.telecom")
						|| title != null && (title.equals("Missed calls") || title.equals("Missed call"))) {

					notificationTag = sbn.getTag();
					notificationPackage = sbn.getPackageName();
					clearAllIntent = new Intent("com.ios.caller.screen.sprite.coc.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
					clearAllIntent.putExtra("command", "clearall");
					sendBroadcast(clearAllIntent);

					missedCallCount++;
					editor.putInt("number_missed_call", missedCallCount).commit();
					showMissedCallNotification();
					clearState();
				}
			}
		}
	}
	

	private void clearState() {
		notificationBuilder = null;
		contactPhoto = null;
		System.gc();
	}

	public void showMissedCallNotification() {
		
		// The stored counter picks the layout: 1 gives a per-caller notification, more than 1 a
		// count such as "3 missed calls".
		if (counterPrefs.getInt("number_missed_call", missedCallCount) == 1) {
			
			try {
				// Uses the matched contact's display photo; a FileNotFoundException, as when no
				// such photo exists, sets photoLoaded false so the builder without a large icon is
				// chosen.
				contactPhoto = loadContactPhoto(Long.parseLong(lookupContactId(phoneNumber)));
				photoLoaded = true;
			} catch (FileNotFoundException e) {
				photoLoaded = false;
			} catch (IOException e) {}
			
			// The three action intents differ only in their action string and all carry the same
			// number as phoneNo.
			Intent callBackIntent = new Intent(getBaseContext(), CallbackService.class).setAction("callback");
			callBackIntent.putExtra("phoneNo", phoneNumber);
			
			Intent textIntent = new Intent(getBaseContext(), CallbackService.class).setAction("text");
			textIntent.putExtra("phoneNo", phoneNumber);
			
			Intent whatsAppIntent = new Intent(getBaseContext(), CallbackService.class).setAction("whatsapp");
			whatsAppIntent.putExtra("phoneNo", phoneNumber);
			
			
			String name = lookupContactName(phoneNumber);
			// Falls back to the raw number when no contact matches.
			if(name==null){
				name=phoneNumber;
			}
			
			if (phoneNumber != null) {
				if (photoLoaded) {
					
					// FLAG_CANCEL_CURRENT replaces an earlier pending intent for the same intent
					// and request code, so each action carries the current number.
					notificationBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(
							getBaseContext())
							.setContentTitle("Missed call")
							.setLargeIcon(contactPhoto)
							.setSmallIcon(R.drawable.stat_notify_missed_call).setColor(Color.parseColor("#4eda5f"))
							.setContentText(name)
							.addAction(0, "CALL BACK",PendingIntent.getService(getBaseContext(), 0, callBackIntent, PendingIntent.FLAG_CANCEL_CURRENT))
							.addAction(0,"     TEXT", PendingIntent.getService(getBaseContext(),0, textIntent, PendingIntent.FLAG_CANCEL_CURRENT))
							.addAction(0,"WHATSAPP",PendingIntent.getService(getBaseContext(), 0,whatsAppIntent , PendingIntent.FLAG_CANCEL_CURRENT))
							.setWhen(System.currentTimeMillis()).setAutoCancel(true);
				} else {
					notificationBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(
							getBaseContext())
							.setContentTitle("Missed call")
							.setSmallIcon(R.drawable.stat_notify_missed_call).setColor(Color.parseColor("#4eda5f"))
							.setContentText(name)
							.addAction(0, "CALL BACK",PendingIntent.getService(getBaseContext(), 0, callBackIntent, PendingIntent.FLAG_CANCEL_CURRENT))
							.addAction(0,"     TEXT", PendingIntent.getService(getBaseContext(),0, textIntent, PendingIntent.FLAG_CANCEL_CURRENT))
							.addAction(0,"WHATSAPP",PendingIntent.getService(getBaseContext(), 0,whatsAppIntent , PendingIntent.FLAG_CANCEL_CURRENT))
							.setWhen(System.currentTimeMillis()).setAutoCancel(true);

				}
			} else {
				// No number came with the call, so there is no one to call back or text.
				notificationBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(
						getBaseContext())
						.setContentTitle("Missed call")
						.setSmallIcon(R.drawable.stat_notify_missed_call).setColor(Color.parseColor("#4eda5f"))
						.setWhen(System.currentTimeMillis()).setAutoCancel(true);
			}
			

		}

		else if (counterPrefs.getInt("number_missed_call", missedCallCount) > 1) {

			notificationBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(
					getBaseContext())
					.setSmallIcon(R.drawable.stat_notify_missed_call).setColor(Color.parseColor("#4eda5f"))
					.setContentTitle("Missed calls")
					.setContentText(counterPrefs.getInt("number_missed_call", missedCallCount) + " missed calls")
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);
		}

		// Tapping the notification body opens the full call log through a back stack built by
		// TaskStackBuilder.
		Intent resultIntent = new Intent(getBaseContext(), RecentCallLog.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(getBaseContext());
		stackBuilder.addNextIntent(resultIntent);

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

		notificationBuilder.setContentIntent(resultPendingIntent);
		// The fixed id 9999 makes each new post replace the previous one, and
		// remove_own_notification cancels that same id.
		notificationManager.notify(9999,  notificationBuilder.build());
	}

	private Bitmap loadContactPhoto(Long contactId) throws IOException {
		ContentResolver cr = getContentResolver();
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

		// Appends the display-photo path to the contact URI, and getBitmap decodes the stream
		// opened from it.
		Uri photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);

		return MediaStore.Images.Media.getBitmap(cr, photoUri);
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {

	}

	String lookupContactId(String phoneNumber) {
		ContentResolver contentResolver = getContentResolver();
		String number = Uri.encode(phoneNumber);
		int phoneContactID = new Random().nextInt();

		Cursor contactLookupCursor = contentResolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, number),
				new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID }, null, null, null);

		// When several rows match, the loop keeps the last row's _ID.
		while (contactLookupCursor.moveToNext()) {
			phoneContactID = contactLookupCursor.getInt(contactLookupCursor.getColumnIndexOrThrow(PhoneLookup._ID));
		}

		contactLookupCursor.close();
		
		// Returned as text; showMissedCallNotification parses it back with Long.parseLong.
		return phoneContactID + "";
	}

	private String lookupContactName(String phoneNumber) {
		String[] projection = new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER };
		String contactName = null;

		Cursor cursor = getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)), projection, null, null, null);

		// Takes the first match's display name; with no match it stays null and the caller shows
		// the number instead.
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
		}
		cursor.close();

		return contactName;

	}

}
