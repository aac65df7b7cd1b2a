/*
 * Runs the keypad screen of a phone dialer. Digit, star and hash keys build a number in
 * numberText, and after each change the shared LookupManager is queried so the first matching
 * contact's name and photo can appear. Tapping the name area steps forward through the matches and
 * a long press steps back, both tracked by resultIndex and lastIndex. The call button dials
 * through a tel: intent with a SIM slot chosen from the "settings" preferences, and the add button
 * offers to create a contact or opens a messaging app. Launch intents can prefill a number, and on
 * a fresh launcher start the screen last recorded in "laststate" is reopened.
 */
package com.solsanex.os10dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import unnamed.AdUnit;
import unnamed.ContactLookupHelper;
import unnamed.LookupManager;
import unnamed.LookupResult;
import unnamed.NoticeBuilder;
import unnamed.PhotoTransformer;
import unnamed.MissedCallBadge;

/**
 * Registers itself as a LookupManager listener so each new lookup resets the backward-stepping
 * position. Name lookups for typed numbers go through the LookupManager singleton, and handlers
 * read getResults right after calling setQuery.
 */
public class MainActivity extends BottombarActivity implements LookupManager.Listener {
	MissedCallBadge missedCallBadge;
	View recentsView;
	/**
	 * Context for the SIM-picker dialog's themed builder; attachListeners sets it to this
	 * activity.
	 */
	private Context context;
	Animation fadeInAnimation,fadeOutAnimation;
	SharedPreferences settingsPrefs,lastStatePrefs;
	Handler handler; 	
	
	@Override
	public void onLookupUpdated() { 
		// A new lookup shows its first result, so stepping back starts from there.
		lastIndex = 0;
	}
	
	@Override
	public void onLookupCleared() {
		
	}

