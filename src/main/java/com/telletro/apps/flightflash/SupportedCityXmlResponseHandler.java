package com.telletro.apps.flightflash;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler for XML response (The list of cities supported by the server) from server.
 * This class is used as a parser for server response xml.
 *
 */
public class SupportedCityXmlResponseHandler extends DefaultHandler 
{
    ArrayList<String> cities = null;
    
	/**
	 * Returns the text of every city element under the cities root, in document order. A new list
	 * is started on each call. Returns null if reading or parsing fails.
	 */
	public List<String> parse(InputStream is) 
	{
	  this.cities = new ArrayList<String>();
	  
	  // The root must be named exactly "cities"; any other root makes parsing fail, and this
	  // method then returns null.
	  RootElement root = new RootElement("cities");
	  Element city = root.getChild("city");
	  
	  // listener to detect any city value in the xml "city" tag
	  city.setEndTextElementListener(new EndTextElementListener()
	      {
	    		public void end(String body)
	            {
	            	cities.add(body);
	            }
	      }
       );
	     
	  try 
	  {
	    Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
	    return cities;
	  } 
	  catch (SAXException e)
	  {
	    return null;
	  }
	  catch(IOException e1)
	  {
		  return null;
	  }

 }
}
