/*
 * A four-digit passcode keypad that serves three flows, picked by launch extras: setting a new
 * code, confirming it, and checking the saved code either before a reset or before placing a call.
 * onCreate sets the prompt text from the extras, and that text is the state that PasscodeWatcher
 * and both back handlers branch on. Digit listeners append to passcodeField, which fires the
 * watcher. At four digits the watcher either relaunches this activity for the next step, saves the
 * code to the "settings" preferences, or compares it with the saved code and calls dialNumber. One
 * MediaPlayer, shared by all digit listeners, plays key sounds and is released in onDestroy.
 */
package com.solsanex.os10dialer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class Childlock extends Activity {
	
	private ImageView[] digitButtons;
	private Button backButton, deleteButton;
	private TextView promptView;
    private TextView passcodeField;
    
    private LinearLayout passcodeAnimLayout;
    
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    String phoneNumber;
    
    /**
     * newPasscode takes the first entry in the set step; tempPasscode takes that entry back from
     * the "temppassword" extra in the confirm step.
     */
    String newPasscode=null,tempPasscode=null;
    
    String setPassExtra=null,confirmPassExtra=null;
    
    /**
     * These values are only defaults; playKeySound and dialNumber reload them from preferences
     * before using them.
     */
    boolean keypadSoundOn=true, dualSimService=true, alwaysAsk=true, sim1Enabled=false, sim2Enabled=false;
    
    MediaPlayer digitPressedSoundPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.childlock);
		
		// The "settings" file holds the passcode, the childlock flag, the keypad sound switch, the
		// dual-SIM options and the last dialed number.
		settings = getSharedPreferences("settings", MODE_PRIVATE);	    	
	    editor = settings.edit();
		
		digitButtons = new ImageView[10];

		digitButtons[0] = (ImageView) findViewById(R.id.button0);    
		digitButtons[1] = (ImageView) findViewById(R.id.button1);
		digitButtons[2] = (ImageView) findViewById(R.id.button2);
		digitButtons[3] = (ImageView) findViewById(R.id.button3);
		digitButtons[4] = (ImageView) findViewById(R.id.button4);
		digitButtons[5] = (ImageView) findViewById(R.id.button5);
		digitButtons[6] = (ImageView) findViewById(R.id.button6);
		digitButtons[7] = (ImageView) findViewById(R.id.button7);
		digitButtons[8] = (ImageView) findViewById(R.id.button8);
		digitButtons[9] = (ImageView) findViewById(R.id.button9);
		
		backButton = (Button) findViewById(R.id.btn_back);
		deleteButton = (Button) findViewById(R.id.btn_delet);
		promptView = (TextView) findViewById(R.id.numberTextView);
		final Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		passcodeAnimLayout=(LinearLayout)findViewById(R.id.passcodeanim);
		backButton.setOnClickListener(new BackClickListener());
		
		digitPressedSoundPlayer = new MediaPlayer();
		
		// The Integer tag is what DigitClickListener appends, so button i types digit i; the
		// string form of i picks the asset sounds/i.wav.
		for (int i = 0; i < 10; i++) {
	           digitButtons[i].setTag(Integer.valueOf(i));
	           digitButtons[i].setOnClickListener(new DigitClickListener(String.valueOf(i),digitPressedSoundPlayer));
		}
		deleteButton.setOnClickListener(new ClearClickListener());
		
		Intent intent = getIntent();
		
		// Only the literal value "null" switches the prompt to Set Passcode; any other value
		// leaves the layout's prompt text.
		if(intent.getStringExtra("setpass")!=null){
			
			setPassExtra = intent.getStringExtra("setpass");
			
			if(setPassExtra.equals("null"))
				promptView.setText("Set Passcode");
		
		}
		if(intent.getStringExtra("confpass")!=null){
			confirmPassExtra = intent.getStringExtra("confpass");
			
			// Confirm step: the first entry arrives in "temppassword" and is kept for the later
			// comparison.
			if(confirmPassExtra.equals("confirmpassword")){
				tempPasscode = intent.getStringExtra("temppassword");
				
				promptView.setText("Confirm Passcode");
			}
		}
		// Any non-null resetpass value starts the check-current-code flow.
		if(intent.getStringExtra("resetpass")!=null)
			promptView.setText("Enter Current Passcode");
		
		passcodeField = (TextView) findViewById(R.id.text_passcode);
		passcodeField.addTextChangedListener(new PasscodeWatcher(shakeAnimation));
	}	
	class PasscodeWatcher implements TextWatcher {
        final Animation shakeAnimation;
        PasscodeWatcher(final Animation animation) {
            shakeAnimation = animation;
        }
        @Override
        public void afterTextChanged(final Editable s) {
        }
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // The field is read directly rather than from s, so digit appends and programmatic
            // clears are handled the same way.
            final String passcode = passcodeField.getText().toString();
            final int len = passcode.length();
            // Fewer than four digits only waits, and lengths above four match no branch and are
            // ignored.
            if (0 == len || 1 == len || 2 == len || 3 == len) {
            } else if (4 == len) {
                                             
            	if(promptView.getText().toString().equalsIgnoreCase("Set Passcode")){
            		
                    // Example: entering 1234 at Set Passcode starts a new Childlock with
                    // confpass=confirmpassword and temppassword=1234, which shows Confirm Passcode
                    // while this screen stays below it.
                    Intent i = new Intent(Childlock.this, Childlock.class);
                    i.putExtra("confpass", "confirmpassword");
                    
                    newPasscode=passcodeField.getText().toString();
                    
                    i.putExtra("temppassword", newPasscode);
                    startActivity(i);
            	}
            	else if(promptView.getText().toString().equalsIgnoreCase("Confirm Passcode")){
                
            		String confirmpasscode=passcodeField.getText().toString();
            		
		            // The return intent is built before the comparison but is used only when both
		            // entries match.
		            Intent i = new Intent(getApplicationContext(),
		              				 MainActivity.class);
		            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            i.putExtra("EXIT", true);
		          
		            if(tempPasscode.equals(null)){
		            	
		            } else if (confirmpasscode.equals(tempPasscode)) {
		            	
		            	// On a match the code goes under ChildLock_password, then childlock=true
		            	// is committed through a second editor. For example, temppassword 1234
		            	// with entry 1234 is saved, while 1243 vibrates and clears.
		            	editor.putString("ChildLock_password",confirmpasscode).commit();

		            	SharedPreferences.Editor lockEditor = settings.edit();
		        	    
		            	lockEditor.putBoolean("childlock", true);
		        	    
		            	lockEditor.commit();
		        	    
		        	    Toast.makeText(Childlock.this, "Passcode Set : "+confirmpasscode, Toast.LENGTH_SHORT).show();
		        	    startActivity(i);
		        		overridePendingTransition(R.anim.hold,android.R.anim.fade_out);
		                
		            } else {
						((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(600);
						Toast.makeText(Childlock.this, "Passcode and Confirm passcode must Match", Toast.LENGTH_SHORT).show();
						// Clearing fires onTextChanged again with length 0, which does nothing, so
						// the user can type four new digits.
						passcodeField.setText("");
		            }
            	}
            	else{
					// Comparing entered password with saved password

		    		String savedpassword = settings.getString("ChildLock_password", "epmty");
		    		// With no saved code the fallback string has five letters, so no four-digit
		    		// entry can match it.
		    		if (!savedpassword.equals(passcodeField.getText().toString())) {
						Log.d("_!password", "fail");
						
						// On a wrong code the row shakes, the phone vibrates for 600 ms, a toast
						// shows and the field is cleared for another try.
						passcodeAnimLayout.startAnimation(shakeAnimation);
			    		
						((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(600);
			    		Toast.makeText(Childlock.this, "Wrong Passcode! Try again.", Toast.LENGTH_SHORT).show();
			    		passcodeField.setText("");
					} else {
						// if password is entered successfully
						// open child lock with set password option
						
						if(promptView.getText().toString().equalsIgnoreCase(
								"Enter Current Passcode")){
							// Reset flow: a correct current code opens this activity again in the
							// set-passcode step.
							Intent i = new Intent(Childlock.this, Childlock.class);
							i.putExtra("setpass", "null");
							startActivity(i);
							overridePendingTransition(R.anim.hold,
									android.R.anim.fade_out);			
			    			
						} else {

							// Call-gate flow: "correct" is reset to false, the call is placed, and
							// this screen closes.
							editor.putBoolean("correct", false).commit();
							dialNumber();
							finish();
						}
					}
            	}	
            }
        }

	}
	

class ClearClickListener implements View.OnClickListener {
	public void onClick(final View view) {
		// Clears the whole entry at once, not just the last digit.
		passcodeField.setText("");
	}
}
class DigitClickListener implements View.OnClickListener {
	
	final String digit;
	final MediaPlayer player;
	
	DigitClickListener(final String digit, final MediaPlayer player) {
		this.digit = digit;
		this.player = player;
	}
	@Override
	public void onClick(final View view) {
		// Appends the Integer tag set in onCreate; the resulting text change drives
		// PasscodeWatcher.
		passcodeField.setText(""+passcodeField.getText()+view.getTag());
		playKeySound(digit, player);
	}
}
	

	
	/**
	 * Reads the keypadsound switch on each press, default false. It stops any sound still playing
	 * so quick presses cut off the previous one, and it resets the player before loading the
	 * asset. Errors are only printed, and the digit still counts.
	 */
	private void playKeySound(final String digit, final MediaPlayer player) {
		keypadSoundOn=settings.getBoolean("keypadsound", false);
		if(player.isPlaying())player.stop();
		if(keypadSoundOn){
		try 
		{
			player.reset();
			final AssetFileDescriptor soundFile = getAssets().openFd("sounds/" + digit + ".wav");
			player.setDataSource(soundFile.getFileDescriptor(), soundFile.getStartOffset(), soundFile.getLength());
			// The descriptor can be closed right after setDataSource, before prepare.
			soundFile.close();
			player.prepare();
			player.start();
		} 
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		}
}
	
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // The player is shared by all ten digit listeners, so it is released here once; the
	        // button images are cleared afterwards.
	        digitPressedSoundPlayer.release();
	        for (int i = 0; i < 10; i++) {
	            digitButtons[i].setImageBitmap(null);
	        }    
	    }
	 	/**
	 	 * In the set and confirm steps it returns to MainActivity with CLEAR_TOP and an EXIT
	 	 * extra, which drops the stacked Childlock screens. In the two check flows it only
	 	 * finishes, and for any other prompt it does nothing.
	 	 */
	 	class BackClickListener implements View.OnClickListener {
		public void onClick(final View view) {
			String prompt = promptView.getText().toString();
			if (prompt.equals("Confirm Passcode")
					|| prompt.equals("Set Passcode")) {
				Intent i = new Intent(getApplicationContext(),
         				 MainActivity.class);
				 	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	 	i.putExtra("EXIT", true);
		    	 	startActivity (i);
		    	 	overridePendingTransition(R.anim.hold,
							android.R.anim.fade_out);
			} else if (prompt.equals("Enter Passcode to call")) {
				
				finish();
			} else if (prompt.equals("Enter Current Passcode")) {
				
				finish();
			}

		}
	}
	 
	 @Override
				public void onBackPressed() {
					// This branches the same way as BackClickListener, but only after super has
					// already finished this activity.
					super.onBackPressed();
		
					String prompt = promptView.getText().toString();
					if (prompt.equals("Confirm Passcode")
							|| prompt.equals("Set Passcode")) {
						Intent i = new Intent(getApplicationContext(),
		         				 MainActivity.class);
						 	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 	i.putExtra("EXIT", true);
						 	startActivity (i);
						 	overridePendingTransition(R.anim.hold,
									android.R.anim.fade_out);
						
					} else if (prompt.equals("Enter Passcode to call")) {
						
						finish();
					} else if (prompt.equals("Enter Current Passcode")) {
						
						finish();
					}
	 }
	 
	    /**
	     * Closes system dialogs, saves the "phoneNo" extra as lastdialednumber, and builds an
	     * ACTION_CALL intent. If dual SIM is off, it calls on slot 0. If always-ask is on, it
	     * hands the number to MainActivity as "callbackno" instead of calling. Otherwise sim1
	     * selects slot 0 and anything else selects slot 1. Example: dual SIM on, always-ask off
	     * and sim1 off gives slot 1.
	     */
	    private void dialNumber() {
			Intent passedIntent = getIntent();
			
			getBaseContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			
			phoneNumber = passedIntent.getStringExtra("phoneNo");
			// Concatenating with "" lets a missing number be logged as "null" instead of passing
			// null to Log.d.
			Log.d("_!Phone", phoneNumber + "");
			
			// saving last dialed number
			settings = getSharedPreferences("settings", MODE_PRIVATE);
	    	SharedPreferences.Editor dialEditor = settings.edit();
	    	dialEditor.putString("lastdialednumber", phoneNumber);
	    	dialEditor.commit();
	    	
			Intent i=new Intent(Intent.ACTION_CALL);
			// Uri.encode escapes characters such as # before the number becomes the tel: URI.
			i.setData(Uri.parse("tel:"+Uri.encode(phoneNumber)));
			i.setFlags(Intent. FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			dualSimService=settings.getBoolean("offondualsimservice", false);
			alwaysAsk=settings.getBoolean("offonalwaysask", false);
			sim1Enabled=settings.getBoolean("offonsim1", false);
			sim2Enabled=settings.getBoolean("offonsim2", false);
			
			if(!dualSimService){
				// The same slot index is put under two extra keys.
				i.putExtra("com.android.phone.extra.slot", 0);
				i.putExtra("simSlot", 0);
				startActivity(i);	
			}
			else {
				if(alwaysAsk){
					Intent keypadIntent = new Intent(getBaseContext(), MainActivity.class);
					keypadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					keypadIntent.putExtra("callbackno", phoneNumber);
					startActivity(keypadIntent);			
				}
				else if(sim1Enabled){
					i.putExtra("com.android.phone.extra.slot", 0);
					i.putExtra("simSlot", 0);
					startActivity(i);	
				}
				else {
					i.putExtra("com.android.phone.extra.slot", 1);
					i.putExtra("simSlot", 1);
					startActivity(i);	
				}	
			}
		}
	 
}
