package com.solsanex.os10dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;

import unnamed.ContactLookupHelper;

public class BroadcastCall extends BroadcastReceiver {
	boolean enabled;
	String logTag;
	/**
	 * Static because the system makes a new receiver for every broadcast. Set while a call rings;
	 * the first OFFHOOK after it (the answer) takes it, so the twin OFFHOOK opens no second screen;
	 * IDLE forgets it.
	 */
	static String incomingNumber;
	public BroadcastCall() {
		this.enabled = true;
		this.logTag = "log";
	}

	/**
	 * The app's call receiver, driven by the "settings" preferences. An outgoing call is first
	 * held by the child lock, then shows OutgoingScreen; an answered incoming call shows
	 * CallReceivedScreen. Both screens start after their delay from ScreenDelayActivity.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			if (settings.getBoolean("childlock", false)) {
				// A "correct" of false means Childlock has just accepted the passcode and is
				// dialling this call, so it goes ahead once.
				if (!settings.getBoolean("correct", true)) {
					settings.edit().putBoolean("correct", true).commit();
				} else {
					setResultData(null);
					Intent lockIntent = new Intent(context, Childlock.class);
					lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					lockIntent.putExtra("phoneNo", number);
					context.startActivity(lockIntent);
					return;
				}
			}
			if (settings.getBoolean("offonoutgoing", true)) {
				Intent outgoingIntent = new Intent(context, OutgoingScreen.class);
				outgoingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				outgoingIntent.putExtra("Number", number);
				outgoingIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
				new Handler().postDelayed(new ScreenStarter(context, outgoingIntent),
						settings.getInt("outgoingdelay", 500));
			}
		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				// Newer systems send each state twice, in no set order, once without the number;
				// that copy must not wipe the number out.
				String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				if (number != null) {
					incomingNumber = number;
				}
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				if (incomingNumber != null && settings.getBoolean("offonincoming", true)
						&& settings.getBoolean("offoncallreceived", true)) {
					Intent receivedIntent = new Intent(context, CallReceivedScreen.class);
					receivedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					receivedIntent.putExtra("incoming_phone_number", incomingNumber);
					receivedIntent.putExtra("contactName", ContactLookupHelper.findContactName(context, incomingNumber));
					new Handler().postDelayed(new ScreenStarter(context, receivedIntent),
							settings.getInt("incomingdelay", 400));
				}
				incomingNumber = null;
			} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				incomingNumber = null;
			}
		}
	}

	/**
	 * Starts a call screen once its delay has passed.
	 */
	class ScreenStarter implements Runnable {
		final Context context;
		final Intent intent;

		ScreenStarter(Context context, Intent intent) {
			this.context = context;
			this.intent = intent;
		}

		@Override
		public void run() {
			context.startActivity(intent);
		}
	}
}
