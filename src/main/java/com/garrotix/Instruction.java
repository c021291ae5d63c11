package com.garrotix;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Shows the instruction picture, opened from the main menu.
 */
public class Instruction extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.instruction);
	}
}
