/*
 * Binds Tweet objects to row views and reuses a recycled row when one is passed in. Each bind
 * shows the tweet's bitmap, or the activity's shared placeholder if it has none. The first bind of
 * a tweet without a bitmap starts one background download. The result is written onto the Tweet on
 * the main thread, and the list is then told to rebind.
 */
package com.telletro.apps.flightflash.twitter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletro.apps.flightflash.R;
import com.telletro.apps.flightflash.twitter.TwitterDashboardActivity.Tweet;

import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List adapter for tweets. Each row shows the avatar, username, message and timestamp. An avatar
 * is loaded once from its image_url on a background thread; the activity's placeholder is shown
 * until it arrives.
 */
public class TweetItemAdapter extends ArrayAdapter<Tweet> {

	private int resource;
	private TwitterDashboardActivity activity;
	/**
	 * Holds the tweets whose download has been started. add returns false for a tweet already
	 * here, so each tweet is fetched at most once per adapter, even when that fetch failed.
	 */
	private Set<Tweet> loading = new HashSet<Tweet>();

	public TweetItemAdapter(TwitterDashboardActivity _activity, int _res, List<Tweet> _items) {
		super(_activity, _res, _items);
		this.resource = _res;
		this.activity = _activity;
		// The placeholder is decoded once and kept on the activity, so later adapters for the same
		// activity reuse that bitmap instead of decoding it again.
		if (activity.placeholder == null) {
			activity.placeholder = BitmapFactory.decodeResource(activity.getResources(), R.drawable.twitter_bird);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = vi.inflate(resource, parent, false);
		}
		final Tweet tweet = getItem(position);
		((TextView) row.findViewById(R.id.tvTweetUser)).setText(tweet.username);
		((TextView) row.findViewById(R.id.tvTweetText)).setText(tweet.message);
		((TextView) row.findViewById(R.id.tvTweetTime)).setText(tweet.timestamp);
		ImageView avatar = (ImageView) row.findViewById(R.id.imgTweetAvatar);
		avatar.setImageBitmap(tweet.avatar != null ? tweet.avatar : activity.placeholder);
		// A failed download leaves the tweet in loading with avatar still null. That row keeps the
		// placeholder and is never retried by this adapter.
		if (tweet.avatar == null && loading.add(tweet)) {
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... none) {
					try {
						InputStream is = new URL(tweet.image_url).openStream();
						try {
							return BitmapFactory.decodeStream(is);
						} finally {
							is.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					// onPostExecute runs on the main thread, so the field is set and
					// notifyDataSetChanged is called there. The rebind then finds avatar set and
					// skips both the placeholder and a new download.
					if (bitmap != null) {
						tweet.avatar = bitmap;
						notifyDataSetChanged();
					}
				}
			}.execute();
		}
		return row;
	}
}
