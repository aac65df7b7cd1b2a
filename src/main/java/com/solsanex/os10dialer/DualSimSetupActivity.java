/*
 * Settings screen with four on/off switches, each an ImageView whose picture shows a boolean in
 * the "settings" preferences. onCreate paints every switch from its stored value, then gives each
 * one a SwitchListener bound to its key. The two SIM listeners also carry the other SIM's key and
 * view so they can clear it. The back arrow and the system back key both close with the same
 * slide-out transition.
 */
package com.solsanex.os10dialer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Dual SIM switches, kept in the "settings" preferences (default off) and read by every screen
 * that places a call. SIM 1 and SIM 2 exclude each other: turning one on turns the other off.
 */
public class DualSimSetupActivity extends Activity {
	private ImageView dualSimServiceToggle;
	private ImageView alwaysAskToggle;
	private ImageView sim1Toggle;
	private ImageView sim2Toggle;
	private ImageView backButton;
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dualsim);
		dualSimServiceToggle = (ImageView)findViewById(R.id.dualsimservicebtn);
		alwaysAskToggle = (ImageView)findViewById(R.id.alwaysaskbtn);
		sim1Toggle = (ImageView)findViewById(R.id.sim1btn);
		sim2Toggle = (ImageView)findViewById(R.id.sim2btn);
		backButton = (ImageView)findViewById(R.id.backButton);
		ScreenDelayActivity.applyStateImage(backButton,R.drawable.favbackhover,R.drawable.favbacknormal);

		// settings must be assigned before the showSwitch calls below, which read it.
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		showSwitch(dualSimServiceToggle, "offondualsimservice");
		showSwitch(alwaysAskToggle, "offonalwaysask");
		showSwitch(sim1Toggle, "offonsim1");
		showSwitch(sim2Toggle, "offonsim2");
		dualSimServiceToggle.setOnClickListener(new SwitchListener("offondualsimservice", null, null));
		alwaysAskToggle.setOnClickListener(new SwitchListener("offonalwaysask", null, null));
		// Each SIM listener holds the other SIM's key and image, so turning SIM 1 on writes
		// offonsim2=false and repaints the SIM 2 switch off in the same commit.
		sim1Toggle.setOnClickListener(new SwitchListener("offonsim1", "offonsim2", sim2Toggle));
		sim2Toggle.setOnClickListener(new SwitchListener("offonsim2", "offonsim1", sim1Toggle));
		backButton.setOnClickListener(new BackListener());
	}

	/**
	 * A key never written reads as false and shows switch_off.
	 */
	private void showSwitch(ImageView toggle, String key) {
		if (settings.getBoolean(key, false)) {
			toggle.setImageResource(R.drawable.switch_on);
		} else {
			toggle.setImageResource(R.drawable.switch_off);
		}
	}

	/**
	 * Flips key. When it turns on and an excluded key is given, that key is turned off too.
	 */
	class SwitchListener implements View.OnClickListener {
		final String key;
		final String excludedKey;
		final ImageView excludedToggle;

		SwitchListener(String key, String excludedKey, ImageView excludedToggle) {
			this.key = key;
			this.excludedKey = excludedKey;
			this.excludedToggle = excludedToggle;
		}

		@Override
		public void onClick(View v) {
			// The new value negates the stored preference, not the picture, so a stored true
			// becomes false whatever the image shows.
			boolean enabled = !settings.getBoolean(key, false);
			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean(key, enabled);
			// Turning a switch off leaves the excluded key untouched, so both SIMs may be off at
			// once; only both on is prevented.
			if (enabled && excludedKey != null) {
				edit.putBoolean(excludedKey, false);
				excludedToggle.setImageResource(R.drawable.switch_off);
			}
			edit.commit();
			// The clicked view is repainted by reading the key back after the commit, so it shows
			// the stored value.
			showSwitch((ImageView) v, key);
		}
	}

	class BackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DualSimSetupActivity.this.finish();
			// Runs after finish so the closing screen slides out to the right while the one below
			// holds.
			overridePendingTransition(R.anim.hold, R.anim.myslideoutright);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.myslideoutright);
	}
}
