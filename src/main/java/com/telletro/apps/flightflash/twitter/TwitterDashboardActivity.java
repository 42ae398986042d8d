/*
 * Loads the @flightflash Twitter timeline on a background thread and lists it on screen. onCreate
 * creates an empty list and its adapter, starts an AsyncTask that calls getUsertimelineTweets,
 * then binds the adapter to the ListView. The fetched Tweet objects are added to that shared list
 * on the main thread. Any exception during the fetch instead shows an error dialog whose OK button
 * closes the activity. getTweets builds Tweets the same way from a search response, and Tweet
 * trims the time-zone part of each timestamp.
 */
package com.telletro.apps.flightflash.twitter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.telletro.apps.flightflash.R;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TwitterDashboardActivity extends SherlockActivity{
	
	private ListView tweetListView;
    private TweetItemAdapter tweetItemAdapter;
    public Bitmap placeholder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);             
                setContentView(R.layout.tweet_main);
                
                // get @FlightFlash feed from Twitter
                final ArrayList<Tweet> tweets = new ArrayList<Tweet>();
                
                //bind to tweet list adapter. It binds data fetched from Twitter to ListView to show on screen.
                tweetItemAdapter = new TweetItemAdapter(TwitterDashboardActivity.this, R.layout.tweetlistitem, tweets);

                // get tweets from Twitter on async 
                new AsyncTask<Void, Void, Void> () {
                    
                        @Override
                        protected Void doInBackground(Void... none) {
                                try {
                                        // A fresh list is filled off the main thread; it is merged
                                        // into the adapter's list only inside the posted Runnable
                                        // below.
                                        final ArrayList<Tweet> fetched = getUsertimelineTweets("flightflash", new ArrayList<Tweet>());
                                        
                                        // refresh the UI with the Tweets
                                        Handler refresh = new Handler(Looper.getMainLooper());
                                        // The adapter's list may only change on the main thread, with
                                        // the change signalled there, so both are posted to the main looper.
                                        refresh.post(new Runnable() {
                                                public void run() {
                                                        tweets.addAll(fetched);
                                                        tweetItemAdapter.notifyDataSetChanged();
                                                }
                                        });
                                        
                                } catch (Exception e){
                                        // Dialogs must be built on the main thread, so the failure
                                        // path is also posted to the main looper.
                                        Handler refresh = new Handler(Looper.getMainLooper());
                                        refresh.post(new Runnable() {
                                                public void run(){
                                                    AlertDialog.Builder ad = new AlertDialog.Builder(TwitterDashboardActivity.this);
                                               	 	ad.setTitle("Whoops");
                                 				 	ad.setMessage("Unable to get @FlightFlash twitter feed. \nPlease try again later.");
                                 				 	ad.setPositiveButton("OK", new DialogInterface.OnClickListener() 
                                 				 	{
                                 					   @Override
	                                 					   public void onClick(DialogInterface dialog, int which) 
	                                 					   {
	                                 						   TwitterDashboardActivity.this.finish();
	                                 					   }
                                 				 	});
                                 				 	ad.show();
                                                }
                                        });
                                }
                                return null;                            
                        }
                } .execute();
                
                // The posted Runnables cannot run until onCreate returns on the main thread, so
                // the adapter is attached before any data arrives.
                tweetListView = (ListView) findViewById(R.id.TweetListViewId);
                tweetListView.setAdapter(tweetItemAdapter); 

    }
    @SuppressWarnings("unchecked")
	public ArrayList<Tweet> getUsertimelineTweets(String user, ArrayList<Tweet> tweets){
        // Fixed timeline address; the response must be a top-level JSON array of tweet objects.
        String search_url = "http://twitter.com/statuses/user_timeline/flightflash.json";
        
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(search_url);
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        String responseBody = null;
        try{
                // BasicResponseHandler returns the body for a 2xx status and throws for any other;
                // the failure is only printed, so responseBody stays null.
                responseBody = client.execute(get, responseHandler);
        } catch (Exception ex) {
                ex.printStackTrace();
        }
        
        JSONParser parser= new JSONParser();
        JSONArray arr=null;
        try {
			// A null or malformed body makes parse throw. That is only logged, so arr stays null,
			// the loop below throws, and doInBackground shows the error dialog.
			arr= (JSONArray) parser.parse(responseBody);
        } catch (Exception ex) {
            Log.v("TEST", "Exception: "+ex.getMessage());
		}
        
        for (Object object : arr)
        {
        	JSONObject jsonTweet= (JSONObject) object;
        	// Each element needs a user object with screen_name and profile_image_url, plus text
        	// and created_at; a missing key yields null, and toString then throws
        	// NullPointerException.
        	Tweet t= new Tweet(		((JSONObject)jsonTweet.get("user")).get("screen_name").toString(),
        							jsonTweet.get("text").toString(),
        							((JSONObject)jsonTweet.get("user")).get("profile_image_url").toString(),
        							jsonTweet.get("created_at").toString());
        	// Results are appended to the caller's list, and that same list is returned.
        	tweets.add(t);
        }
		return tweets;

}
    
