/*
 * Shows one call-log entry on a detail screen and offers actions on its number. onCreate reads the
 * number, name and optional call details from the launching intent. It then looks the number up in
 * the contacts provider to fill in the photo, name, number, email and phone type. It also restores
 * the block and hide-caller-id labels from two preference files keyed by the number without
 * separators. The call, text, chat, block, hide and add-contact controls act on what mobileText or
 * number hold, and the bottom tab bar uses the activity itself as its click listener.
 */
package com.solsanex.os10dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.PhotoTransformer;

public class CalllogDetailActivity extends Activity implements OnClickListener{
	
	/**
	 * Set to 1 when the keypad tab is tapped, so the onPause that follows records the main screen
	 * as the last state.
	 */
	int mainNavPending = 0;
	/**
	 * Checked in onPause with the same effect as mainNavPending.
	 */
	int backNavFlag = 0;
	private BufferedInputStream photoStream;
	/**
	 * The matched contact's photo, or the add-photo image when it has none.
	 */
	public ImageView contactImage;
	/**
	 * These SIM flags are reloaded from the settings preferences at the start of each dial
	 * attempt, before they are read.
	 */
	boolean dualSimService = true;
	boolean alwaysAskSim = true;
	boolean sim1Enabled = false, sim2Enabled = false;
	LinearLayout popupLayout;
	ImageView favoritesTab, recentsTab,contactsTab,keypadTab,voiceMailTab,callButton,smsButton,whatsappButton;
	private TextView contactNameText, blockContactText, hideContactText, callTypeText, 
	callDateText,callDurationText,callTimeText,mobileText,editText,emailText, emailTypeText, groupText, callTypeCallText, emptyText;
	LinearLayout backLayout,callDetailLayout, callDetailsLayout;
	private LinearLayout groupLayout, contactDetailsLayout;
	private String callId, contactRowId;
	View callDetailSeparator;
	private String callerName, number;
	private String phoneNumber;
	private String email = null;
	String displayName;
	String lookupId;
	/**
	 * prefs is reassigned to either the "settings" or the "hidecallerid" file by each step that
	 * uses it, so code must not assume which file it currently points to.
	 */
	SharedPreferences prefs, lastStatePrefs;
	SharedPreferences.Editor prefsEditor;
	Bitmap defaultPhoto;
	/**
	 * Compared in onClick against the tapped tab's number, 1 to 5; a tapped tab whose number
	 * equals it starts no activity.
	 */
	private int currentTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.calllogdetail);
		// Must come after setContentView, because it looks up the tab views; clearImages later
		// relies on the tab fields it sets. 2 marks the recents tab as selected.
		highlightTab(2);
		
		// The intent must carry a non-null "name" extra, because equalsIgnoreCase is called on it
		// further down.
		callId = getIntent().getStringExtra("con_id");
        callerName = getIntent().getStringExtra("name");
        number = getIntent().getStringExtra("number");
        // The cast needs addphoto to be a bitmap drawable; this bitmap is shown when the matched
        // contact has no photo.
        defaultPhoto = ((BitmapDrawable) getResources().getDrawable(R.drawable.addphoto)).getBitmap();
		groupLayout = (LinearLayout) findViewById(R.id.groupliner);
		contactImage = (ImageView) findViewById(R.id.contact_image);
		contactDetailsLayout = (LinearLayout) findViewById(R.id.contact_details_layout);
	    emptyText = (TextView)findViewById(android.R.id.empty);
	    editText = (TextView)findViewById(R.id.edit);
	    
		mobileText = (TextView) findViewById(R.id.txt_mob);
		// Shows the intent's number first; the contact lookup below may replace it with the
		// contact's stored number.
		mobileText.setText(number);
		
		blockContactText = (TextView) findViewById(R.id.blockContactTextView);
		hideContactText = (TextView) findViewById(R.id.hideContactTextView);
		
		callDateText = (TextView)findViewById(R.id.calldate); 
	    callTimeText = (TextView)findViewById(R.id.calltime);
	    callTypeText = (TextView)findViewById(R.id.calltype);
	    callDurationText = (TextView)findViewById(R.id.callduration); 
	    callDetailLayout = (LinearLayout)findViewById(R.id.calldetail);
	    callDetailsLayout = (LinearLayout)findViewById(R.id.calldetails); 
	    callDetailSeparator = findViewById(R.id.calldetailsep);
	    // getExtras() must be non-null. When the connect-date extra is absent, the three
	    // call-detail views are hidden rather than left blank.
	    if(getIntent().getExtras().getString("conConnectDate") != null){
	    	 callDateText.setText(getIntent().getExtras().getString("conConnectDate"));
		     callTimeText.setText(getIntent().getExtras().getString("conConnectTime"));
		     callTypeText.setText(getIntent().getExtras().getString("calltype"));
		     callDurationText.setText(getIntent().getExtras().getString("call_dur"));
	    }
	    else
	    {
	    	 callDetailLayout.setVisibility(View.GONE);
		     callDetailsLayout.setVisibility(View.GONE);
		     callDetailSeparator.setVisibility(View.GONE);
	    	
	    }
	   
		groupLayout.setVisibility(View.GONE);
		
		// setting default text for block contact
		prefs = getSharedPreferences("settings", MODE_PRIVATE);
		// The key is the number with separators removed, e.g. "(555) 123-4567" becomes
		// "5551234567", so formatted and plain forms share one entry. It is read before the lookup
		// may change mobileText, so it reflects the intent's number.
		String blockKey = PhoneNumberUtils.stripSeparators(String.valueOf(mobileText.getText()));
		boolean blocked = prefs.getBoolean(blockKey, false);
		if (blocked)
			blockContactText.setText("Unblock Contact");
		else
			blockContactText.setText("Block Contact");
		
		// Uses the same stripped-number key, but in the separate "hidecallerid" file.
		prefs = getSharedPreferences("hidecallerid", MODE_PRIVATE);
		String hideKey = PhoneNumberUtils.stripSeparators(String.valueOf(mobileText.getText()));
		boolean hidden = prefs.getBoolean(hideKey, false);
		if (hidden)
			hideContactText.setText("Unhide Caller ID");
		else
			hideContactText.setText("Hide Caller ID");

		callButton = (ImageView) findViewById(R.id.call_btn);
		callButton.setOnClickListener(new CallClickListener());
		
		smsButton = (ImageView) findViewById(R.id.sms_btn);
		smsButton.setOnClickListener(new SmsClickListener());
		
		whatsappButton = (ImageView) findViewById(R.id.whatsapp_btn);
		whatsappButton.setOnClickListener(new WhatsAppClickListener());
		
		// The label text is the toggle state: both listeners compare exact strings, so the labels
		// set above must match them character for character.
		blockContactText.setOnClickListener(new BlockContactClickListener());
		hideContactText.setOnClickListener(new HideCallerIdClickListener());
		
		
		contactNameText = (TextView) findViewById(R.id.contact_name);
		contactNameText.setText(callerName);
		// A name of "Unknown", in any letter case, shows the edit link that opens the add-contact
		// popup.
		if(callerName.equalsIgnoreCase("Unknown"))
	    {
			editText.setVisibility(View.VISIBLE);
	    }
	    else
	    {
	    	editText.setVisibility(View.GONE);
	    }
		
		emailText = (TextView) findViewById(R.id.txt_email);
		emailTypeText = (TextView)findViewById(R.id.txt_email_type);
		groupText = (TextView)findViewById(R.id.txt_group);
		callTypeCallText = (TextView)findViewById(R.id.call_type_call);

		// PhoneLookup matches by the encoded number. Only the first row, in display-name order, is
		// used, since moveToNext is called once.
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mobileText.getText().toString()));
		String[] projection = new String[] {
				ContactsContract.PhoneLookup._ID,ContactsContract.PhoneLookup.DISPLAY_NAME};
		ContentResolver cr = getContentResolver();
		if (cr != null) {
			Cursor cs = cr.query(uri, projection, null, null,
					ContactsContract.PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			if (cs != null) {
				if (cs.moveToNext()) {
	       			lookupId = cs.getString(cs.getColumnIndex(ContactsContract.PhoneLookup._ID));
					displayName = cs.getString(cs.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
					InputStream photoInput = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
							Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(lookupId)));
					// A contact without a photo gets the default add-photo bitmap instead.
					if(photoInput!=null){
						photoStream = new BufferedInputStream(photoInput);
						Bitmap photo =BitmapFactory.decodeStream(photoStream);
						// The stream is closed straight after decoding; a failure to close is
						// ignored because the bitmap is already decoded.
						try { photoStream.close(); } catch (IOException e) {}
						contactImage.setImageBitmap((new PhotoTransformer().transform(photo)));
	    			}else{
	    				contactImage.setImageBitmap(defaultPhoto);
	    			}
					// Column 1 is DISPLAY_NAME because of the projection order above.
					displayName = cs.getString(1);
					contactRowId = cs.getString(cs.getColumnIndex(ContactsContract.PhoneLookup._ID));
					// Reads every phone row of the matched contact, selected by its ID.
					Cursor contactCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
			                null,
			                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + lookupId,
			                null, null);
			        // Each row overwrites mobileText, the name, the email and the type label. With
			        // several numbers the last row returned stays shown, and later call, block and
			        // hide taps use that number.
			        while (contactCursor.moveToNext()) {
			        	phoneNumber = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			        	mobileText.setText(phoneNumber);
			        	displayName = contactCursor.getString(contactCursor.getColumnIndex(
			                    ContactsContract.Profile.DISPLAY_NAME));
			        	contactNameText.setText(displayName);
			        	// A null name falls back to "Unknown" and shows the edit link.
			        	if(displayName!=null)
			        	{
					        	contactNameText.setText(displayName);
					        	editText.setVisibility(View.GONE);
			        	}else{
			        	contactNameText.setText("Unknown");
			        	editText.setVisibility(View.VISIBLE);
			        	}
			        	
			        	// Email rows are queried again for every phone row of the same contact.
			        	Cursor emailCur = getContentResolver().query( 
	    	                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
	    	                    null,
	    	                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + lookupId, 
	    	                    null,
	    	                    null); 
	    	             // Each email row overwrites the text, so the last one wins. A null
	    	             // address shows "Not Set", and no rows at all leave emailText unchanged.
	    	             while (emailCur.moveToNext()) { 
	    	             	email = emailCur.getString( 
	    	                        emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
	    	                if(email!=null)
	    	                {
	    	                	emailText.setText(email);
	    	                }else
	    	                {
	    	                	emailText.setText("Not Set"); 
	    	                }
	    	             } 
	    	             emailCur.close();
			        	
			        	int phoneType = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
			        	// Only mobile, home and work set the label; any other type leaves the
			        	// previous row's text or the layout's text.
			        	switch(phoneType)
			        	{
			        	  case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE :
			        	    callTypeCallText.setText("Mobile");
			        	    break;
			        	  case ContactsContract.CommonDataKinds.Phone.TYPE_HOME :
			        	    callTypeCallText.setText("Home");
			        	    break;
			        	  case ContactsContract.CommonDataKinds.Phone.TYPE_WORK :
			        		  callTypeCallText.setText("Work");
			        	    break;
			        	  default:
			        		  break;
			        	}
			        }
			        contactCursor.close();
				}
				cs.close();
			}
		}
		backLayout = (LinearLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(new BackClickListener());
		// Tapping the number dials exactly as the call button does.
		mobileText.setOnClickListener(new DialClickListener());
		editText.setOnClickListener(new AddContactPopupListener());

	}

	
	class DialClickListener implements OnClickListener {
		public void onClick(View v) {
			dialNumber();
		}
	}

	class CallClickListener implements OnClickListener {
		public void onClick(View v) {
			dialNumber();
		}
	}
	/**
	 * Dials the text shown in mobileText, trimmed, so it uses whatever number the lookup left
	 * there. An empty number only shows a toast, with no call and no transition.
	 */
	private void dialNumber() {

		String num = mobileText.getText().toString().trim();
		if (num.equals("")) {
			Toast.makeText(CalllogDetailActivity.this, "Number is not available !", Toast.LENGTH_SHORT).show();
		} else {
			prefs = getSharedPreferences("settings", MODE_PRIVATE);
			SharedPreferences.Editor edt = prefs.edit();
			// The last dialed number is committed synchronously, before the call intent starts.
			edt.putString("lastdialednumber", num);
			edt.commit();
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// Uri.encode escapes characters such as '#', so "*#06#" becomes "tel:*%2306%23".
			// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
			callIntent.setData(Uri.parse("tel:" + Uri.encode(num)));
			
			// All four flags default to false, so with no saved settings the dual-SIM branch is
			// skipped and slot 0 is used.
			dualSimService = prefs.getBoolean("offondualsimservice", false);
			alwaysAskSim = prefs.getBoolean("offonalwaysask", false);
			sim1Enabled = prefs.getBoolean("offonsim1", false);
			sim2Enabled = prefs.getBoolean("offonsim2", false);
			
			// Without the dual SIM service the call goes out on slot 0
			if (!dualSimService) {
				// The slot is written under two extra keys, and the same pair is written in every
				// branch.
				callIntent.putExtra("com.android.phone.extra.slot", 0);
				callIntent.putExtra("simSlot", 0);
				startActivity(callIntent);
			} else { // Dual SIM Service is ON
				// Let the user pick the SIM
				if(alwaysAskSim){
					// The item index is the slot: "SIM 1" is index 0 and "SIM 2" is index 1,
					// passed to SimChoiceListener as which.
					final CharSequence[] items = {"SIM 1","SIM 2"};
					AlertDialog.Builder builder = new AlertDialog.Builder(CalllogDetailActivity.this);
					builder.setTitle("Select SIM");
					builder.setItems(items, new SimChoiceListener(callIntent));
					builder.show();
				} else {
					// Default single sim settings
					if(sim1Enabled) {
						// Slot 0 is chosen when SIM 1 is enabled; otherwise slot 1 is used,
						// whatever sim2Enabled holds.
						callIntent.putExtra("com.android.phone.extra.slot", 0);
						callIntent.putExtra("simSlot", 0);
						startActivity(callIntent);
					} else {
						callIntent.putExtra("com.android.phone.extra.slot", 1);
						callIntent.putExtra("simSlot", 1);
						startActivity(callIntent);
					}
				}
			}
			// In the ask branch this runs right after the dialog is shown, before the user has
			// picked a SIM.
			overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
		}
	}
	
	/**
	 * Holds the prepared call intent until a SIM is chosen; e.g. tapping "SIM 2" gives which = 1
	 * and writes slot 1 into both extras before starting the call.
	 */
	class SimChoiceListener implements DialogInterface.OnClickListener {
		final Intent callIntent;
		SimChoiceListener(Intent callIntent){
			this.callIntent = callIntent;
		}
		public void onClick(DialogInterface dialog, int which) {
			callIntent.putExtra("com.android.phone.extra.slot", which);
			callIntent.putExtra("simSlot", which);
			startActivity(callIntent);
		}
	}

	class SmsClickListener implements OnClickListener{
		public void onClick(View v) {
			  Intent intent = new Intent(CalllogDetailActivity.this, SendSmsActivity.class);
		      // Sends the intent's original number, not mobileText, so after a lookup the SMS
		      // screen may get a differently formatted number from the one shown.
		      intent.putExtra("number", ""+number);
		      startActivity(intent);
		      overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
		}
	}
	
	
	class WhatsAppClickListener implements OnClickListener {
		public void onClick(View v) {
			openWhatsAppChat(mobileText.getText().toString().trim());
		}
	}
	
	/**
	 * The current label decides the direction of the toggle. The flag is written as true or false
	 * under the stripped current mobileText; writing false and having no key both read as not
	 * blocked, because reads default to false.
	 */
	class BlockContactClickListener implements OnClickListener {
		public void onClick(View v) {
			if (blockContactText.getText().toString().equals("Block Contact")) {
				blockContactText.setText("Unblock Contact");

				prefs = getSharedPreferences("settings", MODE_PRIVATE);
				SharedPreferences.Editor edt = prefs.edit();
				String strnum = PhoneNumberUtils.stripSeparators(String
						.valueOf(mobileText.getText()));
				edt.putBoolean(strnum, true);
				edt.commit();

			} else {
				blockContactText.setText("Block Contact");

				prefs = getSharedPreferences("settings", MODE_PRIVATE);
				prefsEditor = prefs.edit();
				String strnum = PhoneNumberUtils.stripSeparators(String
						.valueOf(mobileText.getText()));
				prefsEditor.putBoolean(strnum, false);
				prefsEditor.commit();
			}
		}

	}
	
	/**
	 * Works like the block toggle, but stores its flag in the "hidecallerid" file.
	 */
	class HideCallerIdClickListener implements OnClickListener {
		public void onClick(View v) {
			if (hideContactText.getText().toString().equals("Hide Caller ID")) {
				hideContactText.setText("Unhide Caller ID");

				prefs = getSharedPreferences("hidecallerid", MODE_PRIVATE);
				SharedPreferences.Editor edt = prefs.edit();
				String strnum = PhoneNumberUtils.stripSeparators(String
						.valueOf(mobileText.getText()));
				edt.putBoolean(strnum, true);
				edt.commit();

			} else {
				hideContactText.setText("Hide Caller ID");

				prefs = getSharedPreferences("hidecallerid", MODE_PRIVATE);
				prefsEditor = prefs.edit();
				String strnum = PhoneNumberUtils.stripSeparators(String
						.valueOf(mobileText.getText()));
				prefsEditor.putBoolean(strnum, false);
				prefsEditor.commit();
			}
		}

	}

	class BackClickListener implements OnClickListener {
		public void onClick(View v) {
			// finish comes before the slide-out transition, which then animates this screen
			// leaving.
			finish();
			overridePendingTransition(R.anim.hold,R.anim.myslideoutright);
		}
	}
	
	/**
	 * Strips one leading zero, so "0712345678" becomes "712345678". It opens an smsto: URI pinned
	 * to that package, so no app chooser appears; when the app is missing, isWhatsAppInstalled has
	 * already reacted and nothing more happens here.
	 */
	private void openWhatsAppChat(String number) {
		if(isWhatsAppInstalled("com.whatsapp")) {
			if(number.startsWith("0"))
				number = number.substring(1);
			Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
			i.setPackage("com.whatsapp");
			startActivity(i);
		}
	}
	
	/**
	 * Returns true unless getPackageInfo throws NameNotFoundException. In that case it shows a
	 * toast and opens the store page through a market: URI, as a side effect, before returning
	 * false.
	 */
	private boolean isWhatsAppInstalled(String packageName) {
		  PackageManager pm = getPackageManager();
		  boolean found = true;
		  try {
		      pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		  } catch (PackageManager.NameNotFoundException e) {
			  Toast.makeText(CalllogDetailActivity.this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
			  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
		      found = false;
		  }

		 return found;
	}


	/**
	 * Popup offering to create a new contact or add the number to an existing one
	 *
	 */
	class AddContactPopupListener implements OnClickListener{
		/**
		 * Builds a new dialog on each tap and reassigns the shared popupLayout field to this
		 * dialog's panel, so the slide animations always act on the latest popup.
		 */
		public void onClick(View v) {
			final Dialog dialog = new Dialog(CalllogDetailActivity.this);
        	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	dialog.setContentView(R.layout.addcntpop);
        	Window window = dialog.getWindow();
        	// The dialog fills the screen with a transparent, undimmed window. outerLayout covers the
        	// area around the panel, so a tap there closes the popup.
        	window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        	window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        	window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        	
        	RelativeLayout outerLayout = (RelativeLayout) dialog.findViewById(R.id.rela_popup);
        	popupLayout = (LinearLayout)dialog.findViewById(R.id.pop_lin);
        	// Needs popupLayout assigned first, since animatePopupIn reads that field.
        	animatePopupIn();
        	Button createContactBtn = (Button) dialog.findViewById(R.id.createcontact);	
    		Button addToContactBtn = (Button) dialog.findViewById(R.id.addtocontact);	
    		Button cancelBtn = (Button)dialog.findViewById(R.id.btnCancel);
        	dialog.show();
    		
        	outerLayout.setOnClickListener(new OutsideClickListener(dialog));
    	    createContactBtn.setOnClickListener(new CreateContactClickListener(dialog));
    	    addToContactBtn.setOnClickListener(new AddToContactClickListener(dialog)); 
    	    cancelBtn.setOnClickListener(new CancelClickListener(dialog));
        
        }
        
        /**
         * Starts the slide-down animation, then after 10 ms dismisses the dialog and opens the
         * system insert-or-edit contact screen with the intent's number. It finishes this activity
         * so the screen does not stay underneath.
         */
        class AddToContactClickListener implements OnClickListener {
        	private final Dialog dialog;
    		AddToContactClickListener(Dialog dialog)
    		{
    			this.dialog = dialog;
    	    }
    		public void onClick(View v) {
    			
    		popupLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down));
    		    	 
    		// The Handler is created on the UI thread inside onClick, so the delayed Runnable also
    		// runs on that thread, where the dialog and views may be touched.
    		new Handler().postDelayed(new Runnable(){
			public void run(){
				dialog.dismiss();
			   	Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");  
				intent.putExtra("phone", number);  
				intent.setType("vnd.android.cursor.item/contact");  
				startActivity(intent);
				finish();
			}
			}, 10);
        }
        
	}
        /**
         * Same delayed dismiss as the add-to-contact listener, but it opens AddContactActivity
         * with the number and the string "true" under "fromcalllog". It then finishes this screen
         * before applying the bottom-popup enter transition.
         */
        class CreateContactClickListener implements OnClickListener {

        	private final Dialog dialog;
        		CreateContactClickListener(Dialog dialog)
        		{
        			this.dialog = dialog;
            }
        	public void onClick(View v) {
        			
        		popupLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down));
        		    	 
        		new Handler().postDelayed(new Runnable(){
				public void run(){
					   dialog.dismiss();  
					    
            	   	   Intent intent = new Intent(CalllogDetailActivity.this, AddContactActivity.class);
					   intent.putExtra("number", ""+number);
					   intent.putExtra("fromcalllog", "true");
			           startActivity(intent);
			           finish();
			           overridePendingTransition(R.anim.bottom_popup_dialog_enter,R.anim.hold);
				   }
              }, 10);
            }

                    
        }
        
        /**
         * Only plays the slide-down and dismisses the dialog, with no navigation.
         */
        class CancelClickListener implements OnClickListener {

        	private final Dialog dialog;
        		CancelClickListener(Dialog dialog)
        		{
        			this.dialog = dialog;
            }
        	public void onClick(View v) {
        			
        		popupLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down));
        		    	 
        		new Handler().postDelayed(new Runnable(){
				public void run(){
					   dialog.dismiss();  
				   }
              }, 10);
            }

                    
        }
        
        /**
         * Attached to the full-screen outer layout, so a tap outside the panel closes the popup
         * the same way Cancel does.
         */
        class OutsideClickListener implements OnClickListener {
		
    		private final Dialog dialog;

    		OutsideClickListener(Dialog dialog)
    		{
    			this.dialog = dialog;
    		}

    		public void onClick(View v) {
    			
    			popupLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down));
    		    	 
    			new Handler().postDelayed(new Runnable(){
					public void run(){
						   dialog.dismiss();         				   	
					   }
                 }, 10);
            }
        
        }
	}
        /**
    	 * Animate popup
    	 */
    	protected void animatePopupIn(){
    		// Plays the slide-up animation on popupLayout, which the caller must have set.
    		popupLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.up));
    	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; views are still referenced, so clearing their bitmaps works
		// here.
		clearImages();
	}
	
    /**
     * Commits "MainActivity" under the key "laststate" in the "laststate" file, synchronously.
     */
    public void saveLastState() {
		lastStatePrefs = getSharedPreferences("laststate", MODE_PRIVATE);
		SharedPreferences.Editor edt = lastStatePrefs.edit();
		edt.putString("laststate", "MainActivity");
		edt.commit();
	}
    
    
    @Override
	protected void onPause() {
    	
		super.onPause();
		// Only saves when the keypad tab was used to leave; an ordinary pause, such as the screen
		// turning off, records nothing.
		if(mainNavPending == 1 || backNavFlag == 1)
		{
			saveLastState();
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity; clearImages runs here and again in onDestroy,
		// which is harmless because both set the images to null.
		super.onBackPressed();
		overridePendingTransition(R.anim.hold,R.anim.myslideoutright);
		clearImages();
	}

	/**
	 * Re-finds the five tab views, resets their backgrounds, and sets this activity as their click
	 * listener. The recents tab always gets its hover background. An index outside 1 to 5 selects
	 * no tab.
	 */
	public void highlightTab(int index)
	{
    	favoritesTab = (ImageView)findViewById(R.id.favorites);
    	recentsTab = (ImageView)findViewById(R.id.recents);
    	contactsTab = (ImageView)findViewById(R.id.contacts);
    	keypadTab = (ImageView)findViewById(R.id.keypad);
    	voiceMailTab = (ImageView)findViewById(R.id.voice_mail);			        	
    	
    	favoritesTab.setBackgroundResource(R.drawable.favorites);
		recentsTab.setBackgroundResource(R.drawable.recentscallshover);
		contactsTab.setBackgroundResource(R.drawable.contacts);
		keypadTab.setBackgroundResource(R.drawable.keypad);
		voiceMailTab.setBackgroundResource(R.drawable.voicemailsettings);
		
		favoritesTab.setOnClickListener(this);
		recentsTab.setOnClickListener(this);
		contactsTab.setOnClickListener(this);
		keypadTab.setOnClickListener(this);
		voiceMailTab.setOnClickListener(this);
		
			    	
	switch(index)
	{
	case 1:favoritesTab.setSelected(true);
	break;
	case 2:
		recentsTab.setSelected(true);
		break;
	case 3:contactsTab.setSelected(true);
	break;
	case 4:keypadTab.setSelected(true);
	break;
	case 5:voiceMailTab.setSelected(true);
	
	
	}
	}
	/**
	 * Only the five tab views use this activity as their listener, so view is one of them. Each
	 * tab has its own if, and the slide transition is applied after any tab tap.
	 */
	public void onClick(View view)
	{
		
		if(view == favoritesTab && currentTab!=1 )
			startActivity(new Intent(CalllogDetailActivity.this,FavouritesContactListActivity.class));
		
		if(view == recentsTab && currentTab!=2 )
        	startActivity(new Intent(CalllogDetailActivity.this,RecentCallLog.class));
		
		if(view == contactsTab && currentTab!=3)
        	startActivity(new Intent(CalllogDetailActivity.this,ContactsListActivity.class));
		
		if(view == keypadTab && currentTab!=4){
        	// Set before startActivity, so the onPause triggered by the new screen sees 1 and
        	// saves the last state.
        	mainNavPending = 1;
        	startActivity(new Intent(CalllogDetailActivity.this,MainActivity.class));
        	}
		
		if(view == voiceMailTab && currentTab!=5)
		{
			
			startActivity(new Intent(CalllogDetailActivity.this,VoicemailActivity.class));
		}
		overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);

	}	

	/**
	 * Clears only the foreground image bitmaps; the tab icons set as background resources are left
	 * in place. It needs highlightTab and onCreate to have assigned these fields first.
	 */
	public void clearImages(){
		favoritesTab.setImageBitmap(null);
		recentsTab.setImageBitmap(null);
		contactsTab.setImageBitmap(null);
		contactImage.setImageBitmap(null);
		keypadTab.setImageBitmap(null);
		voiceMailTab.setImageBitmap(null);
		whatsappButton.setImageBitmap(null);
	}
	
}
