package com.telletro.apps.flightflash;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Common utility field and function for entire module.
 *
 */
public class Utils 
{
	// You can change the host name to your own server if you have
	public static final String HOST_NAME = "server.example"; 
		
	public static final int PORT_NO = 80; // port
	
	public static final String PATH_NAME = "/flightflash"; //path where server side code is hosted
	
	public final static boolean ENABLE_GZIP = true; // enable gzip at client end for compression of data sent by server.
	
	public final static String EMULATOR_HOST_NAME = "10.0.2.2";
	
	//list of airports supported by server. This is fetched and maintained by flightdashboard activity
	public static final ArrayList<String> CurrentAirports = new ArrayList<String>(); 
	
	/**
	 * Parse flight status query response coming from server
	 * @param response String response coming from server.
	 * @return Parsed data.
	 */
	public static Data parseFlightStatusResponse(String response)
	{		
		ArrayList<FlightStatus> arrayListFlightStatus = new ArrayList<FlightStatus>();
		ByteArrayInputStream bais; // used for converting string to input stream for use in various xml parsers
		
		try
		{
			// Java always supports UTF-8, so this catch is not reached in practice.
			bais = new ByteArrayInputStream(response.getBytes("UTF-8"));
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			return null;
		}
		
		// parse xml response using default handler
		FlightDataXmlResponseHandler handler = new FlightDataXmlResponseHandler(); 
		Data data = handler.parse(bais); 
		if (data == null) return null;
	    
	    // used for measuring the time taken to sort
		long startT = System.currentTimeMillis();
        
		// sort the flight list in ascending order according to their schedule times.
	    data.sort( new Comparator<FlightStatus> () 
	    { 
	      public int compare(FlightStatus fs1, FlightStatus fs2)
	      {
	    	  // Orders flights by schedule time, earliest first. Comparing the longs avoids
	    	  // overflow: a gap of 3,000,000,000 ms cast to int would flip sign. Each flight needs
	    	  // a non-null schedule time.
	    	  long t1 = fs1.getScheduleTime().getTime();
	    	  long t2 = fs2.getScheduleTime().getTime();
	    	  if ( t1 < t2 ) 
	    	  {
	    		  return -1;
	    	  }
	    	  else if ( t1 == t2 ) 
	    	  {
	    		  return 0;
	    	  } 
	    	  else
	    	  { 
	    		  return 1;
	    	  }
	      }
	     }
	    ); 
	   
       long endT= System.currentTimeMillis();
       long totalT = endT-startT;
       System.out.println("Total time to sort :" + totalT);
       
       return data;       
	}

	/**
	 * Parse current airport query response coming from server.
	 * @param response String response coming from server.
	 * @return airport code list
	 */
	public static ArrayList<String> parseGetSupportedAirportResponse(String response)
	{
		ArrayList<String> res = new ArrayList<String>();
		ByteArrayInputStream bais; // used for converting string to input stream for use in xml parsers
		
		try 
		{
			bais = new ByteArrayInputStream(response.getBytes("UTF-8"));
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			// On encoding failure this returns an empty list, not null, unlike
			// parseFlightStatusResponse.
			return res;
		}
		
		AirportDataXmlResponseHandler handler = new AirportDataXmlResponseHandler();
		res =handler.parse(bais);
		
		return res;
	}
	
	
	/**
	 * Function to show custom texttoast
	 * @param activity Activity where this toast is to be invoked
	 * @param msg String to be displayed in the toast
	 */
	public static void showCustomTextToast(Activity activity, String msg)
	{
		// customtexttoast layout is used
		LayoutInflater inflater = activity.getLayoutInflater();
		// The parent is looked up among the activity's current views; if that id is absent it is
		// null and the toast layout is inflated on its own.
		View layout = inflater.inflate(R.layout.customtexttoast, (ViewGroup) activity.findViewById(R.id.customtexttoastlayout));
		TextView tvText = (TextView) layout.findViewById(R.id.tvToastText);	
		tvText.setText(msg);
		Toast toast = new Toast(activity.getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT); // toast length is short
		toast.setView(layout);
		toast.show();
	}
}
