/*
 * Shows a settings screen with eight on/off switches, rows that open other screens or store pages,
 * and the bottom tab bar, with the voicemail tab marked selected. Each switch state is read from
 * the "settings" SharedPreferences file in onCreate, kept in a boolean field, and written back
 * with commit() each time the user flips it. Most click handlers share one pattern. If the
 * interstitial ad in interstitialAd is ready, they show it and do their real action only once it
 * closes, loading a fresh ad first. Otherwise they act at once. onPause records in the "laststate"
 * file whether this screen or MainActivity should be reopened, and onResume refreshes the
 * missed-call badge on the recents tab.
 */
package com.solsanex.os10dialer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.AdCallback;
import unnamed.AdManager;
import unnamed.AdUnit;
import unnamed.MissedCallBadge;

/**
 * favoritesTab, recentsTab, contactsTab and keypadTab are not declared here, so they come from
 * BottombarActivity, and this class passes itself as their click listener in selectTab.
 */
public class VoicemailActivity extends BottombarActivity {
	/**
	 * Opened again by each save method before writing, so it is null until the first save.
	 */
	SharedPreferences lastStatePrefs;
	SharedPreferences settingsPrefs;
	/**
	 * Opened in onResume, and only when this app is an enabled notification listener.
	 */
	SharedPreferences missedCallPrefs;
	/**
	 * Never reassigned, so onClick always treats tab 5 as the current one and a click on the
	 * voicemail tab starts no activity.
	 */
	private int selectedTab = 5;
	/**
	 * Last value read from "number_missed_call"; it stays 0 until onResume reads it.
	 */
	int missedCallCount = 0;
	/**
	 * Built in onCreate on the recents view and cleared to null by releaseImages.
	 */
	MissedCallBadge missedCallBadge;
	View recentsView;

	TextView rateUsView;
	TextView moreAppView;
	TextView sendSmsView;
	TextView readMeView;

	ImageView fullScreenIdToggle;
	ImageView incomingToggle;
	ImageView outgoingToggle;
	ImageView callReceivedToggle;
	ImageView hideAllIdToggle;
	ImageView hideIdToggle;
	ImageView blockIdToggle;
	ImageView touchSoundToggle;

	LinearLayout speedDialLayout;
	LinearLayout screenDelayLayout;
	LinearLayout childLockLayout;
	LinearLayout simManagementLayout;

	ImageView voicemailTab;

	/**
	 * These true defaults are overwritten in onCreate by the stored values, and each click handler
	 * flips one or two of them.
	 */
	boolean fullScreenIdEnabled = true;
	boolean outgoingEnabled = true;
	boolean incomingEnabled = true;
	boolean callReceivedEnabled = true;
	boolean hideAllIdEnabled = true;
	boolean hideIdEnabled = true;
	boolean blockIdEnabled = true;
	boolean touchSoundEnabled = true;

	/**
	 * Shared by the "turn on" branches of every handler. Each use takes a fresh edit() and commits
	 * it right away, so no change is left pending in it between clicks.
	 */
	SharedPreferences.Editor prefsEditor;

	/**
	 * Replaced by a new AdManager every time an ad closes. Every handler checks isReady() on
	 * whatever instance the field holds at click time.
	 */
	AdManager interstitialAd;

	/**
	 * Each flag is set to 1 just before leaving for MainActivity, so onPause stores "MainActivity"
	 * as the last state. onResume sets openingMainFlag back to 0 when the user returns here.
	 */
	int openingMainFlag = 0;
	int exitingToMainFlag = 0;

	int [] unusedIntArray = new int[4];
	private String unusedText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or those lookups return null.
		setContentView(R.layout.voicemail);

		//Intersitial Ad
		loadFullScreenAd();

		recentsView = findViewById(R.id.recents);
		missedCallBadge = new MissedCallBadge(this, recentsView);

		// The same "settings" file holds the switch values read by other
		// screens.
		settingsPrefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Each key falls back to true when it has never been written, so a fresh install starts
		// with every switch on.
		fullScreenIdEnabled = settingsPrefs.getBoolean("offonfullscreenid", true);
		outgoingEnabled = settingsPrefs.getBoolean("offonoutgoing", true);
		incomingEnabled = settingsPrefs.getBoolean("offonincoming", true);
		callReceivedEnabled = settingsPrefs.getBoolean("offoncallreceived", true);
		hideAllIdEnabled = settingsPrefs.getBoolean("hideallid", true);
		hideIdEnabled = settingsPrefs.getBoolean("hideid", true);
		blockIdEnabled = settingsPrefs.getBoolean("blockid", true);
		touchSoundEnabled = settingsPrefs.getBoolean("keypadsound", true);

