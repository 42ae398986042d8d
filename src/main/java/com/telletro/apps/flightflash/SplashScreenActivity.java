/*
 * Shows a full-screen, title-less splash image chosen by screen orientation, then starts the
 * flight dashboard after a fixed delay and closes itself. onCreate sets up the window, inflates
 * the layout and schedules the switch. onConfigurationChanged re-inflates the layout and picks the
 * image again when the orientation changes while the splash is showing.
 */
package com.telletro.apps.flightflash;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Splash screen activity, shown full screen for a few seconds before
 * the flight dashboard is opened.
 */
public class SplashScreenActivity extends Activity
{
	/**
	 * Delay in milliseconds before the dashboard opens, so 4000 gives four seconds.
	 */
	private final int DISPLAY_LENGTH = 4000;

	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		// Window features must be requested before setContentView, so the no-title and fullscreen
		// setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Configuration conf= getResources().getConfiguration();

		// Set appropriate layout & image as per orientation
		setContentView(R.layout.splash_screen);
		ImageView iv = (ImageView) findViewById(R.id.splash_image);
		// For an orientation that is neither landscape nor portrait, no drawable is set here and
		// the layout's own image stays.
		if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			iv.setImageDrawable(getResources().getDrawable(R.drawable.splash_screen_landscape));
		}
		else if(conf.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			iv.setImageDrawable(getResources().getDrawable(R.drawable.splash_screen));
		}

		// Open the dashboard after the display length has passed
		new Handler().postDelayed(new Runnable() 
		{
			public void run()
			{
				Intent mainIntent = new Intent(SplashScreenActivity.this, FlightDashboardActivity.class);
				SplashScreenActivity.this.startActivity(mainIntent);
				// Finishing removes the splash from the back stack, so Back from the dashboard
				// does not return here.
				SplashScreenActivity.this.finish();
			}
		}, DISPLAY_LENGTH);
	}

	@Override
	public void onConfigurationChanged(Configuration _newConfig)
	{
		super.onConfigurationChanged(_newConfig);
		setContentView(R.layout.splash_screen);
		ImageView iv = (ImageView) findViewById(R.id.splash_image);
		if(_newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			iv.setImageDrawable(getResources().getDrawable(R.drawable.splash_screen_landscape));
		}
		else if(_newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			iv.setImageDrawable(getResources().getDrawable(R.drawable.splash_screen));
		}
	}
}
