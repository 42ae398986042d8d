/*
 * Reads a UTF-8 XML stream with a cities root and collects the text of each city child, in
 * document order, into one list. The list lives in the handler instance, so parsing twice with the
 * same handler appends to the earlier results.
 */
package com.telletro.apps.flightflash;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AirportDataXmlResponseHandler extends DefaultHandler {

	private ArrayList<String> _data;
	
	public AirportDataXmlResponseHandler() {
		_data = new ArrayList<String>();
	}
	
	public ArrayList<String> parse(InputStream is) {
		// Expected format: <cities><city>CODE</city>...</cities>
		RootElement r = new RootElement("cities");
		Element city = r.getChild("city");
		city.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				_data.add(body);
			}
			
		});
		try {
			Xml.parse(is, Xml.Encoding.UTF_8, r.getContentHandler());
			return _data;
		} catch (SAXException e) {
		} catch (IOException e) {
		}
		// Reached only when Xml.parse throws a SAX or IO error. Any cities gathered before the
		// error are then not returned.
		return null;
	}
}
