/*
 * Shows the readme layout and does nothing more when created.
 */
package com.solsanex.os10dialer;

import android.app.Activity;
import android.os.Bundle;

public class Readme extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.readme);
	}



}
