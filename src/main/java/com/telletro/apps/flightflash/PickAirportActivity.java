/*
 * Shows a list of supported airports and returns the tapped one to the calling activity. onCreate
 * binds an empty list to an ArrayAdapter. An AsyncTask then loads entries in the background: it
 * uses the cached Utils.CurrentAirports when that is non-empty, otherwise it sends a GET to the
 * getsupportedcities endpoint. Results are posted to the main looper so the adapter's backing list
 * changes on the UI thread. A tap puts the airport into the result intent as a content URI and an
 * Airport extra, then finishes.
 */
package com.telletro.apps.flightflash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;

public class PickAirportActivity extends Activity {

	private ListView lvAirport;
	private ArrayList<String> airports;
	/**
	 * Shared with the runnables posted from the worker thread, which call notifyDataSetChanged
	 * after changing airports.
	 */
	ArrayAdapter<String> adapter;
	private String selectedAirport;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pickairport);

		lvAirport = (ListView) findViewById(R.id.lvAirport);
		airports = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(PickAirportActivity.this, android.R.layout.simple_list_item_1, airports);
		lvAirport.setAdapter(adapter);

		AsyncTask<Void, Void, Void> populateTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				populateAirportList();
				return null;
			}
		};
		populateTask.execute();

		lvAirport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedAirport = airports.get(position);
				Uri data = Uri.parse(String.format("content://Airport/%s", selectedAirport));
				Intent outdata = new Intent();
				outdata.setData(data);
				outdata.putExtra("Airport", selectedAirport);
				setResult(Activity.RESULT_OK, outdata);
				finish();
			}});
	}

	private void populateAirportList() {
		// Runs on the AsyncTask worker thread. The cache is only read here, and both branches
		// defer the list change to the main thread.
		if (Utils.CurrentAirports.size() > 0) {
			Handler refresh = new Handler(Looper.getMainLooper());
			refresh.postDelayed(new Runnable() {       

				@Override
				public void run() {
					airports.addAll(Utils.CurrentAirports);
					adapter.notifyDataSetChanged();
				}
			}, 0);
		} else {
			final DefaultHttpClient dhc = new DefaultHttpClient();
			// The blocking request runs on the worker thread, not the UI thread. A null response
			// means the request failed.
			final String response = GetMethods.doGetWithResponse("flightflash.example", Utils.PORT_NO, "/getsupportedcities", dhc, null, null);

			Handler refresh = new Handler(Looper.getMainLooper());
			refresh.postDelayed(new Runnable() {       

				@Override
				public void run() {
					updateUI(response);
				}
			}, 0);
		}
	}

	private void updateUI(String response) {
		if (response != null) {
			ArrayList<String> data = Utils.parseGetSupportedAirportResponse(response);

			if (data != null) {
				airports.addAll(data);
				// The shared cache is filled only when it is empty, so the first successful load
				// serves later openings of this screen.
				if (Utils.CurrentAirports.size() == 0) {
					Utils.CurrentAirports.addAll(data);
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			// Without a response, an alert is shown whose OK button closes the picker without
			// calling setResult, so the caller sees a cancelled result.
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("Whoops");
			ad.setMessage("the rabbits have been nibbling the cable again...please try again in some time");
			ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PickAirportActivity.this.finish();
				}
			});
			ad.show();
		}
	}
}
