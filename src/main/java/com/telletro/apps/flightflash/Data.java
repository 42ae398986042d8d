/*
 * Holds one parsed flight-board result. It has three text fields taken from the response, plus an
 * arrival group and a departure group. The parser fills them through the setters, and callers then
 * sort and check the result.
 */
package com.telletro.apps.flightflash;

import java.io.Serializable;
import java.util.Comparator;

public class Data implements Serializable {

	private String _timezone, _citytime, _lastUpdated;
	private RouteBound _arrival, _departure;

	public String get_timezone() {
		return _timezone;
	}

	public void set_timezone(String _timezone) {
		this._timezone = _timezone;
	}

	public String get_citytime() {
		return _citytime;
	}

	public void set_citytime(String _citytime) {
		this._citytime = _citytime;
	}

	public String get_lastUpdated() {
		return _lastUpdated;
	}

	public void set_lastUpdated(String _lastUpdated) {
		this._lastUpdated = _lastUpdated;
	}

	public RouteBound get_arrival() {
		return _arrival;
	}

	public void set_arrival(RouteBound _arrival) {
		this._arrival = _arrival;
	}

	public RouteBound get_departure() {
		return _departure;
	}

	public void set_departure(RouteBound _departure) {
		this._departure = _departure;
	}

	/**
	 * Null groups are skipped, so sorting works even when the response had no arrival or departure
	 * element.
	 */
	public void sort(Comparator<FlightStatus> comparator) {
		if (_arrival != null)
			_arrival.sort(comparator);
		if (_departure != null)
			_departure.sort(comparator);
	}

	/**
	 * Needs both groups to exist and each to be non-empty by RouteBound's rule. A board with
	 * arrivals but no departure element reports false.
	 */
	public boolean hasData() {
		return _arrival != null && _departure != null && _arrival.hasData() && _departure.hasData();
	}
}
