/*
 * Shows a live arrival and departure board for an airport the user picks, fetched from a server
 * and shown in a list with radio groups for mode (arrival or departure) and route (international
 * or domestic). Picking an airport in PickAirportActivity stores selectedAirport and empties the
 * board. The refresh button then runs makeWebRequest on an AsyncTask and posts setUpdatedUI back
 * to the main thread. setUpdatedUI keeps the parsed Data in responseData, and
 * setSelectedRouteBound copies one of its lists into two shared lists: unfiltered_fsList holds the
 * current mode and route, and fsList, which backs the adapter, holds what search leaves visible.
 * onConfigurationChanged rebuilds the views for the new orientation and replays the saved airport,
 * data, mode and route; a background version check runs once from onCreate.
 */
package com.telletro.apps.flightflash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telletro.apps.flightflash.twitter.TwitterDashboardActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Menus and action items use the ActionBarSherlock Menu and MenuItem types that SherlockActivity
 * passes in, not the platform ones.
 */
public class FlightDashboardActivity extends SherlockActivity{

	private ArrowButton btnchoosecity;	
	private ImageButton btnrefresh;
	private RadioGroup radiogroup_routebound, radiogroup_flightmode;
	private RadioButton radio_international, radio_domestic, radio_arrival, radio_departure;
	private ListView lvAirports;
	private TextView tvLastUpdated;
	
	/**
	 * The adapter is built around the fsList instance itself, so every update clears and refills
	 * that same list and then calls notifyDataSetChanged instead of assigning a new list.
	 */
	private FlightStatusItemAdapter fsItemAdapter;
	/**
	 * unfiltered_fsList is always refilled together with fsList, so clearing a search can copy it
	 * back into fsList.
	 */
	private ArrayList<FlightStatus> fsList, unfiltered_fsList;
	
	/**
	 * Null until a refresh returns data and again after a new airport is picked;
	 * onFlightModeClicked and setFlightModeToggle(true) dereference it without a check.
	 */
	private Data responseData;
	
	/**
	 * Request code for the airport picker, matched again in onActivityResult.
	 */
	private static final int SHOW_AIRPORTS = 1;
	/**
	 * The empty string means no airport has been chosen; makeWebRequest then sends nothing and
	 * setSelectedAirport does nothing.
	 */
	private String selectedAirport = "";
	
	/**
	 * Written from the old arrival radio in onConfigurationChanged, before InitUI replaces the
	 * views, and read back afterwards to restore the mode.
	 */
	private boolean isArrivalMode=true;
	private FlightRoute flightRoute = FlightRoute.all;
	/**
	 * onConfigurationChanged uses this to remember which route list was on screen; all means the
	 * route group was hidden.
	 */
	enum FlightRoute {
		all, international, domestic;
	}
	
	/**
	 * The arrival or departure half of responseData currently shown; onRouteBoundClicked and the
	 * route branches of onConfigurationChanged read their lists from it.
	 */
	private RouteBound selectedRouteBound;
	
