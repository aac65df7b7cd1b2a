/*
 * Single-message SMS composer. onCreate fills the number field from the launching intent, and the
 * send button checks both fields, splits the text with SmsManager, sends the parts and closes the
 * screen. The back arrow and the system back key close with the same slide-out transition.
 */
package com.solsanex.os10dialer;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Writes and sends one SMS. The recipient starts from the "number" extra and can be edited; the
 * settings screen opens this screen without one.
 */
public class SendSmsActivity extends Activity {
	private EditText numberEdit;
	private EditText messageEdit;
	private Button sendButton;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendsms);
		numberEdit = (EditText)findViewById(R.id.smsnumberedit);
		messageEdit = (EditText)findViewById(R.id.smsmessageedit);
		sendButton = (Button)findViewById(R.id.smssendbtn);
		backButton = (ImageView)findViewById(R.id.backButton);
		ScreenDelayActivity.applyStateImage(backButton,R.drawable.favbackhover,R.drawable.favbacknormal);

		// getStringExtra gives null when no number was passed, which leaves the field empty.
		numberEdit.setText(getIntent().getStringExtra("number"));
		sendButton.setOnClickListener(new SendListener());
		backButton.setOnClickListener(new BackListener());
	}

	class SendListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the number is trimmed; the message is sent as typed, so a message of spaces
			// alone still counts as non-empty.
			String number = numberEdit.getText().toString().trim();
			String message = messageEdit.getText().toString();
			if (number.equals("") || message.equals("")) {
				Toast.makeText(SendSmsActivity.this, "Enter a number and a message", Toast.LENGTH_SHORT).show();
				return;
			}
			// A message longer than one SMS goes out in parts.
			SmsManager smsManager = SmsManager.getDefault();
			ArrayList<String> parts = smsManager.divideMessage(message);
			// No sent or delivery intents are passed, so the toast below appears as soon as the
			// parts are handed over, with no report of delivery.
			smsManager.sendMultipartTextMessage(number, null, parts, null, null);
			Toast.makeText(SendSmsActivity.this, "Message sent", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	class BackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SendSmsActivity.this.finish();
			// Runs after finish so this screen slides out to the right while the one below holds.
			overridePendingTransition(R.anim.hold, R.anim.myslideoutright);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.myslideoutright);
	}
}
