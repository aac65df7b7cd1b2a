/*
 * Shows the in-call screen for an outgoing call. It reads the dialed number from the starting
 * intent, fills in the contact's name and photo from the contacts provider, and wires up the mute,
 * speaker, keypad, add-call, contacts and end-call buttons. A CallStateListener registered in
 * onCreate drives the shared timer chronometer: it starts the timer when the line goes off-hook,
 * and stops it and closes the screen when the line returns to idle. Ending a call goes through
 * endCall, which asks the telephony service first and then sends a headset-hook broadcast.
 * onDestroy unregisters the listener and clears the button images.
 */
package com.solsanex.os10dialer;

import android.annotation.SuppressLint;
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
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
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

import unnamed.PhotoTransformer;
import unnamed.BitmapScaler;
import unnamed.ContactLookupHelper;
import unnamed.ITelephony;

public class OutgoingScreen extends Activity {
	private static final String LICENSE_USAGE_TRACKING = null;
	String number;
	Window window;
	Button endCallButton;
	ImageView muteButton;
	ImageView contactButton;
	ImageView speakerButton;
	ImageView keypadButton;
	ImageView addCallButton;
	/**
	 * The call-state listener and the end-call path of this screen reach the same chronometer.
	 */
	public Chronometer timer;
	TextView numberView;
	public TextView numberText;
	TextView nameText;
	TextView timerText;
	/**
	 * created is static, so once any instance's onCreate has set it to true, every later instance
	 * sees true as well.
	 */
	static Boolean created = false;
	static Boolean debugFlag = false;
	Animation zoomOutAnimation;
	public static boolean isActive = false;
	PackageManager packageManager;
	private TelephonyManager telephonyManager;
	SharedPreferences prefs;
	SharedPreferences defaultPrefs;
	private ITelephony telephonyService;
	ImageView contactImage;
	protected int delayMillis = 30000;
	CountDownTimer countDownTimer;
	String phoneNumber;
	 String contactId;
	WindowManager windowManager = null;
	View overlayView = null;
	 String contactName;
	 Bitmap contactBitmap = null;
	CallStateListener callStateListener;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// TYPE_PRIORITY_PHONE gives the window a phone-priority type, so it is layered above
		// ordinary application windows.
		getWindow().setType(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE);
		setContentView(R.layout.outgoingcallerscreen);
		overridePendingTransition(R.anim.trans_left_in,
				R.anim.trans_left_out);
		// When the starting intent carries EXIT=true, the activity is asked to finish. finish()
		// only schedules the close, so the setup below still runs.
		Boolean exitValue = getIntent().getBooleanExtra("EXIT", false);
		if (exitValue) {
			finish();
		}
		created = true;
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/jpfont.ttf");
		nameText = (TextView)findViewById(R.id.name_txt);
		numberView = (TextView)findViewById(R.id.Number_txt);
		timerText = (TextView)findViewById(R.id.timer_txt);
		nameText.setTypeface(font);
		numberView.setTypeface(font);
		timerText.setTypeface(font);
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras: getExtras() returns null for an intent without any, and
		// the getString call would then throw.
		number = extras.getString("Number");
		
		packageManager = getPackageManager();
		telephonyManager = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		prefs = getApplicationContext().getSharedPreferences("prefname", Context.MODE_PRIVATE);
		defaultPrefs = PreferenceManager
				.getDefaultSharedPreferences(OutgoingScreen.this);
		zoomOutAnimation = AnimationUtils.loadAnimation(
				OutgoingScreen.this, R.anim.myzoomout);
		zoomOutAnimation.setFillAfter(true);
		muteButton = (ImageView) findViewById(R.id.mute);
		muteButton.setOnClickListener(new MuteToggleListener());
		timer = (Chronometer) findViewById(R.id.timer_txt);
		// keypad button
		keypadButton = (ImageView) findViewById(R.id.keypad_dil);
		keypadButton.setOnClickListener(new KeypadListener());
		// speaker button
		speakerButton = (ImageView) findViewById(R.id.speaker);
		speakerButton
				.setOnClickListener(new SpeakerToggleListener());
		// contact
		contactButton = (ImageView) findViewById(R.id.cantact);
		contactButton.setOnClickListener(new ContactsOpenListener());
		// end call btn
		endCallButton = (Button) findViewById(R.id.callend_btn);
		endCallButton.setOnClickListener(new EndCallListener());
		// add call btn
		addCallButton = (ImageView) findViewById(R.id.addcall);
		addCallButton.setOnClickListener(new AddCallListener());
		contactImage = (ImageView) findViewById(R.id.cont_img);
		
