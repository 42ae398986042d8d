/*
 * Checks that the splash screen shows an image for each orientation and hands off to the dashboard
 * on a timer. It uses the paused main looper to step virtual time.
 */
package com.telletro.apps.flightflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	private static Drawable image(SplashScreenActivity splash) {
		return ((ImageView) splash.findViewById(R.id.splash_image)).getDrawable();
	}

	@Test
	public void showsTheImageForTheOrientationThenOpensTheDashboardAfterFourSeconds() throws Exception {
		// Built only to start the servers and hook AsyncTask to a paused executor; the instance is
		// not kept.
		new TestApp();
		ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		SplashScreenActivity splash = controller.get();
		// Intrinsic widths of 90 and 160 tell the portrait and landscape images apart, after the
		// configuration change has been applied to the same controller.
		assertEquals(90, image(splash).getIntrinsicWidth());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(160, image(splash).getIntrinsicWidth());

		// At 3900 ms nothing has started. 100 ms more reaches 4000 ms, when the dashboard intent
		// is sent and the splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(FlightDashboardActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
