/*
 * Hosts the recents tab: a call-log fragment, a five-button tab bar, and buttons for all calls and
 * missed calls. Tab clicks start the matching activity only when that tab is not the current one.
 * onPause records in the laststate preferences which screen should come back. On creation it
 * broadcasts two commands to a notification-listener action. On resume, from API 18, it shows a
 * prompt that opens notification-access settings when this package is not among the enabled
 * listeners.
 */
package com.solsanex.os10dialer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RecentCallLog extends FragmentActivity implements View.OnClickListener {
		/**
		 * exitFlag and launchedFromMain work as flags for onPause: if either is 1, "MainActivity"
		 * is saved as the last state; otherwise "recents" is saved.
		 */
		int exitFlag=0;
	ImageView favoritesButton;
	ImageView recentsButton;
	ImageView contactsButton;
	ImageView keypadButton;
	ImageView voicemailButton;
	Button allCallsButton;
	Button missedCallsButton;
	/**
	 * Tabs are numbered 1 favorites, 2 recents, 3 contacts, 4 keypad and 5 voicemail. This screen
	 * starts at 2, and onCreate sets 2 again through selectTab.
	 */
	private int selectedTab=2;
	SharedPreferences lastStatePrefs;
	int launchedFromMain=0;
	boolean notifyEnabled=true;
	boolean showTabs=true;
	boolean favoritesOpened=false;
	boolean voicemailOpened = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_call_log);
		// Two separate broadcasts go to the same action in order, first with command
		// read_notification, then with remove_own_notification. What they do is up to the
		// receiver.
		Intent readNotificationsIntent = new Intent("com.ios.caller.screen.sprite.coc.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
		readNotificationsIntent.putExtra("command", "read_notification");
		sendBroadcast(readNotificationsIntent);
		Intent removeOwnIntent = new Intent("com.ios.caller.screen.sprite.coc.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
		removeOwnIntent.putExtra("command", "remove_own_notification");
		sendBroadcast(removeOwnIntent);
		// selectTab must run before any tab click can work, because it looks up the five buttons
		// and registers this activity as their click listener.
		selectTab(2);
		allCallsButton =  (Button) findViewById(R.id.allapps);
		allCallsButton.setBackgroundResource(R.drawable.recentallcallshover);
		
		missedCallsButton =  (Button) findViewById(R.id.setting);
		missedCallsButton.setBackgroundResource(R.drawable.missedcalls);
		missedCallsButton.setOnClickListener(new MissedCallsListener());
	}
	@Override
	public void onClick(View buttonView) {

		// Each check matches the clicked view to a button and skips the tab equal to selectedTab,
		// so with selectedTab 2 a recents click starts nothing. The transition override below
		// still runs on every click.
		if (buttonView == favoritesButton
				&& selectedTab != 1) {
			startActivity(new Intent(this, FavouritesContactListActivity.class));
			onTabOpened();
			}
		if (buttonView == recentsButton
				&& selectedTab != 2) {
			startActivity(new Intent(this, RecentCallLog.class));
				}
		if (buttonView == contactsButton
				&& selectedTab != 3) {
			startActivity(new Intent(this, ContactsListActivity.class));
		}
		if (buttonView == keypadButton
				&& selectedTab != 4) {
			// Setting this to 1 makes the next onPause store "MainActivity" instead of "recents".
			launchedFromMain = 1;
			startActivity(new Intent(this,
					MainActivity.class));
			}
		if (buttonView == voicemailButton
				&& selectedTab != 5) {
			startActivity(new Intent(this, VoicemailActivity.class));
			onTabOpened();
			}
		overridePendingTransition(R.anim.trans_left_in,
				R.anim.trans_left_out);
	}
	/**
	 * Both save methods write the key laststate in the private laststate file. commit() writes
	 * synchronously before returning.
	 */
	public void saveRecentsState() {
		lastStatePrefs = getSharedPreferences("laststate",MODE_PRIVATE);
		SharedPreferences.Editor edit=lastStatePrefs.edit();
		edit.putString("laststate", "recents");
		edit.commit();
		
	}
	public void saveMainState() {
		lastStatePrefs = getSharedPreferences("laststate",MODE_PRIVATE);
		SharedPreferences.Editor edit=lastStatePrefs.edit();
		edit.putString("laststate", "MainActivity");
		edit.commit();
		
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity, but the rest still runs. It reloads the
		// fragment's call log, sets exitFlag so onPause saves "MainActivity", and brings
		// MainActivity to the top with CLEAR_TOP and EXIT=true. A fragment with id contact_list
		// must exist, because the lookup result is used without a null check.
		super.onBackPressed();
		Calllogfragment logfragment = (Calllogfragment) getSupportFragmentManager().findFragmentById(R.id.contact_list);
		logfragment.loadCallLog();

		exitFlag=1;
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("EXIT", true);  
		startActivity(i); 
		overridePendingTransition(R.anim.hold,android.R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseTabImages();
	
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(launchedFromMain==1||exitFlag==1){
		saveMainState();//it saves the last activity before onPause or bg
		}else
		saveRecentsState();
	}
	public void selectTab(int tabNo) {
		selectedTab = tabNo;

		favoritesButton = (ImageView) findViewById(R.id.favorites);
		recentsButton = (ImageView) findViewById(R.id.recents);
		contactsButton = (ImageView) findViewById(R.id.contacts);
		keypadButton = (ImageView) findViewById(R.id.keypad);
		voicemailButton = (ImageView) findViewById(R.id.voice_mail);

		favoritesButton.setBackgroundResource(R.drawable.favorites);
		recentsButton.setBackgroundResource(R.drawable.recentscallshover);
		contactsButton.setBackgroundResource(R.drawable.contacts);
		keypadButton.setBackgroundResource(R.drawable.keypad);
		voicemailButton.setBackgroundResource(R.drawable.voicemailsettings);

		favoritesButton.setOnClickListener(this);
		recentsButton.setOnClickListener(this);
		contactsButton.setOnClickListener(this);
		keypadButton.setOnClickListener(this);
		voicemailButton.setOnClickListener(this);

		// A tabNo outside 1 to 5 leaves every button unselected. The background drawables set
		// above are the same for every tabNo.
		switch (tabNo) {
		case 1:
			favoritesButton.setSelected(true);
			break;
		case 2:
			recentsButton.setSelected(true);
			break;
		case 3:
			contactsButton.setSelected(true);
			break;
		case 4:
			keypadButton.setSelected(true);
			break;
		case 5:
			voicemailButton.setSelected(true);

		}
	}

	private void onTabOpened() {
	}

	public void releaseTabImages() {
		favoritesButton.setImageBitmap(null);
		recentsButton.setImageBitmap(null);
		contactsButton.setImageBitmap(null);
		keypadButton.setImageBitmap(null);
		voicemailButton.setImageBitmap(null);
	}

		/**
		 * Replaces this screen with Misscalled_List: it starts that screen fading in, then
		 * finishes this activity.
		 */
		class MissedCallsListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(RecentCallLog.this,
						Misscalled_List.class));
				overridePendingTransition(android.R.anim.fade_in,
						R.anim.hold);
				finish();

			}

		}
	
	@Override
	protected void onResume() {
		// On API 18 and up, the prompt is hidden first and shown again when the secure setting
		// enabled_notification_listeners is null or its text does not contain this package name.
		// For example, with the setting null, the prompt is visible and tapping it opens the
		// notification listener settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			LinearLayout accessPrompt = (LinearLayout) findViewById(R.id.checkaccess);
			// to setup notification listener settings
			accessPrompt.setVisibility(View.GONE);
			if(Settings.Secure.getString(this.getApplication().getContentResolver(),
					"enabled_notification_listeners")==null||
				!Settings.Secure.getString(this.getApplication().getContentResolver(),
					"enabled_notification_listeners").contains(this.getApplication().getPackageName())){
				accessPrompt.setVisibility(View.VISIBLE);
				accessPrompt.setOnClickListener(new NotificationSettingsListener());
	}
			
		}
	
		
		super.onResume();
	}
	class NotificationSettingsListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
		}
		
	}
}
