/*
 * Tests two pieces of Utils against the local servers: the custom toast's text in its own layout,
 * and parsing the supported-cities XML fetched from the FlightFlash stub.
 */
package com.telletro.apps.flightflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void customToastShowsTheMessageInItsLayout() throws Exception {
		// The toast needs a real activity context, so a full dashboard is launched first.
		Activity dashboard = new TestApp().launch();
		Utils.showCustomTextToast(dashboard, "Board refreshed");
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToastText);
		assertEquals("Board refreshed", text.getText().toString());
	}

	@Test
	public void supportedCitiesParseIntoCodesAndMalformedGivesNull() throws Exception {
		// Constructed only so the stub servers are running before the fetch; no activity is
		// needed.
		new TestApp();
		// Fetches through the app's own GetMethods and port constant, so the served document is
		// the one the picker would receive.
		String cities = GetMethods.doGetWithResponse("flightflash.example", Utils.PORT_NO, "/getsupportedcities", new DefaultHttpClient(), null, null);
		SupportedCityXmlResponseHandler handler = new SupportedCityXmlResponseHandler();
		assertEquals(List.of("BLR", "DEL", "GOI"), handler.parse(new ByteArrayInputStream(cities.getBytes("UTF-8"))));
		// A hand-written document with one city parses into a one-element list.
		assertEquals(List.of("MAA"), handler.parse(new ByteArrayInputStream("<cities><city>MAA</city></cities>".getBytes("UTF-8"))));
		// An unclosed city tag and a wrong root element both make parse return null rather than a
		// partial list.
		assertNull(handler.parse(new ByteArrayInputStream("<cities><city>BLR</cities>".getBytes("UTF-8"))));
		assertNull(handler.parse(new ByteArrayInputStream("<airports><city>BLR</city></airports>".getBytes("UTF-8"))));
	}
}
