/*
 * Editor for nine speed dial numbers. onCreate fills each field from the preference keyed by its
 * digit, and the save button writes all nine back in one commit, so field i always reads and
 * writes key String.valueOf(i). The back arrow and the system back key close with the same
 * slide-out transition.
 */
package com.solsanex.os10dialer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Speed dial keys 1 to 9. Each number is kept in the "speeddialpref" preferences under its key's
 * digit, which the keypad reads on a long press of that key. An emptied key is removed.
 */
public class SpeedDialActivity extends Activity {
	/**
	 * Indexed by the key's digit: size 10 so entries 1 to 9 line up with keys 1 to 9; index 0
	 * stays null and every loop starts at 1.
	 */
	private EditText[] speedDialEdits;
	private Button saveButton;
	private ImageView backButton;
	private SharedPreferences speedDialPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speeddial);
		speedDialEdits = new EditText[10];
		speedDialEdits[1] = (EditText)findViewById(R.id.speeddialedit1);
		speedDialEdits[2] = (EditText)findViewById(R.id.speeddialedit2);
		speedDialEdits[3] = (EditText)findViewById(R.id.speeddialedit3);
		speedDialEdits[4] = (EditText)findViewById(R.id.speeddialedit4);
		speedDialEdits[5] = (EditText)findViewById(R.id.speeddialedit5);
		speedDialEdits[6] = (EditText)findViewById(R.id.speeddialedit6);
		speedDialEdits[7] = (EditText)findViewById(R.id.speeddialedit7);
		speedDialEdits[8] = (EditText)findViewById(R.id.speeddialedit8);
		speedDialEdits[9] = (EditText)findViewById(R.id.speeddialedit9);
		saveButton = (Button)findViewById(R.id.speeddialsavebtn);
		backButton = (ImageView)findViewById(R.id.backButton);
		ScreenDelayActivity.applyStateImage(backButton,R.drawable.favbackhover,R.drawable.favbacknormal);

		speedDialPrefs = getSharedPreferences("speeddialpref", MODE_PRIVATE);
		for (int i = 1; i <= 9; i++) {
			// A key with no saved number shows as an empty field.
			speedDialEdits[i].setText(speedDialPrefs.getString(String.valueOf(i), ""));
		}
		saveButton.setOnClickListener(new SaveListener());
		backButton.setOnClickListener(new BackListener());
	}

	class SaveListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor edit = speedDialPrefs.edit();
			for (int i = 1; i <= 9; i++) {
				// Trimming makes a field of spaces alone count as empty, which removes its key;
				// any other text is stored after trimming, without checking that it is a number.
				String number = speedDialEdits[i].getText().toString().trim();
				if (number.equals("")) {
					edit.remove(String.valueOf(i));
				} else {
					edit.putString(String.valueOf(i), number);
				}
			}
			// All nine puts and removes are written in one synchronous commit before the toast
			// appears.
			edit.commit();
			Toast.makeText(SpeedDialActivity.this, "Speed dial saved!", Toast.LENGTH_SHORT).show();
		}
	}

	class BackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SpeedDialActivity.this.finish();
			overridePendingTransition(R.anim.hold, R.anim.myslideoutright);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.myslideoutright);
	}
}
