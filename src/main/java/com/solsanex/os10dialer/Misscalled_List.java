/*
 * Shows the missed-calls screen of the recents tab, with a bottom bar of five tab icons that open
 * other screens and a button that switches to the full call log. setTab must run after
 * setContentView because it looks up the icon views and makes this activity their click listener,
 * and onDestroy and clearIcons depend on those fields being set. Leaving through the keypad icon
 * or the back key sets a flag that onPause reads to decide which screen name it stores under the
 * "laststate" preference.
 */
package com.solsanex.os10dialer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class Misscalled_List extends FragmentActivity implements View.OnClickListener {

	/**
	 * Tab ids compared against selectedTab in onClick and matched in the setTab switch; any other
	 * value selects no icon.
	 */
	private static final int TAB_INDEX_FAVORITES = 1;
	private static final int TAB_INDEX_RECENTS = 2;
	private static final int TAB_INDEX_CONTACTS = 3;
	private static final int TAB_INDEX_KEYPAD = 4;
	private static final int TAB_INDEX_VOICEMAIL = 5;

	Button missedCallsButton, allCallsButton;
	SharedPreferences prefs;
	/**
	 * Set to 1 when leaving through the keypad tab and never reset here, so every later onPause of
	 * this instance records MainActivity instead of recents.
	 */
	int exitFlag = 0;
	int backFlag = 0;

	ImageView favoritesIcon, recentsIcon, contactsIcon, keypadIcon,voicemailIcon;

	/**
	 * The tab this screen stands for; onClick skips the icon whose index equals it, so tapping
	 * recents here starts nothing.
	 */
	private int selectedTab = TAB_INDEX_RECENTS;
	boolean ready = true, visible = true, locked = false, dirty = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		// Runs before the buttons are looked up and fills the icon fields that onClick, onDestroy
		// and clearIcons use.
		setTab(TAB_INDEX_RECENTS);
		missedCallsButton = (Button) findViewById(R.id.setting);
		missedCallsButton.setBackgroundResource(R.drawable.missedcallshover);

		allCallsButton = (Button) findViewById(R.id.allapps);
		allCallsButton.setBackgroundResource(R.drawable.recentallcalls);
		// Only the all-calls button gets a listener; the missed-calls button just shows its hover
		// image as the current choice.
		allCallsButton.setOnClickListener(new RecentCallsOpener());


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		favoritesIcon.setImageBitmap(null);
		recentsIcon.setImageBitmap(null);
		contactsIcon.setImageBitmap(null);
		keypadIcon.setImageBitmap(null);
		voicemailIcon.setImageBitmap(null);
	}
	
	@Override
	public void onClick(View v) {
		if (v == favoritesIcon && selectedTab != TAB_INDEX_FAVORITES) {
			startActivity(new Intent(this, FavouritesContactListActivity.class));
			finishTabSwitch();

		}

		if (v == recentsIcon && selectedTab != TAB_INDEX_RECENTS) {
			startActivity(new Intent(this, Misscalled_List.class));

		}

		if (v == contactsIcon && selectedTab != TAB_INDEX_CONTACTS) {

			startActivity(new Intent(this, ContactsListActivity.class));
		}

		if (v == keypadIcon && selectedTab != TAB_INDEX_KEYPAD) {
			// Set before startActivity so it is already 1 when onPause runs as the keypad screen
			// comes forward.
			exitFlag = 1;
			startActivity(new Intent(this, MainActivity.class));
		}
		if (v == voicemailIcon && selectedTab != TAB_INDEX_VOICEMAIL) {
			startActivity(new Intent(this, VoicemailActivity.class));
			finishTabSwitch();
		}

		// Runs on every click, including clicks that started no screen.
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	}
	


	class RecentCallsOpener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(Misscalled_List.this, RecentCallLog.class));
			overridePendingTransition(android.R.anim.fade_in, R.anim.hold);
			// finish removes this screen so going back does not return to the missed list.
			finish();
		}
	}

	public void saveRecentsState() {

		// Both save methods write the same key in the same file, so whichever runs last decides
		// the stored state.
		prefs = getSharedPreferences("laststate", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("laststate", "recents");
		ed.commit();
	}

	public void saveMainState() {

		prefs = getSharedPreferences("laststate", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("laststate", "MainActivity");
		ed.commit();
	}

	@Override
	public void onBackPressed() {

		// super finishes the activity first; the fragment refresh and the restart below still run
		// in this call.
		super.onBackPressed();

		FragmentManager fm = getSupportFragmentManager();
		Misscall_Fragment missedFragment = (Misscall_Fragment) fm.findFragmentById(R.id.contact_list);
		missedFragment.refreshCallLog();

		// Makes the onPause that follows store MainActivity as the last state.
		backFlag = 1;
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		// CLEAR_TOP brings an existing MainActivity forward and drops any activities above it in
		// the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXIT", true);
		startActivity(intent);
		overridePendingTransition(R.anim.hold, android.R.anim.fade_out);

		clearIcons();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Example: after a keypad tap exitFlag is 1, so the preference becomes MainActivity;
		// switching to contacts leaves both flags 0 and stores recents.
		if (exitFlag == 1 || backFlag == 1) {

			saveMainState();
		}

		else {

			saveRecentsState();
		}

	}


	/** Shows the tab with the specified index. */
	public void setTab(int tabIndex) {
		// Each call looks up the icon views again and resets every background; recents always gets
		// its hover image, whatever tabIndex is.
		this.selectedTab = tabIndex;
		favoritesIcon = (ImageView) findViewById(R.id.favorites);
		recentsIcon = (ImageView) findViewById(R.id.recents);
		contactsIcon = (ImageView) findViewById(R.id.contacts);
		keypadIcon = (ImageView) findViewById(R.id.keypad);
		voicemailIcon = (ImageView) findViewById(R.id.voice_mail);

		favoritesIcon.setBackgroundResource(R.drawable.favorites);
		recentsIcon.setBackgroundResource(R.drawable.recentscallshover);
		contactsIcon.setBackgroundResource(R.drawable.contacts);
		keypadIcon.setBackgroundResource(R.drawable.keypad);
		voicemailIcon.setBackgroundResource(R.drawable.voicemailsettings);


		favoritesIcon.setOnClickListener(this);
		recentsIcon.setOnClickListener(this);
		contactsIcon.setOnClickListener(this);
		keypadIcon.setOnClickListener(this);
		voicemailIcon.setOnClickListener(this);


		// setSelected puts the chosen icon in the selected view state; an index outside 1 to 5
		// reaches default and marks none.
		switch (tabIndex) {


		case TAB_INDEX_FAVORITES:
			favoritesIcon.setSelected(true);
			break;

		case TAB_INDEX_RECENTS:
			recentsIcon.setSelected(true);
			break;

		case TAB_INDEX_CONTACTS:
			contactsIcon.setSelected(true);
			break;

		case TAB_INDEX_KEYPAD:
			keypadIcon.setSelected(true);
			break;

		case TAB_INDEX_VOICEMAIL:
			voicemailIcon.setSelected(true);
			break;

		default:
			break;
		}

	}

	private void finishTabSwitch() {
		

	}

	public void clearIcons() {
		
		
		// Clears any image set on the icons; the backgrounds set in setTab stay.
		favoritesIcon.setImageBitmap(null);
		recentsIcon.setImageBitmap(null);
		contactsIcon.setImageBitmap(null);
		keypadIcon.setImageBitmap(null);
		voicemailIcon.setImageBitmap(null);


	}

	@Override
	protected void onResume() {

		super.onResume();

	}

}
