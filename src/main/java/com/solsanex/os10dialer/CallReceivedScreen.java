/*
 * Shows the in-call screen for an incoming call. onCreate reads the number and name from the
 * starting intent's extras, fills the name, number and photo views, wires the button listeners and
 * registers a phone-state listener. A background thread started in onCreate injects a headset-hook
 * key event, with an ordered media-button broadcast as a fallback. The shared static chronometer
 * starts when the phone goes off-hook; when the phone returns to idle, the activity finishes and
 * the chronometer stops. The end-call button hangs up through the telephony interface obtained by
 * reflection, and a failed photo lookup falls back to a placeholder image.
 */
package com.solsanex.os10dialer;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Random;

import unnamed.ContactLookupHelper;
import unnamed.BitmapScaler;
import unnamed.ITelephony;
import unnamed.PhotoTransformer;

public class CallReceivedScreen extends Activity {

	public static boolean isActive = false;
	/**
	 * Static references to the number view and timer, replaced by each onCreate with this
	 * activity's views.
	 */
	public static TextView numberText; 
	ImageView muteButton, keypadButton, speakerButton, addCallButton, contactButton;
	public static Chronometer chronometer;
	static Boolean isCallActive = false;
	SharedPreferences prefs, callerIdPrefs;
	private TelephonyManager telephonyManager;
	Animation zoomOutAnimation;
	private Window window;


	String phoneNumber, contactName;
	ImageView contactImage;
	Bitmap contactPhoto = null;
	TextView nameText;
	Button endCallButton;
	private ITelephony telephonyStub;
	PackageManager packageManager;
	CallStateListener callStateListener;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// TYPE_PHONE makes this a system-level window that can draw over other apps.
		getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
		setContentView(R.layout.callreceivedscreen);
		
