/*
 * Renders FlightStatus items as list rows. Each row is a LinearLayout wrapping the inflated row
 * layout, with its five TextViews cached in an FSViewHolder tag so recycled rows skip the lookups.
 * Each row shows the schedule time as HH:mm, plus a shortened status with any estimated time
 * appended, coloured green or red.
 */
package com.telletro.apps.flightflash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

public class FlightStatusItemAdapter extends ArrayAdapter<FlightStatus> {

	/**
	 * Layout resource id, inflated into every newly built row.
	 */
	private int resource;
	
	public static class FSViewHolder {
		TextView tvSchTime;
		TextView tvFlightNo;
		TextView tvSource;
		TextView tvTerminal;
		TextView tvStatus;
	}
	
	public FlightStatusItemAdapter(Context _context, int _res, List<FlightStatus> _items) {
		super(_context, _res, _items);
    	this.resource = _res;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout fsListView;
		FSViewHolder holder;
		FlightStatus flightStatus = getItem(position);

		// Without a recycled view, a fresh container is built and its holder attached. A recycled
		// view is cast to LinearLayout and its tag to FSViewHolder, so it must be a row this
		// adapter made.
		if (convertView == null) {
			fsListView = new LinearLayout(getContext());
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(resource, fsListView, true);
			holder = new FSViewHolder();
			holder.tvSchTime = (TextView) fsListView.findViewById(R.id.tvSchTime);
			holder.tvFlightNo = (TextView) fsListView.findViewById(R.id.tvFlightNo);
			holder.tvSource = (TextView) fsListView.findViewById(R.id.tvSource);
			holder.tvTerminal = (TextView) fsListView.findViewById(R.id.tvTerminal);
			holder.tvStatus = (TextView) fsListView.findViewById(R.id.tvStatus);
			fsListView.setTag(holder);
		} 
		else {
			fsListView = (LinearLayout) convertView;
			holder = (FSViewHolder) fsListView.getTag();
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(flightStatus.getScheduleTime());
		int HH = cal.get(Calendar.HOUR_OF_DAY);
		int mins = cal.get(Calendar.MINUTE);
		// Zero-pads both parts. For example, 9 hours and 5 minutes becomes 09:05.
		holder.tvSchTime.setText(((HH < 10) ? "0" + HH : HH) + ":" + ((mins < 10) ? "0" + mins : mins));
		holder.tvFlightNo.setText(flightStatus.getFlightNo());
		holder.tvSource.setText(flightStatus.getSource());
		holder.tvTerminal.setText(flightStatus.getTerminal());
		// Estimated becomes Est and dashes are dropped. For example, status Estimated with
		// estimate 10:45 shows as Est 10:45, and an empty estimate adds nothing.
		String status = flightStatus.getStatus().replace("Estimated", "Est").replace("-", "");
		if (!flightStatus.getEstimatedTime().equals("")) {
			status += " " + flightStatus.getEstimatedTime().replace("-", "");
		}
		holder.tvStatus.setText(status);
		// Matches by substring. Only landed, arrived or departed statuses turn green; every other
		// status, including delays, is red.
		if (status.contains("Landed") || status.contains("Arrived") || status.contains("Departed")) {
			holder.tvStatus.setTextColor(this.getContext().getResources().getColor(R.color.green));
		}
		else {
			holder.tvStatus.setTextColor(this.getContext().getResources().getColor(R.color.red));		
		}

		return fsListView;
	}

}