		// Writes back six of the values just read, so after a first launch those six keys exist
		// with value true. commit() writes synchronously before onCreate continues.
		SharedPreferences.Editor prefEditor = settingsPrefs.edit();
		prefEditor.putBoolean("offonfullscreenid", fullScreenIdEnabled);
		prefEditor.putBoolean("offonoutgoing", outgoingEnabled);
		prefEditor.putBoolean("offonincoming", incomingEnabled);
		prefEditor.putBoolean("offoncallreceived", callReceivedEnabled);
		prefEditor.putBoolean("hideallid", hideAllIdEnabled);
		prefEditor.putBoolean("keypadsound", touchSoundEnabled);

		prefEditor.commit();

		// Passing 5 marks only the voicemail tab as selected, since case 5 is the last case before
		// the break.
		selectTab(5);

		rateUsView = (TextView) findViewById(R.id.rateus);
		
		rateUsView.setOnClickListener(new RateUsClickListener());

		moreAppView = (TextView) findViewById(R.id.moreapp);
		
		moreAppView.setOnClickListener(new MoreAppClickListener());

		LinearLayout notificationView = (LinearLayout) findViewById(R.id.notification);
		// The notification listener settings screen opened by this row needs API 18. On older
		// devices the row is hidden, so no listener is ever set on it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			notificationView.setOnClickListener(new NotificationSettingsClickListener());
		} else {
			notificationView.setVisibility(View.GONE);
		}

		sendSmsView = (TextView) findViewById(R.id.SetSMS_btn_sendSMS);
		
		sendSmsView.setOnClickListener(new SmsClickListener());

		readMeView = (TextView) findViewById(R.id.readme);
		
		readMeView.setOnClickListener(new ReadmeClickListener());

		// Each toggle field is bound to the id on its own line. outgoingToggle uses
		// cb_incoming_call and incomingToggle uses offonbtn, so match ids, not names, when
		// changing the layout.
		fullScreenIdToggle = (ImageView) this.findViewById(R.id.fullscreenidbtn);
		outgoingToggle = (ImageView) this.findViewById(R.id.cb_incoming_call);
		incomingToggle = (ImageView) this.findViewById(R.id.offonbtn);
		callReceivedToggle = (ImageView) this.findViewById(R.id.callreceivedbtn);
		hideAllIdToggle = (ImageView) this.findViewById(R.id.hideallidbtn);
		touchSoundToggle = (ImageView) this.findViewById(R.id.touchsoundbtn);

		// Each block like this one shows the stored state on its switch image before its listener
		// is attached. The reassignment keeps the field at the same value.
		if (fullScreenIdEnabled) {
			fullScreenIdToggle.setImageResource(R.drawable.switch_on);
			fullScreenIdEnabled = true;
		} else {
			fullScreenIdToggle.setImageResource(R.drawable.switch_off);
			fullScreenIdEnabled = false;
		}
		fullScreenIdToggle.setOnClickListener(new FullScreenIdToggleListener());
		if (outgoingEnabled) {
			outgoingToggle.setImageResource(R.drawable.switch_on);
			outgoingEnabled = true;
		} else {
			outgoingToggle.setImageResource(R.drawable.switch_off);
			outgoingEnabled = false;
		}
		outgoingToggle.setOnClickListener(new OutgoingToggleListener());
		if (incomingEnabled) {
			incomingToggle.setImageResource(R.drawable.switch_on);
			incomingEnabled = true;
		} else {
			incomingToggle.setImageResource(R.drawable.switch_off);
			incomingEnabled = false;
		}

		// Turning incoming off also turns call received off
		incomingToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When an ad is ready, the flip is deferred to onAdClosed. If the ad never closes,
				// the switch and the stored value stay unchanged.
				if (VoicemailActivity.this.interstitialAd.isReady()) {
					interstitialAd.setCallback(new AdCallback() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							// Loads the next ad before flipping, which replaces interstitialAd.
							// The callback set on the old instance is not carried over.
							loadFullScreenAd1();
							// Example: both switches on, one click sets both fields false, stores
							// both keys in a single commit, and shows both images as off.
							if (incomingEnabled) {
								incomingEnabled = false;
								callReceivedEnabled = false;
								SharedPreferences.Editor prefEditor = settingsPrefs.edit();
								prefEditor.putBoolean("offonincoming", incomingEnabled);
								prefEditor.putBoolean("offoncallreceived", callReceivedEnabled);
								prefEditor.commit();
								incomingToggle.setImageResource(R.drawable.switch_off);
								callReceivedToggle.setImageResource(R.drawable.switch_off);
							} else {
								incomingEnabled = true;
								prefsEditor = settingsPrefs.edit();
								prefsEditor.putBoolean("offonincoming", incomingEnabled);
								prefsEditor.commit();
								incomingToggle.setImageResource(R.drawable.switch_on);
							}
						}
					});
					interstitialAd.show();
				} else if (incomingEnabled) {
					incomingEnabled = false;
					callReceivedEnabled = false;
					SharedPreferences.Editor prefEditor = settingsPrefs.edit();
					prefEditor.putBoolean("offonincoming", incomingEnabled);
					prefEditor.putBoolean("offoncallreceived", callReceivedEnabled);
					prefEditor.commit();
					incomingToggle.setImageResource(R.drawable.switch_off);
					callReceivedToggle.setImageResource(R.drawable.switch_off);
				} else {
					incomingEnabled = true;
					prefsEditor = settingsPrefs.edit();
					prefsEditor.putBoolean("offonincoming", incomingEnabled);
					prefsEditor.commit();
					incomingToggle.setImageResource(R.drawable.switch_on);
				}
			}
		});

		if (callReceivedEnabled) {
			callReceivedToggle.setImageResource(R.drawable.switch_on);
			callReceivedEnabled = true;
		} else {
			callReceivedToggle.setImageResource(R.drawable.switch_off);
			callReceivedEnabled = false;
		}
		// Turning call received on also turns incoming on
		callReceivedToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VoicemailActivity.this.interstitialAd.isReady()) {
					interstitialAd.setCallback(new AdCallback() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							loadFullScreenAd2();
							if (callReceivedEnabled) {
								callReceivedEnabled = false;
								SharedPreferences.Editor prefEditor = settingsPrefs.edit();
								prefEditor.putBoolean("offoncallreceived", callReceivedEnabled);
								prefEditor.commit();
								callReceivedToggle.setImageResource(R.drawable.switch_off);
							} else {
								callReceivedEnabled = true;
								incomingEnabled = true;
								prefsEditor = settingsPrefs.edit();
								prefsEditor.putBoolean("offoncallreceived", callReceivedEnabled);
								prefsEditor.putBoolean("offonincoming", incomingEnabled);
								prefsEditor.commit();
								incomingToggle.setImageResource(R.drawable.switch_on);
								callReceivedToggle.setImageResource(R.drawable.switch_on);
							}
						}
					});
					interstitialAd.show();
				} else if (callReceivedEnabled) {
					callReceivedEnabled = false;
					SharedPreferences.Editor prefEditor = settingsPrefs.edit();
					prefEditor.putBoolean("offoncallreceived", callReceivedEnabled);
					prefEditor.commit();
					callReceivedToggle.setImageResource(R.drawable.switch_off);
				} else {
					callReceivedEnabled = true;
					incomingEnabled = true;
					prefsEditor = settingsPrefs.edit();
					prefsEditor.putBoolean("offoncallreceived", callReceivedEnabled);
					prefsEditor.putBoolean("offonincoming", incomingEnabled);
					prefsEditor.commit();
					incomingToggle.setImageResource(R.drawable.switch_on);
					callReceivedToggle.setImageResource(R.drawable.switch_on);
				}
			}
		});

		hideIdToggle = (ImageView) this.findViewById(R.id.hideidbutton);
		if (hideIdEnabled) {
			hideIdToggle.setImageResource(R.drawable.switch_on);
			hideIdEnabled = true;
		} else {
			hideIdToggle.setImageResource(R.drawable.switch_off);
			hideIdEnabled = false;
		}

		// Flips "hideid" alone, either after the ad closes or at once, and never changes
		// hideallid.
		hideIdToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VoicemailActivity.this.interstitialAd.isReady()) {
					interstitialAd.setCallback(new AdCallback() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							loadFullScreenAd3();
							if (hideIdEnabled) {
								hideIdEnabled = false;
								SharedPreferences.Editor prefEditor = settingsPrefs.edit();
								prefEditor.putBoolean("hideid", hideIdEnabled);
								prefEditor.commit();
								hideIdToggle.setImageResource(R.drawable.switch_off);
							} else {
								hideIdEnabled = true;
								prefsEditor = settingsPrefs.edit();
								prefsEditor.putBoolean("hideid", hideIdEnabled);
								prefsEditor.commit();
								hideIdToggle.setImageResource(R.drawable.switch_on);
							}
						}
					});
					interstitialAd.show();
				} else if (hideIdEnabled) {
					hideIdEnabled = false;
					SharedPreferences.Editor prefEditor = settingsPrefs.edit();
					prefEditor.putBoolean("hideid", hideIdEnabled);
					prefEditor.commit();
					hideIdToggle.setImageResource(R.drawable.switch_off);
				} else {
					hideIdEnabled = true;
					prefsEditor = settingsPrefs.edit();
					prefsEditor.putBoolean("hideid", hideIdEnabled);
					prefsEditor.commit();
					hideIdToggle.setImageResource(R.drawable.switch_on);
				}
			}
		});

		blockIdToggle = (ImageView) this.findViewById(R.id.blockidbutoon);
		if (blockIdEnabled) {
			blockIdToggle.setImageResource(R.drawable.switch_on);
			blockIdEnabled = true;
		} else {
			blockIdToggle.setImageResource(R.drawable.switch_off);
			blockIdEnabled = false;
		}

		// Same toggle pattern for the "blockid" key. Its onAdClosed reloads through
		// loadFullScreenAd.
		blockIdToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VoicemailActivity.this.interstitialAd.isReady()) {
					interstitialAd.setCallback(new AdCallback() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							loadFullScreenAd();
							if (blockIdEnabled) {
								blockIdEnabled = false;
								SharedPreferences.Editor prefEditor = settingsPrefs.edit();
								prefEditor.putBoolean("blockid", blockIdEnabled);
								prefEditor.commit();
								blockIdToggle.setImageResource(R.drawable.switch_off);
							} else {
								blockIdEnabled = true;
								prefsEditor = settingsPrefs.edit();
								prefsEditor.putBoolean("blockid", blockIdEnabled);
								prefsEditor.commit();
								blockIdToggle.setImageResource(R.drawable.switch_on);
							}
						}
					});
					interstitialAd.show();
				} else if (blockIdEnabled) {
					blockIdEnabled = false;
					SharedPreferences.Editor prefEditor = settingsPrefs.edit();
					prefEditor.putBoolean("blockid", blockIdEnabled);
					prefEditor.commit();
					blockIdToggle.setImageResource(R.drawable.switch_off);
				} else {
					blockIdEnabled = true;
					prefsEditor = settingsPrefs.edit();
					prefsEditor.putBoolean("blockid", blockIdEnabled);
					prefsEditor.commit();
					blockIdToggle.setImageResource(R.drawable.switch_on);
				}
			}
		});

		if (hideAllIdEnabled) {
			hideAllIdToggle.setImageResource(R.drawable.switch_on);
			hideAllIdEnabled = true;
		} else {
			hideAllIdToggle.setImageResource(R.drawable.switch_off);
			hideAllIdEnabled = false;
		}
		// Turning hide all on also turns hide id on
		hideAllIdToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VoicemailActivity.this.interstitialAd.isReady()) {
					interstitialAd.setCallback(new AdCallback() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							loadFullScreenAd1();
							if (hideAllIdEnabled) {
								hideAllIdEnabled = false;
								SharedPreferences.Editor prefEditor = settingsPrefs.edit();
								prefEditor.putBoolean("hideallid", hideAllIdEnabled);
								prefEditor.commit();
								hideAllIdToggle.setImageResource(R.drawable.switch_off);
							} else {
								// The two keys are saved in two separate commits, one after the
								// other, with hideallid written first.
								hideAllIdEnabled = true;
								prefsEditor = settingsPrefs.edit();
								prefsEditor.putBoolean("hideallid", hideAllIdEnabled);
								prefsEditor.commit();
								hideAllIdToggle.setImageResource(R.drawable.switch_on);
								hideIdEnabled = true;
								prefsEditor = settingsPrefs.edit();
								prefsEditor.putBoolean("hideid", hideIdEnabled);
								prefsEditor.commit();
								hideIdToggle.setImageResource(R.drawable.switch_on);
							}
						}
					});
					interstitialAd.show();
				} else if (hideAllIdEnabled) {
					hideAllIdEnabled = false;
					SharedPreferences.Editor prefEditor = settingsPrefs.edit();
					prefEditor.putBoolean("hideallid", hideAllIdEnabled);
					prefEditor.commit();
					hideAllIdToggle.setImageResource(R.drawable.switch_off);
				} else {
					hideAllIdEnabled = true;
					prefsEditor = settingsPrefs.edit();
					prefsEditor.putBoolean("hideallid", hideAllIdEnabled);
					prefsEditor.commit();
					hideAllIdToggle.setImageResource(R.drawable.switch_on);
					hideIdEnabled = true;
					prefsEditor = settingsPrefs.edit();
					prefsEditor.putBoolean("hideid", hideIdEnabled);
					prefsEditor.commit();
					hideIdToggle.setImageResource(R.drawable.switch_on);
				}
			}
		});

		if (touchSoundEnabled) {
			touchSoundToggle.setImageResource(R.drawable.switch_on);
			touchSoundEnabled = true;
		} else {
			touchSoundToggle.setImageResource(R.drawable.switch_off);
			touchSoundEnabled = false;
		}
		// Flips the "keypadsound" key with the same ad-gated pattern.
		touchSoundToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VoicemailActivity.this.interstitialAd.isReady()) {
					interstitialAd.setCallback(new AdCallback() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							loadFullScreenAd2();
							if (touchSoundEnabled) {
								touchSoundEnabled = false;
								SharedPreferences.Editor prefEditor = settingsPrefs.edit();
								prefEditor.putBoolean("keypadsound", touchSoundEnabled);
								prefEditor.commit();
								touchSoundToggle.setImageResource(R.drawable.switch_off);
							} else {
								touchSoundEnabled = true;
								prefsEditor = settingsPrefs.edit();
								prefsEditor.putBoolean("keypadsound", touchSoundEnabled);
								prefsEditor.commit();
								touchSoundToggle.setImageResource(R.drawable.switch_on);
							}
						}
					});
					interstitialAd.show();
				} else if (touchSoundEnabled) {
					touchSoundEnabled = false;
					SharedPreferences.Editor prefEditor = settingsPrefs.edit();
					prefEditor.putBoolean("keypadsound", touchSoundEnabled);
					prefEditor.commit();
					touchSoundToggle.setImageResource(R.drawable.switch_off);
				} else {
					touchSoundEnabled = true;
					prefsEditor = settingsPrefs.edit();
					prefsEditor.putBoolean("keypadsound", touchSoundEnabled);
					prefsEditor.commit();
					touchSoundToggle.setImageResource(R.drawable.switch_on);
				}
			}
		});
		
		speedDialLayout = (LinearLayout) findViewById(R.id.speedial);
		// Opens SpeedDialActivity, deferred until the ad closes when one is ready.
		speedDialLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VoicemailActivity.this.interstitialAd.isReady()) {
					interstitialAd.setCallback(new AdCallback() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							loadFullScreenAd3();
							startActivity(new Intent(VoicemailActivity.this, SpeedDialActivity.class));
							// The slide animation is set right after startActivity so it applies
							// to this transition.
							VoicemailActivity.this.overridePendingTransition(R.anim.myslideleft, R.anim.hold);
						}
					});
					interstitialAd.show();
				} else {
					startActivity(new Intent(VoicemailActivity.this, SpeedDialActivity.class));
					VoicemailActivity.this.overridePendingTransition(R.anim.myslideleft, R.anim.hold);
				}
			}
		});
		
		screenDelayLayout = (LinearLayout) findViewById(R.id.screendelay);
		// Opens ScreenDelayActivity, after the ad closes when one is ready.
		screenDelayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VoicemailActivity.this.interstitialAd.isReady()) {
					interstitialAd.setCallback(new AdCallback() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							loadFullScreenAd();
							startActivity(new Intent(VoicemailActivity.this, ScreenDelayActivity.class));
							VoicemailActivity.this.overridePendingTransition(R.anim.myslideleft, R.anim.hold);
						}
					});
					interstitialAd.show();
				} else {
					startActivity(new Intent(VoicemailActivity.this, ScreenDelayActivity.class));
					VoicemailActivity.this.overridePendingTransition(R.anim.myslideleft, R.anim.hold);
				}
			}
		});
		
		childLockLayout = (LinearLayout) findViewById(R.id.childlock);
		// Opens Lockdetail with no custom transition in either branch.
		childLockLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VoicemailActivity.this.interstitialAd.isReady()) {
					interstitialAd.setCallback(new AdCallback() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							loadFullScreenAd1();
							startActivity(new Intent(VoicemailActivity.this, Lockdetail.class));
						}
					});
					interstitialAd.show();
				} else {
					startActivity(new Intent(VoicemailActivity.this, Lockdetail.class));
				}
			}
		});
		
		simManagementLayout = (LinearLayout) findViewById(R.id.simmanagement);
		// Opens DualSimSetupActivity, after the ad closes when one is ready.
		simManagementLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VoicemailActivity.this.interstitialAd.isReady()) {
					interstitialAd.setCallback(new AdCallback() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							loadFullScreenAd2();
							startActivity(new Intent(VoicemailActivity.this, DualSimSetupActivity.class));
							VoicemailActivity.this.overridePendingTransition(R.anim.myslideleft, R.anim.hold);
						}
					});
					interstitialAd.show();
				} else {
					startActivity(new Intent(VoicemailActivity.this, DualSimSetupActivity.class));
					VoicemailActivity.this.overridePendingTransition(R.anim.myslideleft, R.anim.hold);
				}
			}
		});
	}//end of onCreate()
	

	@Override
	public void selectTab(int tabType) {
		// Each field holds the view of the tab it is named after. onClick relies on this same
		// pairing.
		favoritesTab = (ImageView) findViewById(R.id.favorites);
		recentsTab = (ImageView) findViewById(R.id.recents);
		contactsTab = (ImageView) findViewById(R.id.contacts);
		keypadTab = (ImageView) findViewById(R.id.keypad);
		voicemailTab = (ImageView) findViewById(R.id.voice_mail);
		favoritesTab.setBackgroundResource(R.drawable.favorites);
		recentsTab.setBackgroundResource(R.drawable.recentcalls);
		contactsTab.setBackgroundResource(R.drawable.contacts);
		keypadTab.setBackgroundResource(R.drawable.keypad);
		voicemailTab.setBackgroundResource(R.drawable.voicemail_s);
		favoritesTab.setOnClickListener(this);
		recentsTab.setOnClickListener(this);
		contactsTab.setOnClickListener(this);
		keypadTab.setOnClickListener(this);
		voicemailTab.setOnClickListener(this);
		// Cases have no break until case 5. A tabType of 5 therefore selects only the voicemail
		// tab, and a value outside 1 to 5 selects none.
		switch (tabType) {
			case 1:
				favoritesTab.setSelected(true);

			case 2:
				recentsTab.setSelected(true);

			case 3:
				contactsTab.setSelected(true);

			case 4:
				keypadTab.setSelected(true);

			case 5:
				voicemailTab.setSelected(true);
				break;
			default:
				break;
		}
	}//end of selectTab


	@Override
	public void onClick(View v) {
		
		if (v == favoritesTab && selectedTab != 1) {
			startActivity(new Intent(VoicemailActivity.this, FavouritesContactListActivity.class));
		}
		
		if (v == recentsTab && selectedTab != 2) {
			startActivity(new Intent(VoicemailActivity.this, RecentCallLog.class));
		}
		
		if (v == contactsTab && selectedTab != 3) {
			startActivity(new Intent(VoicemailActivity.this, ContactsListActivity.class));
		}
		
		if (v == keypadTab && selectedTab != 4) {
			// Set before startActivity so that this activity's onPause, which follows, stores
			// "MainActivity" as the last state.
			openingMainFlag = 1;
			startActivity(new Intent(VoicemailActivity.this, MainActivity.class));
		}

		if (v == voicemailTab && selectedTab != 5) {
			startActivity(new Intent(VoicemailActivity.this, VoicemailActivity.class));
		}
		// Runs on every click, including a click on the voicemail tab that starts nothing.
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	}


	/**
	 * Records this screen in the "laststate" file under the key "laststate". The write is
	 * synchronous through commit().
	 */
	public void saveLastStateSettings() {
		lastStatePrefs = getSharedPreferences("laststate", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = lastStatePrefs.edit();
		prefsEditor.putString("laststate", "settings");
		prefsEditor.commit();
	}
	
	/**
	 * Same write as saveLastStateSettings, with the value "MainActivity".
	 */
	public void saveLastStateMain() {
		lastStatePrefs = getSharedPreferences("laststate", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = lastStatePrefs.edit();
		prefsEditor.putString("laststate", "MainActivity");
		prefsEditor.commit();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set before the pause that follows finishing, so onPause stores "MainActivity" rather
		// than "settings".
		exitingToMainFlag = 1;
		Intent exitIntent = new Intent(this.getApplicationContext(), MainActivity.class);
		exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		exitIntent.putExtra("EXIT", true);
		startActivity(exitIntent);
		overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
		// Clears the images now; onDestroy calls releaseImages again later.
		releaseImages();
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// Remember this screen unless leaving for the keypad or going back
		if (openingMainFlag != 1 && exitingToMainFlag != 1) {
			saveLastStateSettings();
		} else {
			saveLastStateMain();
		}
	} //end of onPause

	@Override
	protected void onResume() {
		super.onResume();
		// Reset here so that after coming back from the keypad, leaving by another path stores
		// "settings" again. exitingToMainFlag is not reset.
		openingMainFlag = 0;
		// The missed call badge is only updated while our notification listener is enabled
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// This secure setting lists the enabled notification listeners as one string and is
			// null when none is set. The contains check matches this app's package name as a
			// substring.
			String enabledListeners = Settings.Secure.getString(getApplication().getContentResolver(), "enabled_notification_listeners");
			if (enabledListeners != null && enabledListeners.contains(getApplication().getPackageName())) {
				missedCallPrefs = getApplicationContext().getSharedPreferences("missedcall_counter", Context.MODE_APPEND);
				missedCallCount = missedCallPrefs.getInt("number_missed_call", 0);
				// The count is shown as text, for example 3 becomes "3". The badge shows only when
				// the count is above 0.
				missedCallBadge.setText("" + missedCallCount);
				if (missedCallCount > 0) {
					missedCallBadge.show();
				} else {
					missedCallBadge.hide();
				}
			}
		}
	} //end of onResume
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseImages();
	}

	/**
	 * Sets every toggle and tab image to a null bitmap, then drops the recents view and the badge.
	 * After this the badge field is null.
	 */
	public void releaseImages() {
		outgoingToggle.setImageBitmap(null);
		incomingToggle.setImageBitmap(null);
		callReceivedToggle.setImageBitmap(null);
		touchSoundToggle.setImageBitmap(null);
		hideAllIdToggle.setImageBitmap(null);
		hideIdToggle.setImageBitmap(null);
		blockIdToggle.setImageBitmap(null);
		favoritesTab.setImageBitmap(null);
		recentsTab.setImageBitmap(null);
		contactsTab.setImageBitmap(null);
		fullScreenIdToggle.setImageBitmap(null);
		keypadTab.setImageBitmap(null);
		voicemailTab.setImageBitmap(null);
		recentsView = null;
		missedCallBadge = null;
	}

	/**
	 * Each call builds a new AdManager and starts loading an ad, replacing the previous instance
	 * in interstitialAd. The four loaders differ only in the string resource used as the ad unit
	 * id.
	 */
	private void loadFullScreenAd() {
		interstitialAd = new AdManager(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
		AdUnit adUnit = new AdUnit.Builder().build();
		interstitialAd.loadAd(adUnit);
	}
	
	/**
	 * Same as loadFullScreenAd with the interstitial_full_screen1 id.
	 */
	private void loadFullScreenAd1() {
		interstitialAd = new AdManager(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen1));
		AdUnit adUnit = new AdUnit.Builder().build();
		interstitialAd.loadAd(adUnit);
	}
	
	/**
	 * Same as loadFullScreenAd with the interstitial_full_screen2 id.
	 */
	private void loadFullScreenAd2() {
		interstitialAd = new AdManager(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen2));
		AdUnit adUnit = new AdUnit.Builder().build();
		interstitialAd.loadAd(adUnit);
	}

	/**
	 * Same as loadFullScreenAd with the interstitial_full_screen3 id.
	 */
	private void loadFullScreenAd3() {
		interstitialAd = new AdManager(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen3));
		AdUnit adUnit = new AdUnit.Builder().build();
		interstitialAd.loadAd(adUnit);
	}


	/**
	 * Flips the "offonoutgoing" key and the outgoingToggle image, after the ad closes when one is
	 * ready.
	 */
	class OutgoingToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (VoicemailActivity.this.interstitialAd.isReady()) {
				interstitialAd.setCallback(new AdCallback() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						loadFullScreenAd2();
						if (outgoingEnabled) {
							outgoingEnabled = false;
							SharedPreferences.Editor prefEditor = settingsPrefs.edit();
							prefEditor.putBoolean("offonoutgoing", outgoingEnabled);
							prefEditor.commit();
							outgoingToggle.setImageResource(R.drawable.switch_off);
						} else {
							outgoingEnabled = true;
							prefsEditor = settingsPrefs.edit();
							prefsEditor.putBoolean("offonoutgoing", outgoingEnabled);
							prefsEditor.commit();
							outgoingToggle.setImageResource(R.drawable.switch_on);
						}
					}
				});
				interstitialAd.show();
			} else if (outgoingEnabled) {
				outgoingEnabled = false;
				SharedPreferences.Editor prefEditor = settingsPrefs.edit();
				prefEditor.putBoolean("offonoutgoing", outgoingEnabled);
				prefEditor.commit();
				outgoingToggle.setImageResource(R.drawable.switch_off);
			} else {
				outgoingEnabled = true;
				prefsEditor = settingsPrefs.edit();
				prefsEditor.putBoolean("offonoutgoing", outgoingEnabled);
				prefsEditor.commit();
				outgoingToggle.setImageResource(R.drawable.switch_on);
			}
		}
	}

	/**
	 * Flips the "offonfullscreenid" key with the same pattern. It reloads through loadFullScreenAd
	 * when the ad closes.
	 */
	class FullScreenIdToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (VoicemailActivity.this.interstitialAd.isReady()) {
				interstitialAd.setCallback(new AdCallback() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						loadFullScreenAd();
						if (fullScreenIdEnabled) {
							fullScreenIdEnabled = false;
							SharedPreferences.Editor prefEditor = settingsPrefs.edit();
							prefEditor.putBoolean("offonfullscreenid", fullScreenIdEnabled);
							prefEditor.commit();
							fullScreenIdToggle.setImageResource(R.drawable.switch_off);
						} else {
							fullScreenIdEnabled = true;
							prefsEditor = settingsPrefs.edit();
							prefsEditor.putBoolean("offonfullscreenid", fullScreenIdEnabled);
							prefsEditor.commit();
							fullScreenIdToggle.setImageResource(R.drawable.switch_on);
						}
					}
				});
				interstitialAd.show();
			} else if (fullScreenIdEnabled) {
				fullScreenIdEnabled = false;
				SharedPreferences.Editor prefEditor = settingsPrefs.edit();
				prefEditor.putBoolean("offonfullscreenid", fullScreenIdEnabled);
				prefEditor.commit();
				fullScreenIdToggle.setImageResource(R.drawable.switch_off);
			} else {
				fullScreenIdEnabled = true;
				prefsEditor = settingsPrefs.edit();
				prefsEditor.putBoolean("offonfullscreenid", fullScreenIdEnabled);
				prefsEditor.commit();
				fullScreenIdToggle.setImageResource(R.drawable.switch_on);
			}
		}
	}

	
	/**
	 * Opens Readme with the slide animation, after the ad closes when one is ready.
	 */
	class ReadmeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (VoicemailActivity.this.interstitialAd.isReady()) {
				interstitialAd.setCallback(new AdCallback() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						loadFullScreenAd1();
						startActivity(new Intent(VoicemailActivity.this, Readme.class));
						VoicemailActivity.this.overridePendingTransition(R.anim.myslideleft, R.anim.hold);
					}
				});
				interstitialAd.show();
			} else {
				startActivity(new Intent(VoicemailActivity.this, Readme.class));
				VoicemailActivity.this.overridePendingTransition(R.anim.myslideleft, R.anim.hold);
			}
		}
	}

	/**
	 * Opens SendSmsActivity, after the ad closes if one is ready.
	 */
	class SmsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (VoicemailActivity.this.interstitialAd.isReady()) {
				interstitialAd.setCallback(new AdCallback() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						loadFullScreenAd();
						startActivity(new Intent(VoicemailActivity.this, SendSmsActivity.class));
						VoicemailActivity.this.overridePendingTransition(R.anim.myslideleft, R.anim.hold);
					}
				});
				interstitialAd.show();
			} else {
				startActivity(new Intent(VoicemailActivity.this, SendSmsActivity.class));
				VoicemailActivity.this.overridePendingTransition(R.anim.myslideleft, R.anim.hold);
			}
		}
	}

	/**
	 * Opens the system notification listener settings, where this app can be enabled so onResume
	 * shows the missed-call badge.
	 */
	class NotificationSettingsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (VoicemailActivity.this.interstitialAd.isReady()) {
				interstitialAd.setCallback(new AdCallback() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						loadFullScreenAd3();
						startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
					}
				});
				interstitialAd.show();
			} else {
				startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
			}
		}
	}

	/**
	 * Opens a store web page through ACTION_VIEW. If no app can handle the intent, a short toast
	 * is shown instead.
	 */
	class MoreAppClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				startActivity(new Intent("android.intent.action.VIEW",
						Uri.parse("https://play.google.com/store/apps/developer?id=sample_studio")));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(VoicemailActivity.this, R.string.no_intent_found, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens this app's store page through ACTION_VIEW. If no app can handle it, a toast is shown
	 * instead.
	 */
	class RateUsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				startActivity(new Intent("android.intent.action.VIEW",
						Uri.parse("https://play.google.com/store/apps/details?id=com.solsanex.os10dialer")));
				// Runs only when startActivity did not throw, so a failed launch shows the toast
				// with no transition.
				VoicemailActivity.this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(VoicemailActivity.this, R.string.no_intent_found, Toast.LENGTH_SHORT).show();
			}
		}
	}
}//end of VoicemailActivity
