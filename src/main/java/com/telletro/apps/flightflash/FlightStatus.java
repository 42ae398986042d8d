/*
 * Holds one flight row as a schedule Date plus five text fields. It exposes them through plain
 * getters and setters with no checks, and it is Serializable so a whole board of these can be
 * saved and restored.
 */
package com.telletro.apps.flightflash;

import java.io.Serializable;
import java.util.Date;

/**
 * One flight of a board. The text fields start empty, so a field missing from the document keeps
 * "" rather than null.
 */
public class FlightStatus implements Serializable {

	/**
	 * Unlike the text fields, this starts null until setScheduleTime runs. The setters accept null
	 * too, so the empty-string default only holds for text fields that were never set.
	 */
	private Date scheduleTime;
	private String flightNo = "", source = "", status = "", estimatedTime = "", terminal = "";

	public Date getScheduleTime() {
		return scheduleTime;
	}

	public void setScheduleTime(Date scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	public String getFlightNo() {
		return flightNo;
	}

	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEstimatedTime() {
		return estimatedTime;
	}

	public void setEstimatedTime(String estimatedTime) {
		this.estimatedTime = estimatedTime;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
}
