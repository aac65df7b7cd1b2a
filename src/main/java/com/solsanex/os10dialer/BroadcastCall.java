package com.solsanex.os10dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastCall extends BroadcastReceiver {
	boolean enabled;
	String logTag;
	public BroadcastCall() {
		this.enabled = true;
		this.logTag = "log";
	}

	/**
	 * The broadcast is received and ignored; nothing is read from the intent.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
