/*
 * Groups the flights of one direction, either in a single combined list or split into domestic and
 * international lists, with unifiedList marking the combined form. All three lists start empty, so
 * the getters return non-null lists unless a setter stores null. sort orders each list in place
 * with the same comparator.
 */
package com.telletro.apps.flightflash;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RouteBound implements Serializable {
	public boolean isUnifiedList() {
		return unifiedList;
	}
	public void setUnifiedList(boolean unifiedList) {
		this.unifiedList = unifiedList;
	}
	/**
	 * Stays false until a flight is added to the combined list during parsing.
	 */
	private boolean unifiedList;
	private List<FlightStatus> _all, _domestic, _international;
	
	public RouteBound() {
		unifiedList = false;
		_all = new ArrayList<FlightStatus>();
		_domestic = new ArrayList<FlightStatus>();
		_international = new ArrayList<FlightStatus>();
	}
	
	public List<FlightStatus> get_all() {
		return _all;
	}
	 
	public void set_all(List<FlightStatus> _all) {
		this._all = _all;
	}
	
	public List<FlightStatus> get_domestic() {
		return _domestic;
	}
	
	public void set_domestic(List<FlightStatus> _domestic) {
		this._domestic = _domestic;
	}
	
	public List<FlightStatus> get_international() {
		return _international;
	}
	
	public void set_international(List<FlightStatus> _international) {
		this._international = _international;
	}
	
	/**
	 * Sorts all three lists even when some are empty. A null comparator uses the elements' natural
	 * ordering.
	 */
	public void sort(Comparator<FlightStatus> comparator) {
		Collections.sort(_all, comparator);
		Collections.sort(_domestic, comparator);
		Collections.sort(_international, comparator);
	}
	
	/**
	 * True when the combined list or either split list has flights. For example, all empty,
	 * domestic 3 and international 0 gives true.
	 */
	public boolean hasData() {
		return _all.size() > 0 || ( _domestic.size() > 0 || _international.size() > 0);
	}
}
