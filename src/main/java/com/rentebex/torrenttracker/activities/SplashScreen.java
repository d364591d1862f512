package com.rentebex.torrenttracker.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.rentebex.torrenttracker.R;
import com.rentebex.torrenttracker.common.Analytics;

/**
 * Shows the splash layout for SPLASH_DURATION ms (2000 = 2 s), then opens MainActivity.
 */
public class SplashScreen extends Activity {
	
	private final static int SPLASH_DURATION = 2000;
	private boolean mIsBackButtonPressed;
	
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.startEasyTrack(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stopEasyTrack(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
		// Close the splash screen after SPLASH_DURATION milliseconds.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			public void run() {
				finish();
				// The delayed runnable still fires after Back. This flag stops it from opening
				// MainActivity once the user has left.
				if (!mIsBackButtonPressed) {
					/* Create an Intent that will start the Main-Menu. */
					Intent intent = new Intent(SplashScreen.this, MainActivity.class);
					startActivity(intent);
				}

			}
		}, SPLASH_DURATION);

	}
	
  @Override
    public void onBackPressed() {
      /* Needed to check if is pressed during splash screen.*/
      mIsBackButtonPressed = true;
      super.onBackPressed();
    }
}
