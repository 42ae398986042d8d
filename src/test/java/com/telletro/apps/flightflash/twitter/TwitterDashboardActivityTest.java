/*
 * Tests the Twitter screen opened from the dashboard's Twitter action, with the Twitter stub
 * serving the timeline, search results and avatar images. Timeline loading is stepped by hand: the
 * paused executor runs the fetch, then the main looper applies the result, so the test can see the
 * list unchanged in between. Failure, search and timestamp trimming are checked on a screen opened
 * the normal way through TestApp.
 */
package com.telletro.apps.flightflash.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.telletro.apps.flightflash.R;
import com.telletro.apps.flightflash.TestApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TwitterDashboardActivityTest {

	private TestApp app;

	/** Taps the dashboard's Twitter action item, as the app is used, and gives what it starts. */
	private Intent twitterItem() throws Exception {
		// A new TestApp for each call, so the executor and controllers belong to this test.
		app = new TestApp();
		Activity dashboard = app.launch();
		MenuBuilder menu = TestApp.optionsMenu(dashboard);
		assertEquals("Twitter", menu.getItem(1).getTitle());
		menu.performItemAction(menu.getItem(1), 0);
		return shadowOf(dashboard).getNextStartedActivity();
	}

	private TwitterDashboardActivity openFromDashboard() throws Exception {
		Intent intent = twitterItem();
		return app.open(intent);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Bitmap avatar(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imgTweetAvatar)).getDrawable()).getBitmap();
	}

	@Test
	public void timelineListsTheTweetsAndLoadsEachAvatarOnce() throws Exception {
		// Built directly rather than through app.open, whose settle would hide the state between
		// fetch and result.
		TwitterDashboardActivity twitter = Robolectric.buildActivity(TwitterDashboardActivity.class, twitterItem()).setup().get();
		ListView list = (ListView) twitter.findViewById(R.id.TweetListViewId);
		// runAll completes the background fetch, but its result waits on the main looper, so the
		// list and its adapter still agree on the old count.
		app.executor.runAll();
		assertEquals("the list changes on the main thread only", list.getCount(), list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("flightflash", text(row, R.id.tvTweetUser));
		assertEquals("Search the board by flight number or city from the action bar.", text(row, R.id.tvTweetText));
		assertEquals("Thu Mar 01 18:05:00 2012", text(row, R.id.tvTweetTime));
		// Before the avatar task runs, the row shows the very placeholder bitmap the activity
		// holds.
		assertSame(twitter.placeholder, avatar(row));

		// settle runs the avatar download and its posted result, so the first row rebinds with the
		// 48-pixel image.
		app.settle();
		assertEquals(48, avatar(list.getChildAt(0)).getWidth());
		// Binding row 0 again finds the avatar set, so no new download is queued.
		list.getAdapter().getView(0, null, list);
		assertFalse("loaded once", app.executor.hasQueuedTasks());
	}

	@Test
	public void failureShowsWhoopsAndOkClosesTheScreen() throws Exception {
		app = new TestApp();
		// The servers are stopped before the dashboard launches, so the Twitter screen's fetch
		// finds no server. OK on the Whoops dialog must finish the screen.
		app.stopServers();
		try {
			TwitterDashboardActivity twitter = openFromDashboard();
			assertEquals("Whoops: Unable to get @FlightFlash twitter feed. \nPlease try again later.", TestApp.dialog());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			app.settle();
			assertTrue(twitter.isFinishing());
		} finally {
			app.restartServers();
		}
	}

	@Test
	public void searchReturnsTheTweetsHoldingTheTerm() throws Exception {
		TwitterDashboardActivity twitter = openFromDashboard();
		List<String> found = new ArrayList<String>();
		// getTweets is called directly with the term and 1. Every tweet returned must contain the
		// term, in the order the stub serves them.
		for (TwitterDashboardActivity.Tweet tweet : twitter.getTweets("Delhi", 1)) {
			assertTrue(tweet.message.contains("Delhi"));
			found.add(tweet.username + " " + tweet.timestamp);
		}
		assertEquals(List.of("skywatcher Thu Mar 01 07:45:00 2012", "flightflash Wed Feb 29 09:30:00 2012"), found);
	}

	@Test
	public void tweetTrimsTheOffsetFromBothShapesAndKeepsOthers() throws Exception {
		TwitterDashboardActivity twitter = openFromDashboard();
		// Tweet strips a " +0000" offset whether the year follows it or the string ends there; a
		// string with no such offset is kept as given.
		assertEquals("Tue Feb 28 16:10:00 2012", twitter.new Tweet("u", "m", "i", "Tue Feb 28 16:10:00 +0000 2012").timestamp);
		assertEquals("Tue Feb 28 16:10:00", twitter.new Tweet("u", "m", "i", "Tue Feb 28 16:10:00 +0000").timestamp);
		assertEquals("2012-02-28T16:10:00Z", twitter.new Tweet("u", "m", "i", "2012-02-28T16:10:00Z").timestamp);
	}
}