public ArrayList<Tweet> getTweets(String search_term, int page) {
    // Uri.encode percent-encodes the term, and up to 100 mixed results with entities are
    // requested. The response must be a JSON object whose results array holds the tweets.
    String search_url = "http://search.twitter.com/search.json?q="+Uri.encode(search_term)+"&rpp=100&include_entities=true&result_type=mixed";
    ArrayList<Tweet> rtn = new ArrayList<Tweet>();
    
    HttpClient client = new DefaultHttpClient();
    HttpGet get = new HttpGet(search_url);
    ResponseHandler<String> responseHandler = new BasicResponseHandler();
    String responseBody = null;
    JSONObject jsonObject= null;
    try {
            responseBody = client.execute(get, responseHandler);
    } catch (Exception ex) {
            ex.printStackTrace();
    }
    
    JSONParser parser= new JSONParser();
    JSONArray arr=null;
    try {
		// If parsing fails, jsonObject stays null, so the get below throws, the error is logged,
		// and arr stays null.
		jsonObject= (JSONObject) parser.parse(responseBody);
    } catch (Exception ex) {
        Log.v("TEST", "Exception: "+ex.getMessage());
	}
    
    try {
    	arr= (JSONArray) jsonObject.get("results");
    } catch (Exception ex) {
        Log.v("TEST", "Exception: "+ex.getMessage());
	}
    
    for (Object object : arr) {
    	// Search results give the author as a flat from_user field instead of a nested user
    	// object.
    	String username= ((JSONObject)object).get("from_user").toString();
    	String message= ((JSONObject)object).get("text").toString();
    	String image_url= ((JSONObject)object).get("profile_image_url").toString();
    	Tweet t= new Tweet( 	username, 
    							message, 
    							image_url, 
    							((JSONObject)object).get("created_at").toString());
    	rtn.add(t);
    }
    
    return rtn;

	}
 
 public class Tweet {
         public String username, message, image_url, timestamp;
         public Bitmap avatar;
 
         public Tweet(String username, String message, String image_url, String timestamp) {
                 super();
                 this.username=username;
                 this.message=message;
                 this.image_url=image_url;
                 // If the string ends with '+' and four characters, everything from '+' on is
                 // dropped. For example, "Wed, 27 Aug 2008 13:08:45 +0000" has length 31 and '+'
                 // at 26, and 26+5=31, so it becomes "Wed, 27 Aug 2008 13:08:45".
                 if (timestamp.length()>0 && timestamp.length() == (timestamp.indexOf("+")+5))
                 {
                         timestamp=timestamp.substring(0,timestamp.indexOf("+")).trim();
                 }
                 else if (timestamp.length()>0 && timestamp.length() == (timestamp.indexOf("+")+10))
                 {
                         // When '+' is followed by four offset characters, a space and four more,
                         // the offset is cut out and the tail kept. For example, "Wed Aug 27
                         // 13:08:45 +0000 2008" has length 30 and '+' at 20, and 20+10=30, so it
                         // becomes "Wed Aug 27 13:08:45 2008".
                         timestamp=timestamp.substring(0,timestamp.indexOf("+")).trim() + " " + timestamp.substring(timestamp.indexOf("+")+5).trim();
                 }
 
                 // Strings matching neither shape, including empty ones, are stored unchanged.
                 this.timestamp= timestamp;
         }

 }

}
