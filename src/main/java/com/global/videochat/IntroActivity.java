/*
 * Shows the intro layout and hands control to a VersionChecker built on this activity. Its stop
 * callback closes the activity, and its pass callback schedules startAct 500 ms later, which opens
 * MainActivity.
 */
package com.global.videochat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import tordalix.app.libs.update.VersionCallback;
import tordalix.app.libs.update.VersionChecker;

public class IntroActivity extends Activity {

	final void startAct() {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		// Finishing removes the intro from the back stack, so Back from MainActivity does not
		// return here.
		finish();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		
		VersionChecker ver = new VersionChecker(this);
		ver.setCallback(new VersionCallback() {
			
			@Override
			public void onStop() {
				finish();
			}
			
			@Override
			public void onPass() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startAct();
					}
				}, 500);
			}
		});
	}

	
	
}