		// The thread runs alongside the rest of onCreate; nothing waits for it.
		Thread thread = new Thread(new HeadsetHookRunnable());
		thread.start();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);  

		
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		numberText = (TextView) findViewById(R.id.Number_txt);
		chronometer = (Chronometer) findViewById(R.id.timer_txt);
		muteButton = (ImageView) findViewById(R.id.mute);
		keypadButton = (ImageView) findViewById(R.id.keypad_dil);
		speakerButton= (ImageView) findViewById(R.id.speaker);
		endCallButton = (Button) findViewById(R.id.callend_btn);
		contactButton = (ImageView) findViewById(R.id.cantact);
		contactImage = (ImageView) findViewById(R.id.cont_img);
		nameText = (TextView) findViewById(R.id.name_txt);
		addCallButton = (ImageView) findViewById(R.id.addcall);
		
		// setFillAfter keeps the end-call button at the animation's final zoomed-out state instead
		// of snapping back.
		zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.myzoomout);
		zoomOutAnimation.setFillAfter(true);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/jpfont.ttf");

		nameText.setTypeface(font);
		numberText.setTypeface(font);
		chronometer.setTypeface(font);
		
		// finish() only schedules the close, so the lines below still run with this intent's
		// extras.
		if(getIntent().getBooleanExtra("EXIT", false))
		{
		    CallReceivedScreen.this.overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
		    finish();
		}
		
		// getExtras() returns null for an intent without extras, so the screen must be started
		// with at least the incoming_phone_number extra.
		Bundle extras = getIntent().getExtras();
		phoneNumber = extras.getString("incoming_phone_number"); 
		contactName = extras.getString("contactName");

		packageManager = getPackageManager();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    prefs = getApplicationContext().getSharedPreferences("prefname",Context.MODE_PRIVATE);
		callerIdPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Concatenating with an empty string shows the text "null" when the extra is missing,
		// rather than passing null.
		numberText.setText("" + phoneNumber);
		nameText.setText(contactName);
		
		Bitmap photo = null;
		
		LinearLayout overlay = (LinearLayout) findViewById(R.id.trans);
		
		try{
			LinearLayout container = (LinearLayout) findViewById(R.id.maincontainer);

			// Replaces the default preferences read above. This file maps a separator-stripped
			// number to true when its caller id is hidden, so "555-1234" is looked up under
			// "5551234".
			callerIdPrefs = getSharedPreferences("hidecallerid", Context.MODE_PRIVATE);
			Boolean callerIdHidden = callerIdPrefs.getBoolean(PhoneNumberUtils.stripSeparators(phoneNumber), false);
			if(callerIdHidden)
			{
				nameText.setText("Private Number");
				numberText.setText("");
				photo = null;
			}
			else
			{
				// When no contact matches, lookupContactId returns a random id. The photo load
				// then usually throws FileNotFoundException, which is swallowed, so photo
				// stays null and the placeholder below is used.
				Long contactId;
				contactId = Long.parseLong(lookupContactId(phoneNumber));
				photo = 	loadContactPhoto(contactId);

				contactImage.setImageBitmap(photo);

				PhotoTransformer transformer = new PhotoTransformer();
				contactImage.setImageBitmap(transformer.transform(photo));

				// Only when the device's maximum contact photo dimension is at least 256 px is the
				// photo cropped to the screen size, blurred and used as the full-screen background
				// behind the overlay.
				if(AddContactActivity.getPhotoMaxDimension(CallReceivedScreen.this)>=256){
					overlay.setBackgroundResource(R.drawable.outgoingtrans);

					Display display = getWindowManager().getDefaultDisplay();
					Point size = new Point();
					display.getSize(size);

					Bitmap croppedPhoto= BitmapScaler.scale(photo, size.x, size.y, BitmapScaler.ScaleMode.CROP);

					container.setBackgroundDrawable(new BitmapDrawable(OutgoingScreen.blurBitmap(CallReceivedScreen.this, croppedPhoto, 25)));
				}
			}
		} catch (NumberFormatException e) {
			
		} catch (FileNotFoundException e1) {
  			
          
          } catch (IOException e1) {
  		}

		//--------set photo depending upon its availability------
		if(photo == null)
		{
			// The name view was already filled above, so only the field changes here. This branch
			// also runs for hidden callers, since photo is null there.
			contactName = "Unknown Caller";
			contactPhoto=((BitmapDrawable)getResources().getDrawable(R.drawable.user2)).getBitmap();
			contactImage.setImageBitmap(contactPhoto);
		}

		muteButton.setOnClickListener(new MuteToggleListener());
		keypadButton.setOnClickListener(new DialButtonListener());
		speakerButton.setOnClickListener(new SpeakerToggleListener());
		contactButton.setOnClickListener(new ContactsListListener());
		endCallButton.setOnClickListener(new EndCallListener());
		addCallButton.setOnClickListener(new CallButtonListener());
		
        callStateListener = new CallStateListener(this);
        // Paired with LISTEN_NONE in onDestroy; the listener drives the timer and closes the
        // screen when the call ends.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	}
	
	/**
	 * Invokes TelephonyManager's private getITelephony reflectively, ends the call and stops the
	 * timer. Any failure, such as the method being absent on the platform, is only logged, and the
	 * timer then keeps running.
	 */
	private void rejectCall() {

		try {
			Log.v("CallReceivedScreen", "Get getTeleService...");

			// ends the call through the hidden telephony interface
			Method m = Class.forName(telephonyManager.getClass().getName()).getDeclaredMethod(
					"getITelephony");
			// Needed because getITelephony is not public.
			m.setAccessible(true);
			telephonyStub = (ITelephony) m
					.invoke(telephonyManager);
			telephonyStub.endCall();
			chronometer.stop();

		} catch (Exception e) {
			Log.e("reject call error", ""+e);
			e.printStackTrace();
		}
	}

	/**
	 * Flips the microphone mute state and swaps the button icon to match; MODE_IN_CALL is set in
	 * both branches.
	 */
	class MuteToggleListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{

			AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (myAudioManager.isMicrophoneMute()==true)
			{
				myAudioManager.setMicrophoneMute(false);
				myAudioManager.setMode(AudioManager.MODE_IN_CALL);
				muteButton.setImageResource(R.drawable.mutebutton);
			}
			else
			{
				myAudioManager.setMicrophoneMute(true);
				myAudioManager.setMode(AudioManager.MODE_IN_CALL);
				muteButton.setImageResource(R.drawable.mutehover);
			}
		}
	}
	
	/**
	 * ACTION_CALL_BUTTON opens the platform dialer UI over the call.
	 */
	class DialButtonListener implements View.OnClickListener 
	{

		@Override
		public void onClick(View view) 
		{
			Intent intent = new Intent(Intent.ACTION_CALL_BUTTON);
			startActivity(intent); 
			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		}
	}
	
	/**
	 * Flips speakerphone on or off and swaps the icon, with MODE_IN_CALL set before each change.
	 */
	class SpeakerToggleListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View view) 
		{

			AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (audiomanager.isSpeakerphoneOn()==true) 
			{
				audiomanager.setMode(AudioManager.MODE_IN_CALL);
				audiomanager.setSpeakerphoneOn(false);
				speakerButton.setImageResource(R.drawable.speaker);
			}
			else
			{
				audiomanager.setMode(AudioManager.MODE_IN_CALL);
				audiomanager.setSpeakerphoneOn(true);
				speakerButton.setImageResource(R.drawable.speakerhover);
			}
		}
	}
	
	class ContactsListListener implements View.OnClickListener 
	{

		@Override
		public void onClick(View view) 
		{
			startActivity(new Intent(CallReceivedScreen.this, ContactsListActivity.class));
			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		}
	}
	
	class CallButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view) 
		{
			Intent intent = new Intent(Intent.ACTION_CALL_BUTTON);
			startActivity(intent); 
			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		}
	}
	
	/**
	 * Order: animate the button, end the call, send a headset-hook key-down as a second way to
	 * hang up, reset the lookup helper's state, then stop the timer.
	 */
	class EndCallListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			v.startAnimation(zoomOutAnimation);
		    rejectCall();
			       		
	       Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
	       downIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
	       // Only receivers holding CALL_PRIVILEGED get this ordered broadcast.
	       sendOrderedBroadcast(downIntent, "android.permission.CALL_PRIVILEGED");
	       
		   ContactLookupHelper.resetState();
		       		
		   chronometer.stop();
		}
   	}
	
	/**
	 * The flags are added again on every resume, so the screen turns on and shows over the lock
	 * screen each time it returns to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); 
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);  
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); 
	}
	
	/**
	 * Runs the shell input command off the main thread. If the process cannot be started, the
	 * IOException branch sends a key-up media-button broadcast instead.
	 */
	class HeadsetHookRunnable implements Runnable
    {
		@Override
		public void run()
		{
             try
             {
                    // simulates a headset button press to answer the call
                    Runtime.getRuntime().exec("input keyevent " +
                    Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
             } catch (IOException e)
             {
		        	Intent interceptedIntent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
		            Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, 
		            KeyEvent.KEYCODE_HEADSETHOOK));
		            sendOrderedBroadcast(interceptedIntent, "android.permission.CALL_PRIVILEGED");
             }
		}
     }
	
	
	/**
	 * Back sends the user to the home screen instead of finishing, so the call screen stays alive
	 * behind it.
	 */
	public void goHome() {
		   Intent intent = new Intent(Intent.ACTION_MAIN);
		   intent.addCategory(Intent.CATEGORY_HOME);
		   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   startActivity(intent);
		}

	@Override
	public void onBackPressed() {
    	this.goHome();
	}
	/**
	 * OFFHOOK starts the shared timer, IDLE finishes the activity and stops the timer, and RINGING
	 * changes nothing.
	 */
	public class CallStateListener extends PhoneStateListener {
	     
		Context context;
		public CallStateListener( Context context )
		{
	       this.context = context;
		}
		
	     @Override
	     public void onCallStateChanged(int state, String incomingNumber) 
	     {
	         switch (state) {
	         case TelephonyManager.CALL_STATE_OFFHOOK:
	             chronometer.start();
	             break;
	         case TelephonyManager.CALL_STATE_RINGING:
		         
	        	 break;
	         case TelephonyManager.CALL_STATE_IDLE:
		         // finish() only schedules destruction, so the stop call after it still runs.
		         finish();
		         chronometer.stop();
	          break;

	         default:
	           break;
	         }
	      }
	   }

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
	  	// Clears the images once destroyed so the views drop their bitmaps.
	  	muteButton.setImageBitmap(null);
	  	keypadButton.setImageBitmap(null);
	  	speakerButton.setImageBitmap(null);
	  	addCallButton.setImageBitmap(null);
	  	contactButton.setImageBitmap(null);
	  	contactImage.setImageBitmap(null);
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		}


	@Override
	protected void onStart() {
		super.onStart();
		}
	
	/**
	 * Appends the id and the display-photo path to the contacts URI; id 42 gives
	 * .../contacts/42/display_photo, which is then decoded. A contact without a photo, or an id
	 * that matches no contact, throws FileNotFoundException.
	 */
	private Bitmap loadContactPhoto(Long contactId) throws IOException {
	    Uri uri =  ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
	 
	    return MediaStore.Images.Media.getBitmap(getContentResolver(),
	            Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO));
	}


	   /**
	    * Queries PhoneLookup with the URI-encoded number and returns the id as a decimal string
	    * for the caller to parse. If several rows match, the id of the last row wins.
	    */
	   String lookupContactId(String phone) {
	    	String encodedPhone = Uri.encode(phone);
	        // random id is kept when no contact matches the number
	        int contactId = new Random().nextInt();

	        Cursor cursor = getContentResolver().query(
	        		Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encodedPhone),
	        		new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID },
	        		null, null, null);
	        while (cursor.moveToNext()) {
	        	contactId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
	        }
	        cursor.close();
	        return "" + contactId;
	        }

}