		nameText = (TextView) findViewById(R.id.name_txt);
		
		// The number that is shown and looked up comes from EXTRA_PHONE_NUMBER, not from the
		// Number extra read above.
		phoneNumber = getIntent().getStringExtra(
				Intent.EXTRA_PHONE_NUMBER);

		numberText = (TextView) findViewById(R.id.Number_txt);
		// Concatenating with "" turns a missing extra into the text "null". This setText must come
		// before loadContactInfo, which reads its lookup key back from numberText.
		numberText.setText(phoneNumber + "");
		loadContactInfo(phoneNumber);
		TelephonyManager tManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		callStateListener = new CallStateListener(this);
		// From here on, every call-state change reaches callStateListener until onDestroy removes
		// it with LISTEN_NONE.
		tManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE ); 
		
	}
	
	/**
	 * Ends the call in two steps. endCallViaTelephony asks the telephony service directly; then,
	 * whether or not that worked, an ordered ACTION_MEDIA_BUTTON broadcast carrying a
	 * KEYCODE_HEADSETHOOK key-down goes only to receivers holding CALL_PRIVILEGED.
	 * ContactLookupHelper.resetState() runs last.
	 */
	private void endCall() {
		endCallViaTelephony();

		Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_HEADSETHOOK);
		i.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
		sendOrderedBroadcast(i, "android.permission.CALL_PRIVILEGED");
		ContactLookupHelper.resetState();
	}
	/**
	 * Gets an ITelephony object by reflection: it finds the declared method getITelephony on the
	 * runtime class of telephonyManager, makes it accessible, invokes it and calls endCall on the
	 * result. The timer is stopped here only when all of that succeeds. Any exception, including a
	 * null result, is logged and swallowed, leaving the broadcast in endCall as the remaining
	 * attempt.
	 */
	private void endCallViaTelephony() {
		try {
			Log.v("CallReceivedScreen", "Get getTeleService...");
			{
				@SuppressWarnings({ "rawtypes", "unchecked" })
				Class c = Class.forName(telephonyManager.getClass().getName());
				@SuppressWarnings("unchecked")
				Method m1 = c.getDeclaredMethod("getITelephony");
				m1.setAccessible(true);
				telephonyService = (ITelephony) m1
						.invoke(telephonyManager);
				telephonyService.endCall();
				timer.stop();
			}
		} catch (Exception ex) {
			Log.e("reject call error", "" + ex);
			ex.printStackTrace();
		}

	}

	
	/**
	 * Queries PhoneLookup with the text of numberText rather than the phoneNumber argument, and
	 * uses the first row of the name-sorted result. A match sets the name and the photo. When the
	 * photo maximum dimension is at least 256, it also sets a blurred screen-sized copy of the
	 * photo as the main container's background. With no match, contactName becomes "Unknown
	 * Caller" and the default user2 image is shown; nameText is left as it was. A null cursor
	 * changes nothing.
	 */
	private void loadContactInfo(String phoneNumber) {
		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(numberText.getText().toString()));
		String[] projection = new String[] {
				ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup._ID };

		Cursor cursor = getContentResolver().query(contactUri, projection,
				null, null, ContactsContract.PhoneLookup.DISPLAY_NAME
						+ " COLLATE LOCALIZED ASC");
		LinearLayout trans = (LinearLayout)findViewById(R.id.trans);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactId = cursor.getString(cursor
						.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
				contactName = cursor.getString(cursor
						.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
				nameText.setText(contactName);          

				// Every exception in this block is swallowed. A contact whose id or photo cannot
				// be used keeps its name on screen, while the image and background stay as the
				// layout set them.
				try {

					 LinearLayout container =(LinearLayout)findViewById(R.id.maincontainer);
					 // The PhoneLookup _ID string is parsed to a long to build the contact's photo
					 // URI. A non-numeric id lands in the NumberFormatException catch.
					 Bitmap bitmap = loadContactPhoto(Long.parseLong(contactId));
					 Bitmap roundedBitmap= new PhotoTransformer().transform(bitmap);
					contactImage.setImageBitmap(roundedBitmap);
					
					if(AddContactActivity.getPhotoMaxDimension(OutgoingScreen.this)>=256){
					 trans.setBackgroundResource(R.drawable.outgoingtrans);
				        Display display = getWindowManager().getDefaultDisplay();
				        Point size = new Point();
				        display.getSize(size);
				        int width = size.x;
				        int height = size.y;
				        // The uncropped photo is scaled with CROP mode to the display size, for
				        // example width 1080 and height 1920 on a 1080x1920 screen, before it is
				        // blurred.
				        Bitmap croppedBitmap =	BitmapScaler.scale(bitmap, width, height, BitmapScaler.ScaleMode.CROP);
				     
						 Bitmap bluredImage = blurBitmap(OutgoingScreen.this,croppedBitmap,25);
						 BitmapDrawable d = new BitmapDrawable(bluredImage);
						    container.setBackgroundDrawable(d);
						}
				
				} catch (NumberFormatException nfe) {
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			} else {
				contactName = "Unknown Caller";
				contactBitmap = ((BitmapDrawable) getResources()
						.getDrawable(R.drawable.user2)).getBitmap();			
				contactImage.setImageBitmap(contactBitmap);
			}
			cursor.close();
		}
	}
	
	   /**
	    * Appends the id to Contacts.CONTENT_URI, then appends the DISPLAY_PHOTO path, and decodes
	    * the full-size photo through MediaStore.Images.Media.getBitmap. A failure to open or read
	    * it propagates as an IOException, which loadContactInfo catches.
	    */
	   @SuppressLint("UseValueOf")
		private Bitmap loadContactPhoto(Long contactId) throws IOException {
			Uri contactUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contactId);

			Uri photoUri = Uri.withAppendedPath(contactUri,
					ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
			return MediaStore.Images.Media.getBitmap(
					getContentResolver(), photoUri);
	   }
	
        /**
         * Returns a new blurred bitmap of the same size. The caller's bitmap is first copied to
         * ARGB_8888, and if that copy throws, the original source is fed to the blur instead. Each
         * call creates its own RenderScript context and destroys it before returning.
         */
        @SuppressLint("NewApi")
		public static Bitmap blurBitmap(Context context,Bitmap source, int radius)
        {
            try
            {
                source = copyBitmap(source);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Bitmap bitmap = Bitmap.createBitmap(source.getWidth(),source.getHeight(), Bitmap.Config.ARGB_8888);
            RenderScript renderScript = RenderScript.create(context);
     
            Allocation input = Allocation.createFromBitmap(renderScript, source);
            Allocation output = Allocation.createFromBitmap(renderScript, bitmap);
            // U8_4 is four unsigned bytes per pixel, which matches the ARGB_8888 layout of the
            // bitmaps behind both allocations.
            ScriptIntrinsicBlur script=ScriptIntrinsicBlur.create(renderScript,Element.U8_4(renderScript));
            // Set the radius of the blur: 0 < radius <= 25                   
            script.setInput(input);
            script.setRadius( radius);
            script.forEach(output);
                      
            // The blurred pixels live in the output allocation until copyTo writes them into the
            // returned bitmap. This must happen before renderScript.destroy().
            output.copyTo(bitmap);
            renderScript.destroy();
     
            return bitmap;
        }
        /*
         *  使用java代码对图片进行复制
         *  source:要进行复制的图片
         */
        private static Bitmap copyBitmap(Bitmap source)
        {
            // The array holds width*height ints, so a 1080x1920 source needs 2,073,600 entries,
            // about 8 MB. Both calls use the width as stride so rows are packed back to back, and
            // the result is ARGB_8888 whatever config the source had.
            int[] pixelsArr = new int[source.getWidth() * source.getHeight()];
            source.getPixels(pixelsArr, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
            
            Bitmap bitmap = Bitmap.createBitmap(source.getWidth(),source.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixelsArr, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            
            return bitmap;
        }

        @Override
		protected void onResume() {
		
			// Each resume re-adds the flags that let the window appear over the lock screen,
			// dismiss a non-secure keyguard and turn the display on.
			window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			super.onResume();
		}

		@Override
		public void onDestroy() {

			super.onDestroy();
			// Removing the listener here stops later state changes from calling timer or finish on
			// a destroyed activity.
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			finish();
			// releaseImages runs after super.onDestroy and only drops the bitmaps held by the six
			// image views.
			releaseImages();
		}

		/**
		 * Starts the home launcher in a new task. This activity is not finished by the call.
		 */
		public void goHome() {
			Intent startHomescreen = new Intent(Intent.ACTION_MAIN);
			startHomescreen.addCategory(Intent.CATEGORY_HOME);
			startHomescreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startHomescreen);
		}

		/**
		 * Back does not call super, so the activity is not finished: the user is sent home and the
		 * call screen stays in its task.
		 */
		@Override
		public void onBackPressed() {
			goHome();
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
		}

		/**
		 * Clears the bitmaps of the contact image and the five action icons, then requests a
		 * collection with System.gc().
		 */
		public void releaseImages() {
			contactImage.setImageBitmap(null);
			muteButton.setImageBitmap(null);
			keypadButton.setImageBitmap(null);
			speakerButton.setImageBitmap(null);
			addCallButton.setImageBitmap(null);
			contactButton.setImageBitmap(null);
			System.gc();
		}

		/**
		 * Plays the zoom-out animation, which holds its last frame because setFillAfter(true) was
		 * set, then ends the call. The screen itself closes once CallStateListener sees the idle
		 * state.
		 */
		class EndCallListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				v.startAnimation(zoomOutAnimation);
				endCall();

			}

		}

		class ContactsOpenListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(OutgoingScreen.this,
						ContactsListActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);

			}

		}

		/**
		 * Fires the same CALL_BUTTON action as KeypadListener, and with the same transition.
		 */
		class AddCallListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.CALL_BUTTON");
				startActivity(intent);
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);

			}

		}

		/**
		 * Flips the speakerphone from its current state and sets the icon to match: speakerhover
		 * while on, speaker while off. Both branches put the audio mode into MODE_IN_CALL before
		 * the change.
		 */
		class SpeakerToggleListener implements View.OnClickListener {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				AudioManager audiom = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

				if (audiom.isSpeakerphoneOn()) {
					audiom.setMode(AudioManager.MODE_IN_CALL);
					audiom.setSpeakerphoneOn(false);
					speakerButton
							.setImageResource(R.drawable.speaker);

				} else {
					audiom.setMode(AudioManager.MODE_IN_CALL);
					audiom.setSpeakerphoneOn(true);
					speakerButton
							.setImageResource(R.drawable.speakerhover);
				}

			}

		}

		class KeypadListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.CALL_BUTTON");
				startActivity(intent);
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);
			}

		}

		/**
		 * Sets the audio mode to MODE_NORMAL before reading and flipping the microphone mute, then
		 * sets MODE_IN_CALL again. The icon shows mutehover while muted and mutebutton while
		 * unmuted.
		 */
		class MuteToggleListener implements View.OnClickListener {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				AudioManager audiom = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audiom.setMode(AudioManager.MODE_NORMAL);
				if (audiom.isMicrophoneMute()) {
					audiom.setMicrophoneMute(false);
					audiom.setMode(AudioManager.MODE_IN_CALL);
					muteButton
							.setImageResource(R.drawable.mutebutton);

				} else {
					audiom.setMicrophoneMute(true);
					audiom.setMode(AudioManager.MODE_IN_CALL);
					muteButton
							.setImageResource(R.drawable.mutehover);

				}

			}

		}
		
		/**
		 * Acts on the enclosing activity. IDLE stops the shared timer and finishes the screen,
		 * OFFHOOK starts the timer, and RINGING or any other state is ignored. The stored context
		 * is not read by onCallStateChanged.
		 */
		public class CallStateListener extends PhoneStateListener {
			Context context;

			public CallStateListener(Context context) {
				this.context = context;
			}

			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					timer.stop();
					finish();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					timer.start();
					break;
				default:
					break;
				}
			}
		}
}
