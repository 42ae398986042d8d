/*
 * A JUnit entry point that runs the app under Robolectric and prints screens instead of asserting.
 * start shows a splash, launches the dashboard through TestApp, then runs each step from the steps
 * property in order. It settles after every step and prints the activity that step returns.
 * Printing walks the content view tree: visible list rows, with the dashboard's selected row
 * marked, then other views as text, checked state or image size. Dialog text is printed once, when
 * a new dialog first appears.
 */
package com.telletro.apps.flightflash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric, as a device would run it (not a test of anything): the
 * splash screen, then the dashboard, then the steps given in -Dsteps, comma-separated:
 * pick CODE, refresh, arrivals, departures, international, domestic, search TEXT, collapse,
 * share, twitter, rotate, toast TEXT. Each screen reached is printed with what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	private final TestApp app;
	private Activity dashboard;
	private MenuBuilder menu;
	/**
	 * Flipped by each rotate step; it starts false, so the first rotate goes to landscape.
	 */
	private boolean landscape;
	/**
	 * The last dialog already printed. A dialog stays latest across later steps, and this stops it
	 * printing again.
	 */
	private AlertDialog shownDialog;

	/**
	 * Building TestApp starts the servers if none run and points AsyncTask at its executor, before
	 * any activity exists.
	 */
	public Launcher() throws Exception {
		app = new TestApp();
	}

	@Test
	public void start() {
		// This splash is only printed. app.launch builds its own splash to reach the dashboard.
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		show(splash);
		dashboard = app.launch();
		show(dashboard);
		// The menu is built once, and later steps use its items by index: 0 search, 1 Twitter, 2
		// share.
		menu = TestApp.optionsMenu(dashboard);
		// An unset property gives one empty piece, which is skipped, so with no steps only the
		// splash and dashboard print.
		for (String step : System.getProperty("steps", "").split(",")) {
			if (step.trim().isEmpty()) continue;
			System.out.println("\n>>> " + step.trim());
			// The first word is the action and the rest, spaces included, is its argument; "search
			// ai 5" runs search with "ai 5", and a lone word gets "".
			Activity shown = run(step.trim().split(" ", 2)[0], step.trim().contains(" ") ? step.trim().split(" ", 2)[1] : "");
			app.settle();
			show(shown);
		}
	}

	private Activity run(String action, String argument) {
		switch (action) {
		case "pick":
			PickAirportActivity picker = app.pick(dashboard, argument);
			// The picker is printed here because the loop prints the dashboard that this case
			// returns.
			show(picker);
			return dashboard;
		case "refresh": return click(R.id.btnrefresh);
		case "arrivals": return click(R.id.radio_arrival);
		case "departures": return click(R.id.radio_departure);
		case "international": return click(R.id.radio_international);
		case "domestic": return click(R.id.radio_domestic);
		case "search":
			MenuItem search = menu.getItem(0);
			search.expandActionView();
			((EditText) search.getActionView().findViewById(R.id.edt_flightsearch)).setText(argument);
			search.getActionView().findViewById(R.id.btnsearch).performClick();
			return dashboard;
		case "collapse":
			menu.getItem(0).collapseActionView();
			return dashboard;
		case "share":
			menu.performItemAction(menu.getItem(2), 0);
			Intent sent = shadowOf(dashboard).getNextStartedActivity();
			System.out.println("sent " + sent.getType() + ": " + sent.getStringExtra(Intent.EXTRA_SUBJECT) + " / " + sent.getStringExtra(Intent.EXTRA_TEXT));
			return dashboard;
		case "twitter":
			menu.performItemAction(menu.getItem(1), 0);
			// The started intent is opened and settled through TestApp, so the Twitter screen is
			// printed in place of the dashboard.
			return app.open(shadowOf(dashboard).getNextStartedActivity());
		case "rotate":
			landscape = !landscape;
			app.rotate(dashboard, landscape ? "+land" : "+port");
			return dashboard;
		case "toast":
			Utils.showCustomTextToast(dashboard, argument);
			// Reads the text back from the latest toast's own layout, showing what the toast
			// actually holds.
			System.out.println("toast: " + ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToastText)).getText());
			return dashboard;
		default:
			// An unknown action ends the run with this exception, so later steps do not run.
			throw new IllegalArgumentException("unknown step " + action);
		}
	}

	private Activity click(int id) {
		dashboard.findViewById(id).performClick();
		return dashboard;
	}

	private void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
		print(activity.findViewById(android.R.id.content), "  ");
		// Only a dialog that is showing and was not printed before is reported.
		if (TestApp.dialog() != null && ShadowAlertDialog.getLatestAlertDialog() != shownDialog) {
			shownDialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("  [dialog] " + TestApp.dialog());
		}
	}

	private static void print(View view, String indent) {
		// Hidden views and their subtrees are skipped, so a hidden radio group prints nothing.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getCount(); i++) {
				// getView is called without a recycled view for every row, so all rows print, not
				// only those on screen. "> " marks the dashboard list's selected row.
				StringBuilder row = new StringBuilder(list.getId() == R.id.lvAirports && i == list.getSelectedItemPosition() ? "> " : "  ");
				collect(list.getAdapter().getView(i, null, list), row);
				System.out.println(indent + row);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
		} else {
			StringBuilder line = new StringBuilder();
			collect(view, line);
			if (line.length() > 0) System.out.println(indent + line);
		}
	}

	/** A view's text: radio buttons with their state, images with their size. */
	private static void collect(View view, StringBuilder out) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
		} else if (view instanceof CompoundButton) {
			out.append(((CompoundButton) view).isChecked() ? "(x) " : "( ) ").append(((TextView) view).getText()).append("  ");
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			// Line breaks are flattened so a multi-line label prints on one line; empty TextViews
			// add nothing.
			out.append(((TextView) view).getText().toString().replace("\n", " ")).append(" | ");
		} else if (view instanceof ImageView) {
			// Falls back to the background when no drawable is set; a view with neither prints
			// nothing.
			Drawable image = ((ImageView) view).getDrawable() != null ? ((ImageView) view).getDrawable() : view.getBackground();
			if (image != null) out.append("[image ").append(image.getIntrinsicWidth()).append('x').append(image.getIntrinsicHeight()).append("] ");
		}
	}
}