	private String resp = "<data><arrival><all><flight><scheduleTime>16:10 28/02/12</scheduleTime><flightNo>6E 115</flightNo><source>Delhi</source><status>Arrived</status><estimated>16:10</estimated><terminal/></flight><flight><scheduleTime>16:20 28/02/12</scheduleTime><flightNo>AI 639</flightNo><source>Mumbai</source><status>Arrived</status><estimated>17:00</estimated><terminal/></flight><flight><scheduleTime>16:25 28/02/12</scheduleTime><flightNo>9W 2379</flightNo><source>Chennai</source><status>Arrived</status><estimated>16:25</estimated><terminal/></flight><flight><scheduleTime>16:30 28/02/12</scheduleTime><flightNo>6E 155</flightNo><source>Delhi</source><status>Arrived</status><estimated>16:47</estimated><terminal/></flight><flight><scheduleTime>16:45 28/02/12</scheduleTime><flightNo>G8 201</flightNo><source>Delhi</source><status>Arrived</status><estimated>16:30</estimated><terminal/></flight><flight><scheduleTime>17:10 28/02/12</scheduleTime><flightNo>AI 510</flightNo><source>Chennai</source><status>Arrived</status><estimated>17:15</estimated><terminal/></flight><flight><scheduleTime>17:20 28/02/12</scheduleTime><flightNo>SV 898</flightNo><source>Jeddah</source><status>Arrived</status><estimated>17:10</estimated><terminal/></flight><flight><scheduleTime>17:30 28/02/12</scheduleTime><flightNo>IT 2468</flightNo><source>Mangalore</source><status>Arrived</status><estimated>17:50</estimated><terminal/></flight><flight><scheduleTime>17:50 28/02/12</scheduleTime><flightNo>S2 237</flightNo><source>Delhi</source><status>Arrived</status><estimated>17:50</estimated><terminal/></flight><flight><scheduleTime>18:00 28/02/12</scheduleTime><flightNo>S2 401</flightNo><source>Patna</source><status>Arrived</status><estimated>17:58</estimated><terminal/></flight><flight><scheduleTime>18:05 28/02/12</scheduleTime><flightNo>IT 203</flightNo><source>Delhi</source><status>Arrived</status><estimated>18:05</estimated><terminal/></flight><flight><scheduleTime>18:15 28/02/12</scheduleTime><flightNo>IT 2406</flightNo><source>Chennai</source><status>Cancelled</status><estimated/><terminal/></flight><flight><scheduleTime>18:45 28/02/12</scheduleTime><flightNo>9W 2314</flightNo><source>Vijayawada</source><status>Arrived</status><estimated>18:40</estimated><terminal/></flight><flight><scheduleTime>19:30 28/02/12</scheduleTime><flightNo>ZZ 9101</flightNo><source>Mangalore</source><status>Arrived</status><estimated/><terminal/></flight></all></arrival><departure><all><flight><scheduleTime>16:00 28/02/12</scheduleTime><flightNo>9W 2742</flightNo><source>Thiruvananthapuram</source><status>Departed</status><estimated>16:00</estimated><terminal/></flight><flight><scheduleTime>16:00 28/02/12</scheduleTime><flightNo>IT 4449</flightNo><source>Vijayawada</source><status>Cancelled</status><estimated/><terminal/></flight><flight><scheduleTime>16:00 28/02/12</scheduleTime><flightNo>IT 2412</flightNo><source>Chennai</source><status>Cancelled</status><estimated/><terminal/></flight><flight><scheduleTime>16:10 28/02/12</scheduleTime><flightNo>9W 2737</flightNo><source>Mangalore</source><status>Departed</status><estimated>16:10</estimated><terminal/></flight><flight><scheduleTime>16:20 28/02/12</scheduleTime><flightNo>9W 2385</flightNo><source>Bhubaneshwar</source><status>Departed</status><estimated>16:20</estimated><terminal/></flight><flight><scheduleTime>16:30 28/02/12</scheduleTime><flightNo>6E 275</flightNo><source>Kolkata</source><status>Departed</status><estimated>16:30</estimated><terminal/></flight><flight><scheduleTime>16:30 28/02/12</scheduleTime><flightNo>IT 2453</flightNo><source>Kochi</source><status>Cancelled</status><estimated/><terminal/></flight><flight><scheduleTime>16:50 28/02/12</scheduleTime><flightNo>9W 2120</flightNo><source>Mumbai</source><status>Departed</status><estimated>16:50</estimated><terminal/></flight><flight><scheduleTime>16:55 28/02/12</scheduleTime><flightNo>IT 2437</flightNo><source>Hyderabad</source><status>Departed</status><estimated>16:55</estimated><terminal/></flight></all></departure></data>";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	Configuration conf = getResources().getConfiguration();
        if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE) { 
                setContentView(R.layout.main_landscape); 
        } else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setContentView(R.layout.main); 
        } 
		InitUI();
		checkApplicationVersion();
        Utils.CurrentAirports.clear();    
    }

    /**
     * Looks up the views of the current layout, wires the buttons, creates new empty lists and an
     * adapter for the orientation, and hides both radio groups. onConfigurationChanged calls it
     * again after each setContentView, so anything the old lists held is gone until the caller
     * loads it again.
     */
    private void InitUI(){
    	btnchoosecity = (ArrowButton) findViewById(R.id.btnchoosecity);
    	btnchoosecity.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent(getApplicationContext(), PickAirportActivity.class);
	            startActivityForResult(intent,SHOW_AIRPORTS);
			}
		});
    	
    	btnrefresh = (ImageButton) findViewById(R.id.btnrefresh);
    	btnrefresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Both buttons stay disabled while the request runs, so no second fetch or airport
				// change can start; the posted Runnable re-enables them.
				btnchoosecity.setEnabled(false);
				btnrefresh.setEnabled(false);
				
				final ImageView iv = (ImageView) findViewById(R.id.imgviewrefresh);
				iv.setBackgroundResource(R.drawable.action_refresh_active);
	            Animation rotation = AnimationUtils.loadAnimation(FlightDashboardActivity.this, R.anim.clockwise_rotation);
	            // The spin repeats until clearAnimation in the posted Runnable stops it.
	            rotation.setRepeatCount(Animation.INFINITE);
	            iv.startAnimation(rotation); 
	            
				// Only doInBackground is overridden, so the network call stays off the main thread
				// and the UI work is posted by hand.
				AsyncTask<Void, Void, Void> webReqTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Returns null when no airport is chosen or the request or parse fails;
						// any error dialog is posted before the Runnable below.
						final Data data = makeWebRequest();
						
						Handler refresh = new Handler(Looper.getMainLooper());
                        // UI updates have to run on the main thread
						// This is posted even when data is null; setUpdatedUI then only clears the
						// last-updated label and keeps the list it already shows.
						refresh.post(new Runnable() {
                            public void run() {
                            	setUpdatedUI(data);            		
                        		iv.clearAnimation();
                            	iv.setBackgroundResource(R.drawable.action_refresh);
                        		btnrefresh.setEnabled(true);
                        		btnchoosecity.setEnabled(true);
                            }
						});
						return null;
					}
				};
				webReqTask.execute();
			}
    	});
    	
    	lvAirports = (ListView) findViewById(R.id.lvAirports);
    	tvLastUpdated = (TextView) findViewById(R.id.tvLastUpdated);

    	radiogroup_routebound = (RadioGroup) findViewById(R.id.radiogroup_routebound);
    	radio_international = (RadioButton) findViewById(R.id.radio_international);
    	radio_domestic = (RadioButton) findViewById(R.id.radio_domestic);

    	radiogroup_flightmode = (RadioGroup) findViewById(R.id.radiogroup_flightmode);  
    	radio_arrival = (RadioButton) findViewById(R.id.radio_arrival);
    	radio_departure = (RadioButton) findViewById(R.id.radio_departure);
    	
		unfiltered_fsList = new ArrayList<FlightStatus>();
		fsList = new ArrayList<FlightStatus>();
		
		Configuration conf = getResources().getConfiguration();
        if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE) { 
    		fsItemAdapter = new FlightStatusItemAdapter(getApplicationContext(), R.layout.flightstatuslistitem_landscape, fsList);
	    } else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
    		fsItemAdapter = new FlightStatusItemAdapter(getApplicationContext(), R.layout.flightstatuslistitem, fsList);
	    } 
		lvAirports.setAdapter(fsItemAdapter);
		
		setFlightModeToggle(false);
		setVisibleRouteBoundToggle(false);
    }
    
    /**
     * Returns null in three cases: no airport, a null response from GetMethods, or a reply that
     * Utils cannot parse. The last two also queue a dialog, which works from this worker thread
     * because showMessageBox posts to the main looper.
     */
    private Data makeWebRequest(){
		Data resd=null;
		if(selectedAirport.equals("")){
			// no airport selected yet, nothing to request
		} else {
			HttpParams my_httpParams = new BasicHttpParams();
			// Connect and read timeouts of 3000 ms each keep a dead server from holding the
			// spinner for long.
			HttpConnectionParams.setConnectionTimeout(my_httpParams, 3000);
			HttpConnectionParams.setSoTimeout(my_httpParams, 3000);
			DefaultHttpClient dhc = new DefaultHttpClient(my_httpParams);
			// One parameter name ("city") and one value (the chosen airport) are built as two
			// single-entry lists for GetMethods.
			ArrayList<String> name = new ArrayList<String>();
			name.add("city");
			ArrayList<String> values = new ArrayList<String>();
			values.add(selectedAirport);
			String res = GetMethods.doGetWithResponse("flightflash.example", Utils.PORT_NO, "/airlinestatus", dhc,name,values);
			if(res!=null){
				resd = Utils.parseFlightStatusResponse(res);
				if(resd==null){
					showMessageBox("Whoops","Choppy internet connection. Please try again.", "OK",false,false);
				}
			} else {
				showMessageBox("Whoops","The rabbits have been nibbling the cable again, please try again in some time.", "OK",false,false);
			}
		}
		return resd;
    }
    
	/**
	 * Can be called from any thread because the dialog is built and shown inside a Runnable posted
	 * to the main looper. With linkify set, the message goes into a TextView whose web URLs become
	 * tappable through LinkMovementMethod; otherwise it is plain text. The button closes the
	 * dialog and also finishes the activity only when isFinishActivity is true.
	 */
	private void showMessageBox(final String title, final String msg, final String btnString, final boolean linkify, final boolean isFinishActivity){
	        Handler refresh = new Handler(Looper.getMainLooper());
	        refresh.post(new Runnable() {
	          public void run() {
					AlertDialog.Builder ad = new AlertDialog.Builder(FlightDashboardActivity.this);
					ad.setTitle(title);
					
					if(!linkify){ 
						ad.setMessage(msg);
					} else {//linkify
						TextView message = new TextView(FlightDashboardActivity.this);
						SpannableString s = new SpannableString(msg);
						Linkify.addLinks(s, Linkify.WEB_URLS);
						message.setText(s);
					    message.setMovementMethod(LinkMovementMethod.getInstance());
					    ad.setView(message);
					}
					ad.setPositiveButton(btnString, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(isFinishActivity) finish();
						}
					});
					ad.show();
	          }
	        });
	}
    
	/**
	 * Sends the installed versionCode to the server on a worker thread and shows the update dialog
	 * only when the reply is the text "false" in any letter case. A null reply or any other text
	 * does nothing, and a missing package is only logged.
	 */
	private void checkApplicationVersion() {
		AsyncTask<Void, Void, Void> webReqTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				PackageInfo pinfo;
				try {
					pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					Log.d("pinfoName", String.valueOf(pinfo.versionCode));
					HttpParams my_httpParams = new BasicHttpParams();

					HttpConnectionParams.setConnectionTimeout(my_httpParams, 3000);
					HttpConnectionParams.setSoTimeout(my_httpParams, 3000);
					DefaultHttpClient dhc = new DefaultHttpClient(my_httpParams);
					
					ArrayList<String> name = new ArrayList<String>();
					name.add("version");
					ArrayList<String> values = new ArrayList<String>();
					values.add(String.valueOf(pinfo.versionCode));
					String res = GetMethods.doGetWithResponse("flightflash.example", Utils.PORT_NO, "/getversion", dhc, name, values);
					if(res!=null && res.equalsIgnoreCase("false")){
				        Handler refresh = new Handler(Looper.getMainLooper());
				        refresh.post(new Runnable() {
				          public void run() {
								String msg = "Please Update the app : https://market.android.com/details?id=com.telletro.apps.flightflash";
								showMessageBox("Update",msg, "Dismiss",true,false);
				          }
				        });
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				return null;
			}
		};
		webReqTask.execute();
	}
	
    private boolean isServerAvailable(){
		DefaultHttpClient dhc = new DefaultHttpClient();
		String response = GetMethods.doGetWithResponse("flightflash.example", Utils.PORT_NO, "/getsupportedcities", dhc, null, null);
		boolean isServerAvailable = false;
		if(response!=null) {
			isServerAvailable = true;
		}
		return isServerAvailable;    	
    }

    
	/**
	 * Must run on the main thread because it touches views. A non-null result replaces
	 * responseData before hasData is checked. With data, setFlightModeToggle(true) shows the mode
	 * group and loads the arrival board, and the label is set. Without data, a dialog is shown,
	 * the label is cleared and the lists are left as they were.
	 */
	private void setUpdatedUI(Data data){
		if(data==null){//no data available; responseData keeps the board that the mode group reads.
			tvLastUpdated.setText("");
		} else {
			responseData = data;
			if(responseData.hasData()){
				setFlightModeToggle(true);
				
				// The portrait layout gets a line break, giving for example "Last Updated : X
				// local time. " then "Next update in approx 10 mins." on a second line.
				String msg = "Last Updated : " + responseData.get_lastUpdated() + " local time. ";
				Configuration conf = getResources().getConfiguration();
		        if(conf.orientation == Configuration.ORIENTATION_PORTRAIT) { 
		        			msg += "\n";
		        }
		        msg += "Next update in approx 10 mins.";
		        tvLastUpdated.setText(msg);
			} else {
				showMessageBox("Busy Bee","Busy getting your data.", "OK",false,false);
				tvLastUpdated.setText("");
			}
		}		
	}
	
    /**
     * Only SHOW_AIRPORTS with RESULT_OK acts; a cancelled picker keeps the previous airport and
     * board.
     */
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data)
    {
          super.onActivityResult(reqCode, resCode, data);

          switch (reqCode)
          {
          case (SHOW_AIRPORTS) :
                if (resCode == RESULT_OK) 
                {
                	// Reads the "Airport" extra from the Bundle the picker returns with RESULT_OK.
                	selectedAirport = data.getExtras().getString("Airport");
                	// Resets the list and hides both toggles; the previous airport's result is
                	// dropped, so a rotation before the next refresh shows no board.
                	responseData = null;
                	setSelectedAirport(selectedAirport);
                	tvLastUpdated.setText("");
                }
                break;
          }
    }
    
    /**
     * Labels the city button with the airport, hides both radio groups and empties both lists.
     * onConfigurationChanged also calls it to relabel the new button, which is why it clears lists
     * that InitUI has just created.
     */
    private void setSelectedAirport(String airport){
    	if(!airport.equals("")){
    		btnchoosecity.setText(airport);
    		
    		setFlightModeToggle(false);
    		setVisibleRouteBoundToggle(false);

    		unfiltered_fsList.clear();
    		fsList.clear();
    		fsItemAdapter.notifyDataSetChanged();
    	}
    }
    
	/**
	 * Handles a rotation by rebuilding the views instead of recreating the activity.
	 */
	@Override
	  public void onConfigurationChanged(Configuration _newConfig)
	  {
	    super.onConfigurationChanged(_newConfig);

	    if (_newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	      setContentView(R.layout.main_landscape);
	    } else if (_newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	        setContentView(R.layout.main); 
	    }
	    
	    // These reads must come before InitUI, because afterwards the radio fields point at new
	    // views in their default state.
	    isArrivalMode = radio_arrival.isChecked();
		// Route is taken from the old views: a hidden route group means all, a checked domestic
		// radio means domestic, and anything else means international.
		FlightRoute route;        
	    if(radiogroup_routebound.getVisibility() == View.GONE){
	    	route=FlightRoute.all;
	    } else if(radio_domestic.isChecked()){
	    	route=FlightRoute.domestic;
	    } else {
	    	route=FlightRoute.international;
	    }
	 	
	    InitUI();		
	    
	    // Only portrait and landscape replay the state; any other orientation keeps the empty new
	    // views.
	    if(_newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || _newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {
	    	setSelectedAirport(selectedAirport);
	    	// With usable data this calls setFlightModeToggle(true), which loads the arrival
	    	// board; the next lines then put back the mode that was showing before.
	    	setUpdatedUI(responseData);
            radio_arrival.setChecked(isArrivalMode);
            radio_departure.setChecked(!isArrivalMode);

            // Skipped when there is no data, in which case the route group was hidden and route is
            // all.
            if(responseData!=null) setSelectedRouteBound(isArrivalMode ? responseData.get_arrival() : responseData.get_departure() );
            
            // For all, setSelectedRouteBound has already filled the list, so only the group is
            // hidden and the list scrolled.
            if(route == FlightRoute.all){
        		setVisibleRouteBoundToggle(false);
                // Scrolls to the first flight not yet scheduled at the airport's current time.
                int idx = getIndexToSelect(fsList);
                lvAirports.setSelection(idx);
            } else if(route == FlightRoute.domestic) {
            	// The group is shown directly because setVisibleRouteBoundToggle(true) would check
            	// international instead of domestic.
            	radiogroup_routebound.setVisibility(View.VISIBLE);
            	radio_domestic.setChecked(true);
                
        		unfiltered_fsList.clear();
        		fsList.clear();

        		unfiltered_fsList.addAll(selectedRouteBound.get_domestic());
        		fsList.addAll(selectedRouteBound.get_domestic());
        		
        		fsItemAdapter.notifyDataSetChanged();
                int idx = getIndexToSelect(fsList);
                lvAirports.setSelection(idx);
            } else { //international route.
        		setVisibleRouteBoundToggle(true);
            	radio_international.setChecked(true);

        		unfiltered_fsList.clear();
        		fsList.clear();
        		
        		unfiltered_fsList.addAll(selectedRouteBound.get_international());
        		fsList.addAll(selectedRouteBound.get_international());
        		
        		fsItemAdapter.notifyDataSetChanged();
        		
                int idx = getIndexToSelect(fsList);
                lvAirports.setSelection(idx);
            }
	    }
	  }
	
    /**
     * Adds Search, Twitter and Share as action items that are always shown. Search expands into an
     * EditText and a button taken from its action view; collapsing it puts the full list back.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem searchMenuItem = menu.add("Search");
        MenuItem twitterMenuItem = menu.add("Twitter");
        MenuItem shareMenuItem = menu.add("Share");
        
        searchMenuItem.setIcon(R.drawable.action_search)
        .setActionView(R.layout.collapsible_edittext).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        final EditText edt_flightsearch = ((EditText) searchMenuItem.getActionView().findViewById(R.id.edt_flightsearch));
        final ImageButton btnsearch = ((ImageButton) searchMenuItem.getActionView().findViewById(R.id.btnsearch));
        btnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Lowercasing both sides makes the match case-insensitive; empty text resets the
            	// list instead of filtering.
            	String constraint = edt_flightsearch.getText().toString().toLowerCase();
            	if(constraint!=null && constraint.length()>0){
                	ArrayList<FlightStatus> auxData = new ArrayList<FlightStatus>();
            		// Filters fsList, not unfiltered_fsList, so each search narrows the last
            		// result. A query "ai" keeps "AI 639" by flight number and also any flight
            		// whose source is "Mumbai", since "mumbai" contains "ai".
            		for(FlightStatus fs : fsList){
            			if(fs.getFlightNo().toLowerCase().contains(constraint) || fs.getSource().toLowerCase().contains(constraint)){
            				auxData.add(fs);
            			}
            		}
            		fsList.clear();
            		fsList.addAll(auxData);
            	} else {
            		fsList.clear();
            		fsList.addAll(unfiltered_fsList);
            	}
            	// The field is emptied after each search, so pressing the button again with no
            	// text brings back the full list.
            	edt_flightsearch.setText("");
            	fsItemAdapter.notifyDataSetChanged();         
            	InputMethodManager imm = (InputMethodManager) FlightDashboardActivity.this.getSystemService(INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(edt_flightsearch.getWindowToken(), 0);
            }
        });
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener(){
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				btnsearch.setBackgroundResource(R.drawable.action_search_active);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				btnsearch.setBackgroundResource(R.drawable.action_search);
				// Collapsing drops any filter, since fsList is refilled from unfiltered_fsList.
				edt_flightsearch.setText("");
				fsList.clear();
        		fsList.addAll(unfiltered_fsList);
            	fsItemAdapter.notifyDataSetChanged();
				return true;
			}
        });
        
        twitterMenuItem.setIcon(R.drawable.twitter_bird).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	twitterMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
    		@Override
    		public boolean onMenuItemClick(MenuItem item) {
    			Intent intent = new Intent(getApplicationContext(), TwitterDashboardActivity.class);
    	        startActivity(intent);
    			return true;
    		}
        });

    	shareMenuItem.setIcon(R.drawable.action_share);
    	shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	// Sends plain text with a subject through ACTION_SEND, passed straight to startActivity
    	// without a chooser.
    	shareMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
    		@Override
    		public boolean onMenuItemClick(MenuItem item) {
               String url = "https://market.android.com/details?id=com.telletro.apps.flightflash";
               String genericMsg = "Check this out, #flightflash gives live flight arrival & departure on your mobile.\n " + url;
           	final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
           	sharingIntent.setType("text/plain");
           	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out this cool android app Flight Flash!");
           	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,genericMsg);
           	startActivity(sharingIntent);	

           	return true;
    		}
        });
        return true;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       return super.onOptionsItemSelected(item);
    }
    
    /**
     * Refills both lists from the arrival or departure half passed in. A unified half shows its
     * all list with the route group hidden. Otherwise the international list is shown and the
     * group appears with international checked, so a mode switch always resets the route to
     * international. The list is then scrolled with getIndexToSelect.
     */
    private void setSelectedRouteBound(RouteBound fetchDataRouteBound){
    	selectedRouteBound = fetchDataRouteBound;

		unfiltered_fsList.clear();
		fsList.clear();
		
		if(selectedRouteBound.isUnifiedList()){
			setVisibleRouteBoundToggle(false);
			unfiltered_fsList.addAll(selectedRouteBound.get_all());
			fsList.addAll(selectedRouteBound.get_all());
		} else {
			setVisibleRouteBoundToggle(true);
			unfiltered_fsList.addAll(selectedRouteBound.get_international());
			fsList.addAll(selectedRouteBound.get_international());
		}
		fsItemAdapter.notifyDataSetChanged();
		int idx = getIndexToSelect(fsList);
		lvAirports.setSelection(idx);
    }
    
    // number of flights scheduled before the city's current time
    private int getIndexToSelect(ArrayList<FlightStatus> statusList){
    	int index=0;
    	if(responseData==null){
    		index=0;
    	} else {
    		// If the city time cannot be parsed in the form dd/MM/yyyy HH:mm, this stays 0, so no
    		// schedule after 1970 counts and the index is 0.
    		long currentmillisecs=0;
    		SimpleDateFormat sdf;
    		sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    		try {
    		    Date dt = sdf.parse(responseData.get_citytime());
    		    currentmillisecs = dt.getTime();
    		} catch (ParseException e) {
    		    e.printStackTrace();
    		}
    		// With city time 16:40 and flights at 16:10, 16:20, 16:30 and 16:45, the count is 3
    		// and row 3, the 16:45 flight, is selected. The count matches that row only when the
    		// list is sorted by schedule time.
    		for(int idx=0;idx<statusList.size();idx++){
    		    if(currentmillisecs > statusList.get(idx).getScheduleTime().getTime()){
    		    	index++;
    		    }
    		}
    	}
		return index;
    }
    
    /**
     * Showing the group also checks international, matching the international list its callers
     * load; hiding it leaves the check state alone.
     */
    private void setVisibleRouteBoundToggle(boolean visible){
    	if(visible== false){
			radiogroup_routebound.setVisibility(View.GONE);
		} else {
			radiogroup_routebound.setVisibility(View.VISIBLE);
	    	radio_international.setChecked(true);
		}
    }
    
    /**
     * Passing true needs a non-null responseData and reloads the arrival board; setUpdatedUI
     * passes true only after hasData.
     */
    private void setFlightModeToggle(boolean visible){
       	if(visible){
       		radiogroup_flightmode.setVisibility(View.VISIBLE);
	    	radio_arrival.setChecked(true);
			setSelectedRouteBound(responseData.get_arrival());
    	} else {
    		radiogroup_flightmode.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Takes the clicked RadioButton; any id other than radio_arrival is treated as departure. It
     * refills both lists, so an active search filter is dropped.
     */
    public void onFlightModeClicked(View view){
        RadioButton rb = (RadioButton) view;
        if(rb.getId()==R.id.radio_arrival){
        	setSelectedRouteBound(responseData.get_arrival());
        } else {
        	setSelectedRouteBound(responseData.get_departure());
        }
    }

    /**
     * Switches between the international and domestic lists of selectedRouteBound, with any id
     * other than radio_international meaning domestic. Both lists are refilled, dropping any
     * search filter, and unlike setSelectedRouteBound the scroll position is not reset.
     */
    public void onRouteBoundClicked(View view){
        RadioButton rb = (RadioButton) view;        
        unfiltered_fsList.clear();
        fsList.clear();
        if(rb.getId() == R.id.radio_international){
        	unfiltered_fsList.addAll(selectedRouteBound.get_international());
        	fsList.addAll(selectedRouteBound.get_international());
         } else {
        	unfiltered_fsList.addAll(selectedRouteBound.get_domestic());
            fsList.addAll(selectedRouteBound.get_domestic());
         }
        fsItemAdapter.notifyDataSetChanged();         
    }


}
