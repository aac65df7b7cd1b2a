/*
 * Edits two delay values, outgoing and incoming, kept as ints under outgoingdelay and
 * incomingdelay in the private settings preferences. onCreate fills both fields from the stored
 * values, or 500 and 400 when none are stored. Each save button normalises its field, writes the
 * result back into the field, stores the number with commit() and shows a toast. The back button
 * and the system back key both leave with the same slide-out transition.
 */
package com.solsanex.os10dialer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class ScreenDelayActivity extends Activity {
	private EditText outgoingDelayEdit;
	private EditText incomingDelayEdit;
	private Button outgoingDelayButton;
	private Button incomingDelayButton;
	private SharedPreferences prefs;
	private ImageView backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screendelay);
		outgoingDelayEdit = (EditText)findViewById(R.id.outgoingdelayedit);
		incomingDelayEdit = (EditText)findViewById(R.id.incomingdelayedit);
		outgoingDelayButton = (Button)findViewById(R.id.outgoingdelaybtn);
		incomingDelayButton = (Button)findViewById(R.id.incomingdelaybtn);
		backButton = (ImageView)findViewById(R.id.backButton);
		// The back button shows favbackhover while pressed and favbacknormal otherwise.
		applyStateImage(backButton,R.drawable.favbackhover,R.drawable.favbacknormal);
		
		prefs = getSharedPreferences("settings", MODE_PRIVATE);
		int outgoingdelay = prefs.getInt("outgoingdelay", 500);
		int incomingdelay = prefs.getInt("incomingdelay", 400);
		outgoingDelayEdit.setText(outgoingdelay+"");
		incomingDelayEdit.setText(incomingdelay+"");
		outgoingDelayButton.setOnClickListener(new OutgoingDelayListener());
		incomingDelayButton.setOnClickListener(new IncomingDelayListener());
		backButton.setOnClickListener(new BackListener());
	}

    /**
     * The pressed state shows pressedDrawable and any other state shows normalDrawable. The empty
     * state set goes last because StateListDrawable uses the first matching entry.
     */
    static void applyStateImage(ImageView imageView,int pressedDrawable,int normalDrawable) {
	StateListDrawable states = new StateListDrawable();
	 states.addState(new int[] { android.R.attr.state_pressed }, imageView.getResources().getDrawable(pressedDrawable));
	 states.addState(new int[] {}, imageView.getResources().getDrawable(normalDrawable));
	 imageView.setImageDrawable(states);		
	}

	class BackListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		   ScreenDelayActivity.this.finish();
		   overridePendingTransition(R.anim.hold, R.anim.myslideoutright);
		}
    }
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		   overridePendingTransition(R.anim.hold, R.anim.myslideoutright);
		   // The bitmap is cleared after super.onBackPressed has finished the activity.
		   backButton.setImageBitmap(null);
	}
	class OutgoingDelayListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			 // Empty input restores 500. Otherwise the value is clamped, so "2000" or text that is
			 // no number of up to nine digits is stored as 1500 and "20" as 100.
			 if(outgoingDelayEdit.getText().toString().matches("")){
		        	outgoingDelayEdit.setText("500");
		        }else if(!outgoingDelayEdit.getText().toString().matches("\\d{1,9}") || Integer.parseInt(outgoingDelayEdit.getText().toString())>=1500){
		        	outgoingDelayEdit.setText("1500");
		        }else if(Integer.parseInt(outgoingDelayEdit.getText().toString())<=100){
		        	outgoingDelayEdit.setText("100");
		        }
			SharedPreferences.Editor edit = prefs.edit();
			// The stored int is parsed from the field after any rewrite above, so an in-range
			// entry such as "750" is stored unchanged as 750.
			edit.putInt("outgoingdelay", Integer.parseInt(outgoingDelayEdit.getText().toString()));
			edit.commit();
			Toast.makeText(ScreenDelayActivity.this, "Outgoing delay updated!",Toast.LENGTH_SHORT).show();
		}
    }
	class IncomingDelayListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			 // Empty input restores 400. Otherwise the value is clamped, so "1200" or text that is
			 // no number of up to nine digits is stored as 1000 and "10" as 50.
			 if(incomingDelayEdit.getText().toString().matches("")){
		        	incomingDelayEdit.setText("400");
		        }else if (!incomingDelayEdit.getText().toString().matches("\\d{1,9}") || Integer.parseInt(incomingDelayEdit.getText().toString())>=1000){
		        	incomingDelayEdit.setText("1000");
		        }else if(Integer.parseInt(incomingDelayEdit.getText().toString())<=50){
		        	incomingDelayEdit.setText("50");
		        }
			SharedPreferences.Editor edit = prefs.edit();
			// The parse reads the possibly rewritten field, so an entry of "300" is stored as 300
			// and an empty field as 400.
			edit.putInt("incomingdelay", Integer.parseInt(incomingDelayEdit.getText().toString()));
			edit.commit();
			Toast.makeText(ScreenDelayActivity.this, "Incoming delay updated!",Toast.LENGTH_SHORT).show();
		}
    }
}
