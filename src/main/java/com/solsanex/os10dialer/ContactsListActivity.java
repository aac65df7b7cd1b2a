/*
 * The contacts tab of a five-tab dialer bar. It hosts the contact list fragment and, when the
 * layout has two panes, a detail fragment on the same screen. A selected contact goes to the
 * detail pane, is added as a favorite when FavoritePicker has a pick pending, or opens
 * ContactDetailActivity. Tab taps launch the other tab activities. onPause records in the
 * "laststate" preferences which screen to restore: MainActivity after a keypad tap or back press,
 * contacts otherwise. onResume shows a missed-call badge on the recents tab when this app is an
 * enabled notification listener.
 */
package com.solsanex.os10dialer;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import unnamed.ContactDetailFragment;
import unnamed.ContactLookupHelper;
import unnamed.FavoritePicker;
import unnamed.MissedCallBadge;

public class ContactsListActivity extends FragmentActivity implements
        View.OnClickListener, ContactsListFragment.OnContactsInteractionListener {
    private boolean twoPanes;
	private ContactDetailFragment detailFragment;
	
	ImageView favoritesTab, keypadTab, contactsTab,  recentsTab, voicemailTab;
	/**
	 * Fixed at 3, this screen's own tab, so setupTabs marks contacts selected and onClick ignores
	 * taps on the contacts tab.
	 */
	private int currentTab = 3;
	private boolean searchMode = false;
	
	SharedPreferences lastStatePrefs;
	/**
	 * Flags that are 0 or 1; onPause reads them to choose which last state to save.
	 */
	int keypadRequested=0,backPressed=0;
	
	View recentsView;
	private  SharedPreferences  missedCallPrefs;    
    int missedCallCount=0;
    MissedCallBadge missedCallBadge;
    
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
        
        recentsView=findViewById(R.id.recents);
        
        // The badge is attached to R.id.recents, the same view setupTabs uses as recentsTab.
        missedCallBadge=new MissedCallBadge(this,recentsView);
        
		// Set the current tab
		setupTabs(currentTab);
		
		// This activity has two panes (a list and a detail fragment)
		// when the screen is wide enough.
		twoPanes = getResources().getBoolean(R.bool.has_two_panes);
		if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			final String query = getIntent().getStringExtra(SearchManager.QUERY);
			final ContactsListFragment fragment = (ContactsListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.contact_list);
			// searchMode makes onSearchRequested refuse further searches while results are shown.
			searchMode = true;
			fragment.setSearchQuery(query);
			setTitle(getString(
					R.string.contacts_list_search_results_title, query));
		}
		
		if (twoPanes) {
			// Only looked up in two-pane layouts; in single-pane it stays null, which
			// onContactSelected checks for.
			detailFragment = (ContactDetailFragment) getSupportFragmentManager()
					.findFragmentById(R.id.contact_detail);
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		// The enabled-listeners setting is read only on API 18 and up. The badge updates only when
		// that setting names this package. Example: a stored count of 3 shows "3", and 0 hides the
		// badge.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			String listeners = Settings.Secure.getString(getApplication().getContentResolver(),
	                "enabled_notification_listeners");
			if (listeners != null && listeners.contains(getApplication().getPackageName())) {
				missedCallPrefs=getApplicationContext().getSharedPreferences("missedcall_counter", MODE_APPEND);
		    	missedCallCount=missedCallPrefs.getInt("number_missed_call", 0);
		  	  	missedCallBadge.setText(""+missedCallCount);
		    	
		    	if(missedCallCount>0){
		    		missedCallBadge.show();
		    	} else {
		    		missedCallBadge.hide();
		    	}
		    	
			}
		}


}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    
		// Drops the tab images and the badge references when the screen is destroyed.
		favoritesTab.setImageBitmap(null); 	
	    recentsTab.setImageBitmap(null);   
	    contactsTab.setImageBitmap(null);     	 		
	    keypadTab.setImageBitmap(null);
	    
	    voicemailTab.setImageBitmap(null); 
	    
	    recentsView=null;
	   
	    missedCallBadge=null;
		
	}

	
	@Override
	public void onContactSelected(Uri contactUri) {
		if (twoPanes && detailFragment != null) {
			detailFragment.setContact(contactUri);
		} else {
			// The pending flag is cleared before use, so only this one selection adds a favorite;
			// the activity finishes whether or not a name was found.
			if(FavoritePicker.pending){
		        FavoritePicker.pending = false;
		        String name=""+ContactLookupHelper.getContactName(this, contactUri);
		        if(!name.equals("")){
		        	ContactLookupHelper.addFavorite(this, name);
		        	 Toast.makeText(ContactsListActivity.this, name+" Added to favorite", Toast.LENGTH_SHORT).show();
		        }
		       
		        finish();

			} else{
				Intent detailIntent = new Intent(this,
						ContactDetailActivity.class);
				detailIntent.setData(contactUri);
				detailIntent.putExtra("backlabel", "Contacts"); 
				// initbottom is passed as the string "3", the contacts tab number.
				detailIntent.putExtra("initbottom", "3");  

				startActivity(detailIntent);
				overridePendingTransition(R.anim.myslideleft, R.anim.hold);
			}
		}
	}

	
	@Override
	public void onSelectionCleared() {

		if (twoPanes && detailFragment != null) {
			detailFragment.setContact(null);
		}
	}

	
	/**
	 * {@inheritDoc}
	 */
	public boolean onSearchRequested() {
		// Returning false while showing results stops a nested search from starting.
		return searchMode ? false : super.onSearchRequested();
	}
	
	/**
	 * Looks up the five tab views, sets their backgrounds and routes their clicks to onClick. It
	 * then marks tab tabNo selected: 1 favorites, 2 recents, 3 contacts, 4 keypad, 5 voicemail.
	 * Any other value selects none.
	 */
	public void setupTabs(int tabNo) {
		
		favoritesTab = (ImageView) findViewById(R.id.favorites);
		recentsTab = (ImageView) findViewById(R.id.recents);
		contactsTab = (ImageView) findViewById(R.id.contacts);
		keypadTab = (ImageView) findViewById(R.id.keypad);
		voicemailTab = (ImageView) findViewById(R.id.voice_mail);
		
		// initializing background
		favoritesTab.setBackgroundResource(R.drawable.favorites);
		recentsTab.setBackgroundResource(R.drawable.recentcalls);
		contactsTab.setBackgroundResource(R.drawable.contacts_s);			
		keypadTab.setBackgroundResource(R.drawable.keypad);
		voicemailTab.setBackgroundResource(R.drawable.voicemailsettings);
		
		// setOnClickListener 
		
		favoritesTab.setOnClickListener(this);
		recentsTab.setOnClickListener(this);
		contactsTab.setOnClickListener(this);			
		keypadTab.setOnClickListener(this);
		voicemailTab.setOnClickListener(this);

		switch (tabNo) {
		case 1: favoritesTab.setSelected(true);
				break;
		case 2: recentsTab.setSelected(true);  
				break;
		case 3: contactsTab.setSelected(true);			
				break;
		case 4: keypadTab.setSelected(true);
				break;
		case 5: voicemailTab.setSelected(true);
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each tab starts its own activity unless it is currentTab. The transition below runs for
		// every tap, including one on the current tab.
		if ((v == favoritesTab) && (currentTab != 1)) 
			startActivity(new Intent(this, FavouritesContactListActivity.class));
		
		if ((v == recentsTab) && (currentTab != 2)) 
			startActivity(new Intent(this, RecentCallLog.class));
			
		
		if ((v == contactsTab) && (currentTab != 3)) 
			startActivity(new Intent(this, ContactsListActivity.class));
			
		
		if ((v == keypadTab) && (currentTab != 4)) {
			// Setting this flag makes onPause save MainActivity as the last state.
			keypadRequested=1;
			startActivity(new Intent(this, MainActivity.class));			
		}
		
		
		if ((v == voicemailTab) && (currentTab != 5)) 
			startActivity(new Intent(this, VoicemailActivity.class));
		
		
		 overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		
	}
	
	public void saveContactsState() {
		
		// Records contacts as the screen to restore, under key "laststate" in the "laststate"
		// file.
		lastStatePrefs = getSharedPreferences("laststate", MODE_PRIVATE);
		SharedPreferences.Editor edit = lastStatePrefs.edit();
		edit.putString("laststate", "contacts");
		edit.commit();
	}
	
	public void saveMainActivityState() {
	   	// Overwrites the same key with MainActivity.
	   	lastStatePrefs = getSharedPreferences("laststate", MODE_PRIVATE);
	   	SharedPreferences.Editor edit = lastStatePrefs.edit();
	   	edit.putString("laststate", "MainActivity");
	   	edit.commit();
	}
	
	
	@Override
	public void onBackPressed() {
		// Super finishes this screen, and MainActivity is then started. backPressed is set before
		// onPause runs, so MainActivity becomes the saved last state.
		super.onBackPressed();
		backPressed=1;
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		overridePendingTransition(R.anim.hold,android.R.anim.fade_out);
	}
	
	@Override
	protected void onPause() {	
		super.onPause();
		// Either flag means the user is heading to the keypad screen; otherwise contacts is
		// remembered.
		if(keypadRequested==1||backPressed==1){
			saveMainActivityState();
		} else {
			saveContactsState();
		}		 
	}

}
