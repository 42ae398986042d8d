/*
 * Robolectric tests of the flight dashboard, driven through TestApp, which launches from the
 * splash screen against the local servers in stubs. On each settle it runs queued background
 * tasks. Each test launches a fresh dashboard and picks a city, either through the picker or by
 * handing one in directly. It then refreshes and reads the list, the radio groups and the
 * last-updated label back through small helpers. Tests that stop the servers restart them in
 * finally, because the servers are static and shared by every TestApp.
 */
package com.telletro.apps.flightflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.FlightFlashServer;

@RunWith(RobolectricTestRunner.class)
public class FlightDashboardActivityTest {

	private TestApp app;

	@After
	public void tearDown() {
		// Clearing the newest-version property after every test means a later launch sees no
		// update dialog. The version test's first launch relies on this.
		System.clearProperty(FlightFlashServer.NEWEST_VERSION);
	}

	/**
	 * A new TestApp per launch also points ShadowPausedAsyncTask at that instance's executor.
	 * refresh's settle therefore runs the tasks the current dashboard queued.
	 */
	private Activity launch() throws Exception {
		app = new TestApp();
		return app.launch();
	}

	/**
	 * Settling after the click lets both the request's background task and its main-thread result
	 * run before the caller asserts.
	 */
	private void refresh(Activity dashboard) {
		dashboard.findViewById(R.id.btnrefresh).performClick();
		app.settle();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Hands the dashboard a city as the picker's result would, whether the server lists it or not. */
	private static void choose(Activity dashboard, String city) {
		// The intent that the button started for a result is answered directly with RESULT_OK and
		// an Airport extra. No picker activity is created, so no city list is fetched.
		click(dashboard, R.id.btnchoosecity);
		Intent request = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		shadowOf(dashboard).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("Airport", city));
	}

	private static List<FlightStatus> shown(Activity dashboard) {
		ListView list = (ListView) dashboard.findViewById(R.id.lvAirports);
		List<FlightStatus> flights = new ArrayList<FlightStatus>();
		// getItemAtPosition reads through the list's adapter, so after a search or a toggle this
		// returns the narrowed rows being shown.
		for (int i = 0; i < list.getCount(); i++) flights.add((FlightStatus) list.getItemAtPosition(i));
		return flights;
	}

	private static List<String> numbers(Activity dashboard) {
		List<String> numbers = new ArrayList<String>();
		for (FlightStatus flight : shown(dashboard)) numbers.add(flight.getFlightNo());
		return numbers;
	}

	private static String label(Activity dashboard) {
		return ((TextView) dashboard.findViewById(R.id.tvLastUpdated)).getText().toString();
	}

	private static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static boolean checked(Activity activity, int id) {
		return ((RadioButton) activity.findViewById(id)).isChecked();
	}

	/** The list is in schedule order and scrolled to the first flight not due at the city's time. */
	private static void assertBoard(Activity dashboard) throws Exception {
		List<FlightStatus> flights = shown(dashboard);
		assertFalse(flights.isEmpty());
		// The label starts with the city's HH:mm, and that time is joined to the first flight's
		// day to make cityTime. For example, "Last Updated : 14:20 local time..." gives the first
		// flight's date at 14:20, in the default time zone for both formats.
		long cityTime = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(
				new SimpleDateFormat("dd/MM/yyyy ").format(flights.get(0).getScheduleTime())
				+ label(dashboard).substring("Last Updated : ".length(), "Last Updated : ".length() + 5)).getTime();
		// due counts the flights scheduled strictly before cityTime. In a sorted list these are
		// the first due rows, so index due is the first flight not yet due.
		int due = 0;
		for (int i = 0; i < flights.size(); i++) {
			// Equal times pass; only a flight earlier than the one before it fails the order
			// check.
			if (i > 0) assertFalse(flights.get(i).getScheduleTime().before(flights.get(i - 1).getScheduleTime()));
			if (flights.get(i).getScheduleTime().getTime() < cityTime) due++;
		}
		// When every flight is already due there is no row to scroll to, so the selection is not
		// checked.
		if (due < flights.size()) {
			assertEquals(due, ((ListView) dashboard.findViewById(R.id.lvAirports)).getSelectedItemPosition());
		}
	}

	@Test
	public void versionCheckShowsTheUpdateDialogOnlyWhenTheServerSaysFalse() throws Exception {
		launch();
		assertNull(TestApp.dialog());

		// Setting the property to "2" before the second launch makes the version check answer
		// false. The dialog must then carry the market link.
		System.setProperty(FlightFlashServer.NEWEST_VERSION, "2");
		launch();
		assertTrue(TestApp.dialog().startsWith("Update: Please Update the app : https://market.android.com/details?id=com.telletro.apps.flightflash"));
		// The link is checked on the dialog's view. Its text must be Spanned and hold at least one
		// URLSpan, and the first span's URL must match.
		TextView message = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
		assertEquals("https://market.android.com/details?id=com.telletro.apps.flightflash", links[0].getURL());
	}

