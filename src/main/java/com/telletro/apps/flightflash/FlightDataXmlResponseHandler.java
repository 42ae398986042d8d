/*
 * Builds a Data object from a UTF-8 XML document rooted at data, using Android's SAX element tree.
 * parse registers text listeners for timezone, citytime and lastupdated, and listeners for the
 * arrival and departure sections, each holding all, domestic and international lists of flight
 * elements. The listeners share mutable fields. Opening arrival or departure creates a fresh
 * RouteBound, and opening any flight creates a new FlightStatus. The child text listeners fill
 * that object, and closing the flight appends it to the matching list. Every listener must be
 * registered before Xml.parse runs, which is why parse calls the helpers first.
 */
package com.telletro.apps.flightflash;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FlightDataXmlResponseHandler extends DefaultHandler {

	/**
	 * The flight being read right now. It is replaced at every flight start tag and filled by the
	 * parseFlightData listeners, so only one flight is in progress at a time.
	 */
	private FlightStatus flightStatus;
	/**
	 * Current route groups. Each is created when its section opens and handed to _data when it
	 * closes. Flight elements are registered only under these sections, so the flight end
	 * listeners always find the group already created.
	 */
	private RouteBound _routeBoundArr, _routeBoundDep;
	/**
	 * One result object per handler. A second parse on the same instance reuses it and keeps the
	 * earlier values.
	 */
	private Data _data;

	public FlightDataXmlResponseHandler() {
		_data = new Data();
	}

	public void parseArrivalAll(Element rbArrAll) {
		Element flightArrAll = rbArrAll.getChild("flight");
		flightArrAll.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				flightStatus = new FlightStatus();
			}

		});
		flightArrAll.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				// Marks the arrival group as using the combined list the first time a flight is
				// added under all. The split lists are filled by other listeners and leave the
				// flag alone.
				if (!_routeBoundArr.isUnifiedList()) {
					_routeBoundArr.setUnifiedList(true);
				}
				_routeBoundArr.get_all().add(flightStatus);
			}

		});
		parseFlightData(flightArrAll);
	}

	public void parseDepartureAll(Element rbDepAll) {
		Element flightDepAll = rbDepAll.getChild("flight");
		flightDepAll.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				flightStatus = new FlightStatus();
			}

		});
		flightDepAll.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				// Same rule for departures. A response with only domestic and international
				// departure lists leaves the flag false.
				if (!_routeBoundDep.isUnifiedList()) {
					_routeBoundDep.setUnifiedList(true);
				}
				_routeBoundDep.get_all().add(flightStatus);
			}

		});
		parseFlightData(flightDepAll);
	}

	public void parseArrivalInternational(Element rbArrInternational) {
		Element flightArrInt = rbArrInternational.getChild("flight");
		flightArrInt.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				flightStatus = new FlightStatus();
			}

		});
		flightArrInt.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				// International arrivals go to their own list and do not touch the unified flag.
				_routeBoundArr.get_international().add(flightStatus);
			}

		});
		parseFlightData(flightArrInt);
	}

	public void parseDepartureInternational(Element rbDepInternational) {
		Element flightDepInt = rbDepInternational.getChild("flight");
		flightDepInt.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				flightStatus = new FlightStatus();
			}

		});
		flightDepInt.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				_routeBoundDep.get_international().add(flightStatus);
			}

		});
		parseFlightData(flightDepInt);
	}

	public void parseArrivalDomestic(Element rbArrDomestic) {
		Element flightArrDom = rbArrDomestic.getChild("flight");
		flightArrDom.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				flightStatus = new FlightStatus();
			}

		});
		flightArrDom.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				// Domestic arrivals go to their own list. Document order is kept until Data.sort
				// reorders it.
				_routeBoundArr.get_domestic().add(flightStatus);
			}

		});
		parseFlightData(flightArrDom);
	}

	public void parseDepartureDomestic(Element rbDepDomestic) {
		Element flightDepDom = rbDepDomestic.getChild("flight");
		flightDepDom.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				flightStatus = new FlightStatus();
			}

		});
		flightDepDom.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				_routeBoundDep.get_domestic().add(flightStatus);
			}

		});
		parseFlightData(flightDepDom);
	}
	
	/**
	 * Registers text listeners for the six child fields of a flight element. Each one writes into
	 * the shared flightStatus, so the element must also have a start listener that creates that
	 * object, as every caller here sets up.
	 */
	private void parseFlightData(Element flight) {
		Element flightSchTime = flight.getChild("scheduleTime");
		Element flightFlNo = flight.getChild("flightNo");
		Element flightSrc = flight.getChild("source");
		Element flightSts = flight.getChild("status");
		Element flightEst = flight.getChild("estimated");
		Element flightTer = flight.getChild("terminal");
		
		flightSchTime.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// Defaults to the current time, so the schedule time is never left null. Text that
				// does not match day/month/year followed by 24-hour hours:minutes, such as a bare
				// time, logs the error and keeps now.
				Date dt = new Date();
				try {
					// Created per call with the default locale and time zone, so the parsed
					// instant depends on the device's zone.
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
					dt = sdf.parse(body);
				} catch (ParseException ex) {
					ex.printStackTrace();
				}
				flightStatus.setScheduleTime(dt);
			}
		});

		flightFlNo.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				flightStatus.setFlightNo(body);
			}
		});

		flightSrc.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				flightStatus.setSource(body);
			}
		});

		flightSts.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				flightStatus.setStatus(body);
			}
		});

		flightEst.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				flightStatus.setEstimatedTime(body);
			}
		});

		flightTer.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				flightStatus.setTerminal(body);
			}
		});
	}
	
	/**
	 * Registers every listener, then runs a single streaming parse. Returns the filled Data, or
	 * null when the stream is malformed or unreadable.
	 */
	public Data parse(InputStream is) {
		RootElement data = new RootElement("data");
		
		// timezone
		Element dTimezone = data.getChild("timezone");
		// citytime
		Element dCityTime = data.getChild("citytime");
		// lastupdated
		Element dLastUpdated = data.getChild("lastupdated");
		
		Element dArrival = data.getChild("arrival");
		Element dDeparture = data.getChild("departure");
		
		// Each section's all, domestic and international children get their own flight listeners.
		// Whichever of them a response uses decides which lists end up holding flights.
		Element rbArrAll = dArrival.getChild("all");
		Element rbDepAll = dDeparture.getChild("all");
		// scheduleTime, flightNo, source, status, estimated, terminal
		parseArrivalAll(rbArrAll);
		parseDepartureAll(rbDepAll);
		
		Element rbArrDomestic = dArrival.getChild("domestic");
		Element rbArrInternational = dArrival.getChild("international");
		Element rbDepDomestic = dDeparture.getChild("domestic");
		Element rbDepInternational = dDeparture.getChild("international");
		parseArrivalInternational(rbArrInternational);
		parseArrivalDomestic(rbArrDomestic);
		parseDepartureInternational(rbDepInternational);
		parseDepartureDomestic(rbDepDomestic);
		
		dTimezone.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				_data.set_timezone(body);
			}
			
		});
		dCityTime.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				_data.set_citytime(body);
			}
			
		});
		dLastUpdated.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				_data.set_lastUpdated(body);
			}
			
		});

		// The RouteBound is created at the open tag so the flight listeners inside have a target,
		// and stored into _data only at the close tag. A response without an arrival element
		// leaves get_arrival null.
		dArrival.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				_routeBoundArr = new RouteBound();
			}
			
		});
		dArrival.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				_data.set_arrival(_routeBoundArr);
			}
			
		});		

		dDeparture.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				_routeBoundDep = new RouteBound();
			}
		});

		
		dDeparture.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				_data.set_departure(_routeBoundDep);
			}
			
		});
		
		// Blocks until the stream ends, firing the registered listeners synchronously on the
		// calling thread.
		try {
			Xml.parse(is, Xml.Encoding.UTF_8, data.getContentHandler());
			return _data; 
		} 
		catch (SAXException e) {
		} 
		catch (IOException e) {
		}
		return null;
	}
}
