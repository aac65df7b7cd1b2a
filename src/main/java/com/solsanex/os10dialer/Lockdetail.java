package com.solsanex.os10dialer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Child lock settings. The switch mirrors "childlock" in the "settings" preferences; with no
 * "ChildLock_password" saved, turning it on opens Childlock to set one, and Childlock sets
 * "childlock" after the confirm.
 */
public class Lockdetail extends Activity {
	private ImageView childLockToggle;
	private LinearLayout changePasscodeLayout;
	private ImageView backButton;
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lockdetail);
		childLockToggle = (ImageView)findViewById(R.id.childlockbtn);
		changePasscodeLayout = (LinearLayout)findViewById(R.id.changepasscode);
		backButton = (ImageView)findViewById(R.id.backButton);
		ScreenDelayActivity.applyStateImage(backButton,R.drawable.favbackhover,R.drawable.favbacknormal);

		settings = getSharedPreferences("settings", MODE_PRIVATE);
		childLockToggle.setOnClickListener(new ChildLockToggleListener());
		changePasscodeLayout.setOnClickListener(new ChangePasscodeListener());
		backButton.setOnClickListener(new BackListener());
	}

	/**
	 * Read again on every resume, since Childlock turns the lock on when a new passcode is
	 * confirmed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (settings.getBoolean("childlock", false)) {
			childLockToggle.setImageResource(R.drawable.switch_on);
		} else {
			childLockToggle.setImageResource(R.drawable.switch_off);
		}
	}

	/**
	 * Opens Childlock in set mode; its prompt reads "Set Passcode" only for the literal "null".
	 */
	private void openSetPasscode() {
		Intent i = new Intent(Lockdetail.this, Childlock.class);
		i.putExtra("setpass", "null");
		startActivity(i);
	}

	class ChildLockToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor edit = settings.edit();
			if (settings.getBoolean("childlock", false)) {
				edit.putBoolean("childlock", false).commit();
				childLockToggle.setImageResource(R.drawable.switch_off);
			} else if (settings.contains("ChildLock_password")) {
				edit.putBoolean("childlock", true).commit();
				childLockToggle.setImageResource(R.drawable.switch_on);
			} else {
				openSetPasscode();
			}
		}
	}

	class ChangePasscodeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (settings.contains("ChildLock_password")) {
				Intent i = new Intent(Lockdetail.this, Childlock.class);
				i.putExtra("resetpass", "true");
				startActivity(i);
			} else {
				openSetPasscode();
			}
		}
	}

	class BackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Lockdetail.this.finish();
		}
	}
}