	/**
	 * Stores this activity as the dialog context used by CallButtonListener and hands it to
	 * LookupManager. It runs in onCreate before handleLaunchIntent posts the first lookup.
	 */
	protected void attachListeners() {  
		setContext(this);
		LookupManager.getInstance().addListener(this);
		LookupManager.getInstance().setContext(this);

		if(true == LookupManager.getInstance().isReady()) {
			
		} else {
			
		}
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Holds a contact photo only between loading it and setting it on the call button;
	 * loadContactPhoto clears it again straight away.
	 */
	private static Bitmap contactBitmap; 
	private ImageView callButton, clearButton, addButton, starButton,hashButton,keypadTab2,recentsTab2,favoritesTab2,contactsTab2;
	private TextView numberText, nameText;
	private LinearLayout numberContainer;
	/**
	 * playTone re-reads "keypadsound" on every call before checking this, so this initial value
	 * has no effect on playback.
	 */
	boolean keypadSoundEnabled = true;
	/**
	 * The number captured when the add button is tapped; the popup's delayed runnables read it
	 * after the dialog has closed.
	 */
	private String dialedNumber;
	private LookupResult currentContact;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
// Order matters here: bindViews must come before setupButtons, hideActionButtons and
// handleLaunchIntent, which all use the bound views.
setContentView(R.layout.mainactivity);
        LinearLayout adContainer = (LinearLayout)findViewById(R.id.linerdata);
        // Ads load only when a network is up; otherwise the container is set to GONE so it takes
        // no space.
        if(isNetworkAvailable()){
        	adView = (AdView)findViewById(R.id.adView);
            AdUnit adUnit = new AdUnit.Builder().build();
          
            adView.loadAd(adUnit);
        }else{
        	adContainer.setVisibility(View.GONE);
        }
		recentsView = findViewById(R.id.recents);
		missedCallBadge = new MissedCallBadge(this,recentsView);
		settingsPrefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
		boolean testDone = settingsPrefs.getBoolean("test", false);
		handler = new Handler();  
		
// First-run defaults: while "test" is false, this writes the default switches and delays and then
// sets "test", so later launches keep the user's values.
if(!testDone) {
	SharedPreferences.Editor editor = settingsPrefs.edit();
	editor.putBoolean("offonfullscreenid", true);
	editor.putBoolean("offonoutgoing", true);
	editor.putBoolean("offonincoming", true);
	editor.putBoolean("offoncallreceived", true);
	editor.putBoolean("test", true);
	editor.putBoolean("keypadsound",true);
	editor.putBoolean("hideallid", false);
	editor.putBoolean("hideid", true);
	editor.putBoolean("blockid", true);
	int incomingDelay = 500;
	// The incoming delay is 500 below API 23 and 200 from API 23 (M) on, e.g. 200 on an API 26
	// device; the outgoing delay is 600 on every version.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { incomingDelay = 200;}
	editor.putInt("outgoingdelay",  600  );
	editor.putInt("incomingdelay", incomingDelay);
	editor.commit();
}

		selectTab(4);
		bindViews();
		setupButtons();
		bindTabButtons();
		hideActionButtons();
		attachListeners();

		// Runs after bindViews because it writes to numberText.
		handleLaunchIntent();
		NoticeBuilder.create(this).setDuration(2)
				.setText("Please Give 5 Stars and Enjoy :)").show();

		callButton.setDrawingCacheEnabled(false);
		// The tab screens' back and Childlock close the app through the keypad with "EXIT".
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
		} else if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
			openLastState();
		}
	}

	// Reopens the screen that "laststate" recorded when the app was left; every screen writes
	// "MainActivity" before it opens the keypad, so the keypad stays.
	private void openLastState() {
		// Any value other than the four names, including the default "MainActivity", leaves screen
		// null and keeps the keypad.
		String lastState = getSharedPreferences("laststate", Context.MODE_PRIVATE).getString("laststate", "MainActivity");
		Class<?> screen = null;
		if (lastState.equals("recents")) {
			screen = RecentCallLog.class;
		} else if (lastState.equals("contacts")) {
			screen = ContactsListActivity.class;
		} else if (lastState.equals("favorites")) {
			screen = FavouritesContactListActivity.class;
		} else if (lastState.equals("settings")) {
			screen = VoicemailActivity.class;
		}
		if (screen != null) {
			startActivity(new Intent(MainActivity.this, screen));
		}
	}

	/**
	 * The runnable most recently posted on handler; releaseResources removes it from handler.
	 */
	Runnable pendingRunnable;
	
	private void handleLaunchIntent() {

		Intent intent = this.getIntent();
		  
		// A callback extra wins over the intent data: data "tel:555" together with callbackno "
		// 777 " leaves "777" in the field.
		if(intent.getData()!=null || (intent.getStringExtra("callbackno")!=null)) {
			String number="";
			
			      // The decoded number after the scheme: "tel:%2B5551234" becomes "+5551234".
			      if(intent.getData()!=null){ number = intent.getData().getSchemeSpecificPart(); }
			      
			      if(intent.getStringExtra("callbackno") != null){
			    	  number = intent.getStringExtra("callbackno").trim();
			    	  numberText.setText(number);
			      }
			    	  
numberText.setText(number);
			// The lookup waits 500 ms, and run() reads numberText rather than number, so anything
			// typed in the meantime is part of the query.
			pendingRunnable = new LookupRunnable();
			handler.postDelayed(pendingRunnable, 500);
		}
	}

	/**
	 * Queries the number currently shown and fills the name and call-button photo from the first
	 * match; with no match both views are left as they were.
	 */
	class LookupRunnable implements Runnable {
		public void run() {
			LookupManager.getInstance().setQuery(
					numberText.getText().toString());
			List<LookupResult> searchResults = LookupManager.getInstance().getResults();
			if (searchResults.size() > 0) {
				LookupResult lookupResult = searchResults.get(0);
				nameText.setText(lookupResult.getName());
				loadContactPhoto(lookupResult.getNumber());
			}
		}
	}

	protected void onResume() {
		super.onResume();
		if (adView != null) adView.resume();
	}
	SharedPreferences speedDialPrefs;
	
	/**
	 * Long press on a digit key: the key's tag, e.g. 3, becomes the key "3" in "speeddialpref",
	 * and the number stored there replaces the field. Returning true stops the tap handler from
	 * also appending the digit.
	 */
	class SpeedDialLongListener implements OnLongClickListener {

		public boolean onLongClick(View v) {

			String tag = v.getTag() + "";
			speedDialPrefs = getSharedPreferences("speeddialpref", Context.MODE_PRIVATE);
			String number = speedDialPrefs.getString(tag, "");

			if (number != "") {
				numberText.setText(number);
				LookupManager.getInstance().setQuery(number);
				List<LookupResult> searchResults = LookupManager.getInstance().getResults();
				if (searchResults.size() > 0) {
					LookupResult lookupResult = searchResults.get(0);
					nameText.setText(lookupResult.getName());
					// The photo is loaded for the stored number, not for the match's number.
					loadContactPhoto(number);
					addButton.setImageResource(R.drawable.whatsapp);
				} else {
					nameText.setText("");
					addButton.setImageResource(R.drawable.d_add);
					resetCallButtonIcon();
				}
			} else {
				Toast.makeText(MainActivity.this,
						"Tap & Hold # to Setup Speed Dial", Toast.LENGTH_SHORT)
						.show();
			}
			resultIndex = 0;
			return true;
		}
	}

	/**
	 * Writing "MainActivity" makes openLastState stay on the keypad at the next launch; both
	 * onPause and onBackPressed call this.
	 */
	public void saveLastState() {
		lastStatePrefs = getSharedPreferences("laststate", Context.MODE_PRIVATE);             
		SharedPreferences.Editor editor = lastStatePrefs.edit();
		editor.putString("laststate", "MainActivity");
		editor.commit();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		saveLastState();

	}
	
	protected void onPause() {
		super.onPause();
		saveLastState();
		if (adView != null)adView.pause();
	}
	


	private void bindTabButtons() {
		contactsTab2 = (ImageView) findViewById(R.id.contacts); 
		keypadTab2 = (ImageView) findViewById(R.id.keypad);
		recentsTab2 = (ImageView) findViewById(R.id.recents);
		favoritesTab2 = (ImageView) findViewById(R.id.favorites);
	}

	private MediaPlayer player;

	/**
	 * Needs bindViews first. One MediaPlayer is shared by every key listener, so a new tone stops
	 * the one still playing.
	 */
	private void setupButtons() { 
		setPressedStateImage(clearButton, R.drawable.d_clear_s,
				R.drawable.d_clear);
		
		setPressedStateImage(callButton, R.drawable.d_call_s, R.drawable.d_call);

		numberText.addTextChangedListener(new NumberTextWatcher());

		player = new MediaPlayer();
	 
		numberText.requestFocus();

		for (int i = 0; i < 10; i++) {
			String name = String.valueOf(i); 
			digitButtons[i].setTag(i);
			digitButtons[i].setOnClickListener(new DigitClickListener(name,
					player));
		}
		// Gives every digit, 0 included, a speed-dial long press; for key 0 it is replaced a few
		// lines below, because a view keeps only its last long-click listener.
		for (int i = 0; i < 10; i++) {
			
			digitButtons[i].setTag(i);
			digitButtons[i].setOnLongClickListener(new SpeedDialLongListener());
		}
		// A tap on the number or the name steps forward through the matches, and a long press
		// steps back.
		numberContainer.setOnClickListener(nextResultListener);
		nameText.setOnClickListener(nextResultListener);

		numberContainer.setOnLongClickListener(previousResultListener);
		nameText.setOnLongClickListener(previousResultListener);
		digitButtons[0].setLongClickable(true);
		digitButtons[0].setOnLongClickListener(new ZeroLongListener(player));
		clearButton.setOnClickListener(new ClearClickListener(player));
		clearButton.setOnLongClickListener(new ClearLongListener(player));
		callButton.setOnClickListener(new CallButtonListener());

		starButton.setTag("*");
		starButton.setOnClickListener(new StarKeyListener(player));

		hashButton.setTag("#");
		hashButton.setOnClickListener(new HashClickListener(player));
		hashButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Opens the screen where speed-dial numbers are assigned.
				startActivity(new Intent(MainActivity.this,
						SpeedDialActivity.class));
				return false;
			}
		});
		// If no saved contact name is found for the number, this shows the add-contact popup;
		// otherwise it hands the number to the messaging app through openWhatsApp.
		addButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialedNumber = numberText.getText().toString();
				if (ContactLookupHelper.findContactName(MainActivity.this,
						dialedNumber) == "") {

					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					dialog.setContentView(R.layout.addcntpop);

					Window window = dialog.getWindow();

					// The dialog window fills the screen, is transparent and not dimmed, so only
					// popupLayout is visible; it slides up through showPopupAnimation.
					window.setLayout(LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);
					window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					window.setBackgroundDrawable(new ColorDrawable(
							Color.TRANSPARENT));

					RelativeLayout btnCloseLayout = (RelativeLayout) dialog
							.findViewById(R.id.rela_popup);
					// popupLayout is an activity field, so the slide-down in each popup handler
					// animates the popup that was opened most recently.
					popupLayout = (LinearLayout) dialog.findViewById(R.id.pop_lin);

					showPopupAnimation();

					Button createContact = (Button) dialog
							.findViewById(R.id.createcontact);
					Button addContact = (Button) dialog.findViewById(R.id.addtocontact);
					Button cancelBtn = (Button) dialog.findViewById(R.id.btnCancel);

					dialog.show();

					btnCloseLayout.setOnClickListener(new DismissPopupListener(
							dialog));
					createContact.setOnClickListener(new AddContactListener(
							dialog));
					addContact.setOnClickListener(new InsertContactListener(dialog));
					cancelBtn.setOnClickListener(new CancelPopupListener(dialog));
				} else {
					openWhatsApp(String.valueOf(numberText.getText()));

				}
			}
			
			// Cancel, the outside tap and the two add buttons share one pattern: start the
			// slide-down on popupLayout, then dismiss 10 ms later from a posted runnable, followed
			// by that button's own action.
			class CancelPopupListener implements OnClickListener {

				final Dialog dialog;

				CancelPopupListener(Dialog dialog) {
					this.dialog = dialog;
				}

				public void onClick(View v) {

					Animation slideDown = AnimationUtils.loadAnimation(
							getApplicationContext(),
							R.anim.down);
					popupLayout.startAnimation(slideDown);

					handler = new Handler();
					pendingRunnable = new CancelDismissRunnable();
					handler.postDelayed(pendingRunnable, 10);

				}

				class CancelDismissRunnable implements Runnable {
					public void run() {
						dialog.dismiss();
					}
				}

			}

			class InsertContactListener implements OnClickListener {

				final Dialog dialog;

				InsertContactListener(Dialog dialog) {
					this.dialog = dialog;
				}

				public void onClick(View v) {

					Animation slideDown = AnimationUtils.loadAnimation(
							getApplicationContext(),
							R.anim.down);
					popupLayout.startAnimation(slideDown);

					handler = new Handler();
					pendingRunnable = new InsertContactRunnable();
					handler.postDelayed(pendingRunnable, 10);

				}

				/**
				 * Opens the contacts app's insert-or-edit screen with the phone number prefilled,
				 * so it can go into a new or an existing contact.
				 */
				class InsertContactRunnable implements Runnable {
					public void run() {
						dialog.dismiss();
resultIndex = 0;
						Intent intent = new Intent(
								Intent.ACTION_INSERT_OR_EDIT);
						intent.putExtra(ContactsContract.Intents.Insert.PHONE,
								dialedNumber);
						intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
						startActivity(intent);

					}
				}

			}

			class AddContactListener implements OnClickListener {

				final Dialog dialog;

				AddContactListener(Dialog dialog) {
					this.dialog = dialog;
				}

				public void onClick(View v) {

					Animation slideDown = AnimationUtils.loadAnimation(
							getApplicationContext(),
							R.anim.down);
					popupLayout.startAnimation(slideDown);

					handler = new Handler();
					pendingRunnable = new AddContactRunnable();
					handler.postDelayed(pendingRunnable, 10);

				}

				/**
				 * Starts this app's AddContactActivity with the number in the "number" extra;
				 * overridePendingTransition right after startActivity sets its enter animation.
				 */
				class AddContactRunnable implements Runnable {
					public void run() {
						dialog.dismiss();
						Intent addContactIntent = new Intent(MainActivity.this, AddContactActivity.class);
						addContactIntent.putExtra("number", ""+dialedNumber);
						startActivity(addContactIntent);
						resultIndex = 0;
						overridePendingTransition(R.anim.bottom_popup_dialog_enter, R.anim.hold);
					}
				}

			}

		

			class DismissPopupListener implements OnClickListener {

				final Dialog dialog;

				DismissPopupListener(Dialog dialog) {
					this.dialog = dialog;
				}

				public void onClick(View v) {

					Animation slideDown = AnimationUtils.loadAnimation(
							getApplicationContext(),
							R.anim.down);
					popupLayout.startAnimation(slideDown);

					handler = new Handler();
					pendingRunnable = new DismissPopupRunnable();
					handler.postDelayed(pendingRunnable, 10);

				}

				class DismissPopupRunnable implements Runnable {
					public void run() {
						dialog.dismiss();

					}
				}

			}

		
		});

	}

	LinearLayout popupLayout;
	/**
	 * releaseResources runs before player.release; both rely on onCreate having bound the views
	 * and created the player.
	 */
	protected void onDestroy() {
		super.onDestroy();
		releaseResources();
		player.release();
		if (adView != null) adView.destroy();
	}
