/*
 * A shared harness for the Robolectric tests: the static servers, a paused executor that receives
 * every AsyncTask, and the controllers of the activities it opened. launch, open and pick all end
 * in settle, so callers see state after background work and posted main-thread messages have run.
 * rotate works only on an activity that open created, since it needs that activity's controller.
 * optionsMenu and dialog just read the screen.
 */
package com.telletro.apps.flightflash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.FlightFlashServer;
import stubs.TwitterServer;

/**
 * Runs the app as a device would under Robolectric: the stand-ins in stubs/ answer its requests,
 * and background work is run to the end before the main looper is idled.
 */
public class TestApp {

	/**
	 * Static, so every TestApp in the run shares one pair. A null means binding failed because the
	 * port was already taken.
	 */
	static HttpServer flightflash, twitter;
	/**
	 * Queued AsyncTask work waits here until runAll, so tests can check state between starting a
	 * task and its result.
	 */
	public final PausedExecutorService executor = new PausedExecutorService();
	/**
	 * Keyed by activity so rotate can find the controller; entries are only ever added.
	 */
	final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	public TestApp() throws IOException {
		if (flightflash == null) flightflash = start(true);
		if (twitter == null) twitter = start(false);
		// Each new TestApp redirects AsyncTask to its own executor, so only the newest instance's
		// settle runs newly started tasks.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	/** Starts a stand-in; where one already listens, that one answers and null is kept. */
	static HttpServer start(boolean flightFlashServer) throws IOException {
		try {
			return flightFlashServer ? FlightFlashServer.start() : TwitterServer.start();
		} catch (BindException alreadyRunning) {
			// The caught BindException means the port is already taken, so the listener already on
			// it answers the app's requests.
			return null;
		}
	}

	/** Takes both stand-ins down until restartServers. */
	public void stopServers() {
		// stop(0) waits no time for open exchanges before closing the listener.
		flightflash.stop(0);
		twitter.stop(0);
	}

	public void restartServers() throws IOException {
		// Starts fresh servers and replaces the static fields, so a later stopServers stops these
		// ones.
		flightflash = FlightFlashServer.start();
		twitter = TwitterServer.start();
	}

	/** Runs the queued background tasks and the main looper until both are quiet. */
	public void settle() {
		// The looper runs first, since main-thread code may queue tasks. Each runAll can post
		// results that queue more, so the loop alternates until a round runs no task.
		shadowOf(Looper.getMainLooper()).idle();
		while (executor.runAll() > 0) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the launcher activity, lets its 4 s pass and starts the activity that it opened. */
	public Activity launch() {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		settle();
		// The splash starts its next activity after four seconds; idleFor runs that delayed
		// message in virtual time, without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return open(shadowOf(splash).getNextStartedActivity());
	}

	/** Starts the activity that an intent names, as the system would, and lets it settle. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T open(Intent intent) {
		try {
			// The class comes from the intent's component, so the intent must be explicit; an
			// unknown class name surfaces as IllegalStateException.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			// Recorded so that rotate can later apply a configuration change to this activity.
			controllers.put(controller.get(), controller);
			settle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the picker from the dashboard's button, taps the city and hands the result back. */
	PickAirportActivity pick(Activity dashboard, String city) {
		dashboard.findViewById(R.id.btnchoosecity).performClick();
		Intent request = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		PickAirportActivity picker = open(request);
		ListView list = (ListView) picker.findViewById(R.id.lvAirport);
		for (int i = 0; i < list.getCount(); i++) {
			// Taps every row equal to the city. A city that is not listed taps nothing, so the
			// picker does not finish and no result is handed back.
			if (city.equals(list.getItemAtPosition(i))) shadowOf(list).performItemClick(i);
		}
		if (picker.isFinishing()) {
			// The picker's recorded result code and intent are passed to the dashboard explicitly;
			// without this the dashboard never sees the choice.
			shadowOf(dashboard).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		}
		return picker;
	}

	/** Turns the screen to the qualifier's orientation ("+land" or "+port"), as a device would. */
	void rotate(Activity activity, String orientation) {
		// The qualifiers change the global configuration, and the controller then applies the
		// change to this activity.
		RuntimeEnvironment.setQualifiers(orientation);
		controllers.get(activity).configurationChange();
		settle();
	}

	/** The options menu as the window makes it for the action bar. */
	public static MenuBuilder optionsMenu(Activity activity) {
		MenuBuilder menu = new MenuBuilder(activity);
		// Asks the activity to fill a fresh MenuBuilder through the options-panel callback, so
		// items come back in the order the activity adds them.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/** "Title: message" of the dialog on screen, or null. */
	public static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing()) return null;
		CharSequence message = shadowOf(dialog).getMessage();
		// A dialog built with a custom view has no plain message, so the view, taken as a
		// TextView, supplies the text.
		if (message == null || message.length() == 0) message = ((TextView) shadowOf(dialog).getView()).getText();
		return shadowOf(dialog).getTitle() + ": " + message;
	}
}
