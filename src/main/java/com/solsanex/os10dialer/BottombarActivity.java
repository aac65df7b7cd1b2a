/*
 * Base screen for the five-tab bottom bar: a screen extending it calls selectTab with its own tab
 * number after its layout is set, which finds the five tab views, wires their clicks here and
 * marks that tab selected. Tapping another tab starts that tab's activity; tapping the current tab
 * starts nothing.
 */
package com.solsanex.os10dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class BottombarActivity extends Activity implements View.OnClickListener{

	ImageView favoritesTab;
	ImageView recentsTab;
	ImageView contactsTab;
	ImageView keypadTab;
	ImageView voiceMailTab;

	/**
	 * Starts as 1, the favorites tab, until selectTab sets it; onClick compares against it to skip
	 * reopening the current screen.
	 */
	private int selectedTab = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

	}

	/**
	 * Must run after setContentView, since it looks up the tab views by id; a number outside 1–5
	 * still wires the clicks but marks no tab selected.
	 */
	public void selectTab(int tabType)
	{
		selectedTab = tabType;
		favoritesTab = (ImageView) findViewById(R.id.favorites);
		recentsTab = (ImageView) findViewById(R.id.recents);
		contactsTab = (ImageView) findViewById(R.id.contacts);
		keypadTab = (ImageView) findViewById(R.id.keypad);
		voiceMailTab = (ImageView) findViewById(R.id.voice_mail);

		favoritesTab.setOnClickListener(this);
		recentsTab.setOnClickListener(this);
		contactsTab.setOnClickListener(this);
		keypadTab.setOnClickListener(this);
		voiceMailTab.setOnClickListener(this);

		switch(tabType)
		{
		case 1:
			// favorites tab
			favoritesTab.setSelected(true);
			break;

		case 2:
			// recents tab
			recentsTab.setSelected(true);
			break;

		case 3:
			// contacts tab
			contactsTab.setSelected(true);
			break;

		case 4:
			// keypad tab
			keypadTab.setSelected(true);
			break;

		case 5:
			// voicemail tab
			voiceMailTab.setSelected(true);
			break;
		}
	}

	@Override
	public void onClick(View v) 
	{		
		// Each check pairs the tapped view with its tab number, so tapping the tab already shown
		// opens no new copy of the same screen.
		if(v == (favoritesTab) && selectedTab != 1) {
			// favorites tab
			startActivity(new Intent(BottombarActivity.this, FavouritesContactListActivity.class));
		}

		if(v == (recentsTab) && selectedTab != 2) {
			// recents tab
			startActivity(new Intent(BottombarActivity.this, RecentCallLog.class));
		}
		if(v == (contactsTab) && selectedTab != 3){
			// contacts tab
			startActivity(new Intent(BottombarActivity.this, ContactsListActivity.class));			
		}
		if(v == (keypadTab) && selectedTab != 4){
			// keypad tab
			startActivity(new Intent(BottombarActivity.this, MainActivity.class));

		}
		if(v == (voiceMailTab) && selectedTab != 5){
			// voicemail tab
			startActivity(new Intent(BottombarActivity.this, VoicemailActivity.class));

		}	
		// Runs on every click, including taps on the current tab where no activity was started.
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
