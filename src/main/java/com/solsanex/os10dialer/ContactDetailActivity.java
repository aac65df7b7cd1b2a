/*
 * Shows one contact's details by hosting a detail fragment built from the data URI of the
 * launching intent. The fragment is added under the tag "ContactDetailActivity" only if the
 * fragment manager has none, so after recreation the restored fragment is reused instead of
 * duplicated. A null intent closes the screen at once with a fade. Back plays a slide-out-right
 * transition, and the Up button navigates to the parent activity.
 */
package com.solsanex.os10dialer;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import unnamed.ContactDetailFragment;
import unnamed.ContactLookupHelper;

public class ContactDetailActivity extends FragmentActivity {
	 
	private int initialTab = 1;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getIntent() != null) {
			if(ContactLookupHelper.supportsLookupUri()){
			}
			Uri contactUri = getIntent().getData();
			
			// restoring if instance is present after activity death.
			FragmentManager fm = getSupportFragmentManager();
			// After the activity is recreated the manager already holds the tagged fragment, so
			// adding another would stack two detail views.
			if(fm.findFragmentByTag("ContactDetailActivity")==null){
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(android.R.id.content,
						ContactDetailFragment.newInstance(contactUri), "ContactDetailActivity");
				ft.commit();
			}			
		} else {
			// With no intent there is no contact URI, so the screen closes immediately.
			overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
			finish();
		}
		
		
	}
    
	
	
	protected void onResume() {
		super.onResume();
		
		
	}


	protected void onRestart() {
		super.onRestart();
		
		
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		 // The transition is set after super so it applies to the finish that super performs.
		 overridePendingTransition(R.anim.hold,R.anim.myslideoutright);	
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		
	}
	
   
    
    
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
	}
}