private AdView adView;
	/**
	 * Drops one leading zero before building the smsto: URI, so "0555123" becomes "smsto:555123";
	 * nothing is started if the package is missing.
	 */
	private void openWhatsApp(String num) {

		if (isPackageInstalled("com.whatsapp")) {
			if (num.startsWith("0")) {
				num = num.substring(1);
			}
			Intent intentShare = new Intent(

			Intent.ACTION_SENDTO, Uri.parse("smsto:" + num));
			intentShare.setPackage("com.whatsapp");
			startActivity(intentShare);

		}
	}

	/**
	 * Besides returning false when the package is missing, it shows a toast and opens the store
	 * listing for that package.
	 */
	private boolean isPackageInstalled(String packagename) {
		PackageManager pm = getPackageManager();
		boolean installed = false;

		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT)
					.show();
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.whatsapp")));
			installed = false;
		}

		return installed;

	}

	protected void showPopupAnimation() {
		Animation slideUp = AnimationUtils.loadAnimation(
				this,
				R.anim.up);

		popupLayout.startAnimation(slideUp);
	}

	private void fadeInCallButton() {
		fadeInAnimation = AnimationUtils.loadAnimation(MainActivity.this,
				R.anim.myfadein);
		// Keeps the last frame of the fade after it ends, so the button stays fully shown.
		fadeInAnimation.setFillAfter(true);
		fadeInAnimation.setRepeatCount(0);
		callButton.startAnimation(fadeInAnimation);
	}

	private void resetCallButtonIcon() {
		callButton.setImageBitmap(((BitmapDrawable) getResources()
				.getDrawable(R.drawable.d_call)).getBitmap());
	}

	/**
	 * Resolves the number to a contact id, loads that contact's display photo and sets it on the
	 * call button with a fade. A FileNotFoundException restores the plain call icon; any other
	 * IOException leaves the current image.
	 */
	private void loadContactPhoto(String number) {

		try {
			String contactId = lookupContactId(number);
			contactBitmap = loadContactBitmap(Long.valueOf(Long
					.parseLong(contactId)));
			callButton.setImageBitmap(contactBitmap);

			fadeInCallButton();
			contactBitmap = null;
		} catch (FileNotFoundException fnf) {
			resetCallButtonIcon();
		} catch (IOException e) {

		}

	}

	/**
	 * Keys pass "0" to "9", "hash" or "star", and clear passes "9"; the asset is
	 * sounds/<name>.wav, e.g. "sounds/hash.wav". The player is stopped and reset before each tone,
	 * so rapid presses restart it. A missing asset or a player in the wrong state is only logged.
	 */
	private void playTone(String name, MediaPlayer player) {

		keypadSoundEnabled = settingsPrefs.getBoolean("keypadsound", false);

		if (player.isPlaying()) {
			player.stop();
		}
		if (keypadSoundEnabled == true) {
			try {
				player.reset();
				AssetFileDescriptor afd = getAssets().openFd(
						"sounds/" + name + ".wav");
				player.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				// setDataSource with a FileDescriptor leaves closing it to the caller, and this is
				// allowed as soon as that call returns.
				afd.close();
				player.prepare();
				player.start();

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starting state for an empty field; NumberTextWatcher brings the buttons back when text
	 * appears.
	 */
	protected void hideActionButtons() {
		addButton.setVisibility(View.INVISIBLE);
		clearButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Called by NumberTextWatcher when the field becomes empty.
	 */
	protected void fadeOutActionButtons() {
		addButton.setVisibility(View.INVISIBLE);
		clearButton.setVisibility(View.INVISIBLE);
		fadeOutAnimation = AnimationUtils.loadAnimation(MainActivity.this,
				R.anim.myfadeout);

		fadeOutAnimation.setRepeatCount(0);
		addButton.startAnimation(fadeOutAnimation);
		clearButton.startAnimation(fadeOutAnimation);

	}

	protected void fadeInActionButtons() {

		addButton.setVisibility(View.VISIBLE);
		clearButton.setVisibility(View.VISIBLE);
		Animation fadeInAnimation = AnimationUtils.loadAnimation(
				MainActivity.this,
				R.anim.myfadein);
		fadeInAnimation.setFillAfter(true);
		fadeInAnimation.setRepeatCount(0);
		addButton.startAnimation(fadeInAnimation);
		clearButton.startAnimation(fadeInAnimation);

	}

	/**
	 * resultIndex is the match the forward handler shows next; lastIndex is the match it showed
	 * last, or -1 right after a backward step; hasDigits is 1 while the field has text and 0
	 * otherwise. Most input handlers reset resultIndex to 0, so stepping starts again at the first
	 * match.
	 */
	private int resultIndex = 0, lastIndex = 0, hasDigits = 0;

	private View.OnClickListener nextResultListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Runs only while there are matches and resultIndex is in range. After a backward step
			// (lastIndex -1), resultIndex is advanced first so the entry after the one shown comes
			// next: back at index 1, then forward shows index 2.
			if (LookupManager.getInstance().getResults().size() > 0
					&& LookupManager.getInstance().getResults().size() > resultIndex) {
				if (lastIndex == -1) {
					resultIndex++;
					if (LookupManager.getInstance().getResults().size() == resultIndex) {
						resultIndex = 0;
					}
				}
				currentContact = LookupManager.getInstance().getResults()
						.get(resultIndex);

				nameText.setText(currentContact.getName());
				numberText.setText(currentContact.getNumber());
				addButton.setImageResource(R.drawable.whatsapp);

				loadContactPhoto(currentContact.getNumber());

				lastIndex = resultIndex;
				resultIndex++;
				// Wraps forward past the end. With 3 results, showing index 2 leaves resultIndex
				// at 3, which becomes 0.
				if (LookupManager.getInstance().getResults().size() == resultIndex) {
					resultIndex = 0;
				}
			}
		}
	};

	private View.OnLongClickListener previousResultListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (LookupManager.getInstance().getResults().size() > 0) {
				if (LookupManager.getInstance().getResults().size() > resultIndex) {
					// Steps to one before the last forward-shown entry (0 before any step). Example:
					// lastIndex 2 and resultIndex 3 give resultIndex 1 and lastIndex -1. The -1 marks
					// the step for the forward handler; a second back step goes on from resultIndex.
					if (lastIndex >= 0) {
						resultIndex = --lastIndex;
						lastIndex = -1;
					} else {
						resultIndex--;
					}
					// Wraps below zero to the last match: after onLookupUpdated has set lastIndex
					// to 0, a first back step with 3 matches gives -1 and shows index 2.
					if (resultIndex < 0) {
						resultIndex = LookupManager.getInstance()
								.getResults().size() - 1;
					}
					currentContact = LookupManager.getInstance().getResults()
							.get(resultIndex);
					nameText.setText(currentContact.getName());
					numberText.setText(currentContact.getNumber());
					addButton.setImageResource(R.drawable.whatsapp);

					loadContactPhoto(currentContact.getNumber());
				} else {
					// A resultIndex past the current matches is reset to 0 and nothing is shown.
					resultIndex = 0;
				}
			}

			return true;
		}
	};
 
  
  
	/**
	 * The pressed state is added first because a StateListDrawable uses the first entry that
	 * matches, and the empty state set matches every state.
	 */
	private void setPressedStateImage(ImageView btn, int resPressedImageId,
			int resNormalImageId) { 
		StateListDrawable states = new StateListDrawable();
		states.addState(
				new int[] { android.R.attr.state_pressed },
				getResources().getDrawable(resPressedImageId));
		states.addState(new int[] {}, getResources().getDrawable(
				resNormalImageId));
		btn.setImageDrawable(states);
	}

	/**
	 * The index equals the digit, so digitButtons[0] is the 0 key.
	 */
	private ImageView[] digitButtons;

	private void bindViews() {

		numberText = (TextView) findViewById(R.id.numberTextView);
		callButton = (ImageView) findViewById(R.id.buttonCall);
		clearButton = (ImageView) findViewById(R.id.buttonC);
		starButton = (ImageView) findViewById(R.id.buttonStar);
		hashButton = (ImageView) findViewById(R.id.buttonHash);
		addButton = (ImageView) findViewById(R.id.buttonAdd);
		nameText = (TextView) findViewById(R.id.nameTextView);
		numberContainer = (LinearLayout) findViewById(R.id.numberTextContainer);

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

	}

	/**
	 * Appends the key's tag, which is its digit as set in setupButtons, and re-queries. On a match
	 * only the name changes; with no match the name, the add icon and the call icon are reset.
	 */
	class DigitClickListener implements Button.OnClickListener {
		final MediaPlayer player;
		final String digit;

		DigitClickListener(String digit, MediaPlayer player) {
			this.digit = digit;
			this.player = player;
		}

		public void onClick(View v) {
			numberText.setText("" + numberText.getText() + v.getTag());
			numberText.setEllipsize(TextUtils.TruncateAt.END);
			numberText.setSingleLine();
			numberText.canScrollHorizontally(32);
			LookupManager.getInstance().setQuery(numberText.getText().toString());
			List<LookupResult> searchResults = LookupManager.getInstance().getResults();
			if (searchResults.size() > 0) {
				LookupResult lookupResult = searchResults.get(0);
				nameText.setText(lookupResult.getName());
			} else {
				nameText.setText("");
				addButton.setImageResource(R.drawable.d_add);
				resetCallButtonIcon();
			}

			playTone(digit, player);
			resultIndex = 0;
		}
	}

	/**
	 * With an empty field and a stored last number, the first tap only fills in that number and
	 * its match. Because number is still empty, the call block below is skipped, so a second tap
	 * dials it.
	 */
	class CallButtonListener implements OnClickListener {
	
		public void onClick(View v) { 
			resultIndex = 0;
			
			String number = numberText.getText().toString().trim();
			String lastDialed = settingsPrefs.getString("lastdialednumber", "");
			if (number.isEmpty()==true && lastDialed!="" ) {	 	numberText.setText( lastDialed);
				LookupManager.getInstance().setQuery(lastDialed);
				List<LookupResult> results = LookupManager.getInstance().getResults();
				if(results.size()>0) {
					LookupResult contact = results.get(0);
					loadContactPhoto(contact.getNumber());
					addButton.setImageResource(R.drawable.whatsapp);
					nameText.setText(contact.getName());
				} else {nameText.setText(""); }
			}
			
			if (!number.equals("")) {
                
				SharedPreferences.Editor editor = settingsPrefs.edit();
				editor.putString("lastdialednumber", number);
				editor.commit();
				nameText.setText("");
				numberText.setText("");
				resetCallButtonIcon();
				fadeInCallButton();
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// Uri.encode escapes characters such as '+' and space, so "+1 555" becomes
				// "tel:%2B1%20555".
				callIntent.setData(Uri.parse("tel:" + Uri.encode(number)));

				// SIM choice from "settings": dual-SIM off gives slot 0; dual-SIM on with
				// always-ask shows a picker; otherwise "offonsim1" true gives slot 0 and false
				// gives slot 1. The slot is written into two extras with different names.
				dualSimService = settingsPrefs.getBoolean("offondualsimservice",
						false);
				alwaysAskSim = settingsPrefs.getBoolean("offonalwaysask", false);
				sim1Enabled = settingsPrefs.getBoolean("offonsim1", false);
				sim2Enabled = settingsPrefs.getBoolean("offonsim2", false);
				if (dualSimService != true) {
					callIntent.putExtra("com.android.phone.extra.slot", 0);
					callIntent.putExtra("simSlot", 0);
					startActivity(callIntent);

				} else {
					if (alwaysAskSim == true) {
                     
						CharSequence itemslist[] = new CharSequence[] {
								"SIM 1",
								"SIM 2" };

						AlertDialog.Builder builder = new AlertDialog.Builder(
								new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
						builder.setTitle("Select SIM");
						builder.setItems(itemslist,
								new SimSelectListener(callIntent));
						builder.show();
					} else {
						if (sim1Enabled == true) {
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

			}

		}

		/**
		 * which is the list position, so "SIM 1" sends slot 0 and "SIM 2" sends slot 1.
		 */
		class SimSelectListener implements DialogInterface.OnClickListener {
			final Intent intent;

			SimSelectListener(Intent intent) {
				this.intent = intent;
			}

			public void onClick(DialogInterface dialog, int which) {
				intent.putExtra("com.android.phone.extra.slot", which);
				intent.putExtra("simSlot", which);
				startActivity(intent);
			}
		}
	}   
    
	/**
	 * These are only starting values; CallButtonListener reads all four from preferences on each
	 * tap before using them.
	 */
	boolean dualSimService = true, alwaysAskSim = true, sim1Enabled = false,
			sim2Enabled = false;

	class HashClickListener implements View.OnClickListener {
		final MediaPlayer player;

		HashClickListener(MediaPlayer player) {
			this.player = player;
		}

		public void onClick(View v) {
			numberText.setText("" + numberText.getText() + v.getTag());
			playTone("hash", player);
			resultIndex = 0;
		}

	}

	class StarKeyListener implements Button.OnClickListener {
		final MediaPlayer player;

		StarKeyListener(MediaPlayer player) {
			this.player = player;
		}

		public void onClick(View v) {
			numberText.setText("" + numberText.getText() + v.getTag());
			playTone("star", player);
			resultIndex = 0;
		}

	}

	/**
	 * Clears the field, the name and the lookup query, plays the "9" tone and restores the plain
	 * call icon with a fade.
	 */
	class ClearLongListener implements OnLongClickListener {
		final MediaPlayer player;

		ClearLongListener(MediaPlayer player) {
			this.player = player;
		}

		public boolean onLongClick(View v) {
			numberText.setText("");
			nameText.setText("");
			addButton.setImageResource(R.drawable.d_add);
			LookupManager.getInstance().setQuery(null);
			playTone("9", player);
			resultIndex = 0;
			resetCallButtonIcon();
			fadeInCallButton();
			return false;
		}
	}
	int pressCount = 0;
	/**
	 * Long press on 0 appends "+" instead of the digit; returning true stops the tap handler from
	 * running as well.
	 */
	class ZeroLongListener implements OnLongClickListener {
		final MediaPlayer mp;

		ZeroLongListener(MediaPlayer player) {
			this.mp = player;
		}

		public boolean onLongClick(View v) {
			numberText.setText(numberText.getText() + "+");
			playTone("0", mp);
			resultIndex = 0;
			return true;
		}
	}

	/**
	 * Deletes the last character, e.g. "5551" becomes "555", and re-queries; when the field
	 * becomes empty the name and the query are cleared. On an empty field only resultIndex and the
	 * add icon are reset.
	 */
	class ClearClickListener implements Button.OnClickListener {
		final MediaPlayer player;

		ClearClickListener(MediaPlayer player) {
			this.player = player;

		}

		public void onClick(View v) {
			String text = numberText.getText().toString();
			resultIndex = 0;
			addButton.setImageResource(R.drawable.d_add);
			if (text.length() >= 1) {
				text = text.substring(0, text.length() - 1);
				numberText.setText(text);
				playTone("9", player);
				if (text.length() == 0) {
					nameText.setText("");
					LookupManager.getInstance().setQuery(null);
				} else {
					LookupManager.getInstance().setQuery(text); 
				List<LookupResult> searchResults = LookupManager.getInstance().getResults();
					if (searchResults.size() > 0) {
						LookupResult lookupResult = searchResults.get(0);
						nameText.setText(lookupResult.getName());
					}
				}
				resetCallButtonIcon();
			}
		}
	}

	/**
	 * hasDigits makes the fades run only when the field changes between empty and non-empty, not
	 * on every keystroke.
	 */
	class NumberTextWatcher implements TextWatcher {
		public void afterTextChanged(Editable s) {
			if (numberText.getText().toString().length() > 0) {
				if (hasDigits == 0) {

					fadeInActionButtons();
					hasDigits = 1;
				}
			} else if (numberText.getText().toString().length() == 0
					&& hasDigits == 1) {

				fadeOutActionButtons();
				hasDigits = 0;
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

	}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) { 
		
			
		}

	}

	/**
	 * Builds the contact's display-photo URI from its id (contacts/<id>/display_photo) and passes
	 * the decoded bitmap through PhotoTransformer; read errors surface as IOException for
	 * loadContactPhoto to handle.
	 */
	private Bitmap loadContactBitmap(Long id) throws IOException {
		return new PhotoTransformer().transform(
				MediaStore.Images.Media.getBitmap(getContentResolver(),
						Uri.withAppendedPath(ContentUris.withAppendedId(
								ContactsContract.Contacts.CONTENT_URI, id),
								ContactsContract.Contacts.Photo.DISPLAY_PHOTO)));
	}

	// Falls back to a random id when no contact matches the number.
	String lookupContactId(String number) {
		String encodedNumber = Uri.encode(number);
		int phoneContactId = new Random().nextInt();
		Cursor contactLookupCursor = getContentResolver()
				.query(Uri
						.withAppendedPath(
								ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
								encodedNumber), new String[] {
								ContactsContract.PhoneLookup.DISPLAY_NAME,
								ContactsContract.PhoneLookup._ID }, null,
						null, null);
		// When several rows match, the id from the last row is returned.
		while (contactLookupCursor.moveToNext()) {
			phoneContactId = contactLookupCursor
					.getInt(contactLookupCursor
							.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
		}
		contactLookupCursor.close();

		return "" + phoneContactId;
	}

	/**
	 * Called from onDestroy. It drops the bitmaps from the keys and the inherited tab views,
	 * removes the last posted runnable and then nulls handler, so it must be the last use of
	 * handler.
	 */
	public void releaseResources() {
		for (int i = 0; i < 10; i++) {
			digitButtons[i].setImageBitmap(null);
		}
		contactBitmap = null;
		callButton.setImageBitmap(null);
		clearButton.setImageBitmap(null);
		addButton.setImageBitmap(null);
		hashButton.setImageBitmap(null);
		currentContact = null;
		starButton.setImageBitmap(null);
		fadeInAnimation = null;
		fadeOutAnimation = null;
		handler.removeCallbacks(pendingRunnable);
		handler = null;
		recentsView = null;
		missedCallBadge = null;
		recentsTab.setImageBitmap(null);
		favoritesTab.setImageBitmap(null);
		keypadTab.setImageBitmap(null);
		voiceMailTab.setImageBitmap(null);
		System.gc();
	}
	
	/**
	 * True when there is an active network that is connected or connecting; onCreate uses it to
	 * decide whether to load the ad.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

		
}