	@Test
	public void pickAirportListsTheServersCitiesThenTheKeptOnesAndFailsWithoutServer() throws Exception {
		Activity dashboard = launch();
		// TestApp.pick taps DEL in the picker and hands the result back, so the dashboard's button
		// then shows the code.
		PickAirportActivity picker = app.pick(dashboard, "DEL");
		ListView list = (ListView) picker.findViewById(R.id.lvAirport);
		// The picker lists the three codes served by the FlightFlash stub, with BLR first.
		assertEquals(3, list.getCount());
		assertEquals("BLR", list.getItemAtPosition(0));
		assertEquals("DEL", ((Button) dashboard.findViewById(R.id.btnchoosecity)).getText().toString());

		// With the servers down, a picker opened from the same dashboard still offers GOI. The
		// expected button text shows that the earlier list is reused.
		app.stopServers();
		try {
			app.pick(dashboard, "GOI");
			assertEquals("GOI", ((Button) dashboard.findViewById(R.id.btnchoosecity)).getText().toString());

			// A freshly launched dashboard has no earlier list, so its picker fails to fetch and
			// shows the Whoops dialog. It finishes only once OK is pressed.
			Activity again = app.launch();
			picker = app.pick(again, "BLR");
			assertEquals("Whoops: the rabbits have been nibbling the cable again...please try again in some time", TestApp.dialog());
			assertFalse(picker.isFinishing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			app.settle();
			assertTrue(picker.isFinishing());
		} finally {
			app.restartServers();
		}
	}

	@Test
	public void refreshShowsTheUnifiedBoardAndTheToggleSwitchesToDepartures() throws Exception {
		Activity dashboard = launch();
		app.pick(dashboard, "BLR");
		// The mode toggle stays hidden until a board has loaded.
		assertFalse(visible(dashboard, R.id.radiogroup_flightmode));

		// The click is not settled yet, so the in-flight state is visible: both buttons are
		// disabled and the refresh image animates until settle delivers the result.
		click(dashboard, R.id.btnrefresh);
		assertFalse(dashboard.findViewById(R.id.btnrefresh).isEnabled());
		assertFalse(dashboard.findViewById(R.id.btnchoosecity).isEnabled());
		assertTrue(dashboard.findViewById(R.id.imgviewrefresh).getAnimation() != null);
		app.settle();
		assertTrue(dashboard.findViewById(R.id.btnrefresh).isEnabled());
		assertNull(dashboard.findViewById(R.id.imgviewrefresh).getAnimation());

		// The label is the city time followed by a fixed next-update note. The line break shows in
		// portrait, and the rotation test checks that landscape drops it.
		assertTrue(label(dashboard).matches("Last Updated : \\d\\d:\\d\\d local time. \nNext update in approx 10 mins."));
		assertTrue(visible(dashboard, R.id.radiogroup_flightmode));
		// BLR gets one unified board, so the route toggle stays hidden; arrivals give eight rows,
		// earliest AI 639.
		assertFalse(visible(dashboard, R.id.radiogroup_routebound));
		assertEquals(8, shown(dashboard).size());
		assertEquals("AI 639", numbers(dashboard).get(0));
		assertBoard(dashboard);

		// No settle follows the click, so departures come from data already loaded by the refresh,
		// giving seven rows.
		click(dashboard, R.id.radio_departure);
		assertEquals(7, shown(dashboard).size());
		assertEquals("IT 4449", numbers(dashboard).get(0));
		assertBoard(dashboard);

		// A refresh that fails with the servers down must leave the earlier board in place, so
		// arrivals show all eight rows again.
		app.stopServers();
		try {
			refresh(dashboard);
		} finally {
			app.restartServers();
		}
		click(dashboard, R.id.radio_arrival);
		assertEquals("a failed refresh keeps the board", 8, shown(dashboard).size());
	}

	@Test
	public void refreshShowsTheSplitBoardWithTheRouteToggle() throws Exception {
		Activity dashboard = launch();
		// DEL gets a split board: the route toggle appears with international checked and lists
		// three international arrivals.
		app.pick(dashboard, "DEL");
		refresh(dashboard);

		assertTrue(visible(dashboard, R.id.radiogroup_routebound));
		assertTrue(checked(dashboard, R.id.radio_international));
		assertEquals(List.of("BA 143", "EK 510", "SQ 406"), numbers(dashboard));
		assertBoard(dashboard);

		click(dashboard, R.id.radio_domestic);
		assertEquals(List.of("AI 805", "6E 201", "UK 830", "SG 172"), numbers(dashboard));

		// Switching to departures resets the route to international, even though domestic was
		// checked just before.
		click(dashboard, R.id.radio_departure);
		assertTrue(checked(dashboard, R.id.radio_international));
		assertEquals(List.of("LH 761", "QR 579", "AF 225"), numbers(dashboard));
	}

	@Test
	public void refreshErrorsShowTheirDialogs() throws Exception {
		Activity dashboard = launch();
		app.stopServers();
		try {
			// With no airport chosen, refresh sends nothing, so even with the servers down no
			// dialog appears.
			refresh(dashboard);
			assertNull("no airport: nothing is sent", TestApp.dialog());

			// With a city but no server, the connection-failure dialog shows and refresh is
			// enabled again for a retry.
			choose(dashboard, "BLR");
			refresh(dashboard);
			assertEquals("Whoops: The rabbits have been nibbling the cable again, please try again in some time.", TestApp.dialog());
			assertTrue(dashboard.findViewById(R.id.btnrefresh).isEnabled());
		} finally {
			app.restartServers();
		}

		// The stub's answer for XXX must bring the choppy-connection dialog, which is distinct
		// from the no-server message.
		choose(dashboard, "XXX");
		refresh(dashboard);
		assertEquals("Whoops: Choppy internet connection. Please try again.", TestApp.dialog());

		// GOI is answered with the busy message and no board: the label stays empty and the mode
		// toggle stays hidden.
		choose(dashboard, "GOI");
		refresh(dashboard);
		assertEquals("Busy Bee: Busy getting your data.", TestApp.dialog());
		assertEquals("", label(dashboard));
		assertFalse(visible(dashboard, R.id.radiogroup_flightmode));
	}

	@Test
	public void searchNarrowsByFlightOrSourceAndEmptyOrCollapseRestores() throws Exception {
		Activity dashboard = launch();
		app.pick(dashboard, "BLR");
		refresh(dashboard);
		MenuItem search = TestApp.optionsMenu(dashboard).getItem(0);
		assertEquals("Search", search.getTitle());
		// The search field and button are looked up in the action view after expanding it.
		search.expandActionView();
		EditText field = (EditText) search.getActionView().findViewById(R.id.edt_flightsearch);
		View button = search.getActionView().findViewById(R.id.btnsearch);

		// Search matches source cities and flight numbers by substring, ignoring case; "ai 5"
		// finds AI 510. The field is cleared after each search.
		field.setText("CHENNAI");
		button.performClick();
		assertEquals(List.of("9W 2379", "AI 510"), numbers(dashboard));
		assertEquals("", field.getText().toString());

		field.setText("ai 5");
		button.performClick();
		assertEquals(List.of("AI 510"), numbers(dashboard));

		// Searching with an empty field restores the full eight-row board, as collapsing the
		// action view does.
		button.performClick();
		assertEquals(8, shown(dashboard).size());

		field.setText("g8");
		button.performClick();
		assertEquals(List.of("G8 201"), numbers(dashboard));
		search.collapseActionView();
		assertEquals(8, shown(dashboard).size());
	}

	@Test
	public void shareSendsTheMarketLink() throws Exception {
		Activity dashboard = launch();
		MenuBuilder menu = TestApp.optionsMenu(dashboard);
		// Item index 2 is the share action, after Search at 0 and Twitter at 1.
		menu.performItemAction(menu.getItem(2), 0);
		Intent sent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals("Check out this cool android app Flight Flash!", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://market.android.com/details?id=com.telletro.apps.flightflash"));
	}

	@Test
	public void rotationKeepsTheAirportBoardModeAndRoute() throws Exception {
		Activity dashboard = launch();
		app.pick(dashboard, "DEL");
		refresh(dashboard);
		click(dashboard, R.id.radio_departure);
		click(dashboard, R.id.radio_domestic);

		// The rotation goes through the dashboard's controller; the city, mode, route and their
		// board must survive it, and the landscape label has no line break.
		app.rotate(dashboard, "+land");
		assertEquals("DEL", ((Button) dashboard.findViewById(R.id.btnchoosecity)).getText().toString());
		assertFalse(label(dashboard).contains("\n"));
		assertTrue(checked(dashboard, R.id.radio_departure));
		assertTrue(checked(dashboard, R.id.radio_domestic));
		assertEquals(List.of("AI 887", "6E 2031", "UK 707"), numbers(dashboard));

		click(dashboard, R.id.radio_international);
		app.rotate(dashboard, "+port");
		assertTrue(label(dashboard).contains("\n"));
		assertTrue(checked(dashboard, R.id.radio_international));
		assertEquals(List.of("LH 761", "QR 579", "AF 225"), numbers(dashboard));

		// Picking BLR replaces DEL without a refresh, so after rotating, DEL's board must not come
		// back: the list and label are empty.
		app.pick(dashboard, "BLR");
		app.rotate(dashboard, "+land");
		assertEquals("no board for BLR before its refresh", List.of(), numbers(dashboard));
		assertEquals("", label(dashboard));
	}
}
