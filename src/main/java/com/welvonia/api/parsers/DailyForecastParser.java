/*
 * Builds an array of Forecast objects from an XML reply of events. The stream is parsed into a
 * DOM, the first events element is found, and every event element beneath it becomes one Forecast.
 * Scalar fields are copied as strings, and the keyword, photo and like lists are gathered through
 * XmlUtils. Venue details are read from venue elements inside each event. Configuration,
 * malformed-XML and read failures are all rethrown as ApiResponseParseException carrying the
 * cause.
 */
package com.welvonia.api.parsers;

import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.model.Forecast;
import com.welvonia.util.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class DailyForecastParser extends BaseApiParser<Forecast[]>{

	private Forecast[] forecast;

	@Override
	public ContentHandler getHandler() {
		return null;
	}

	@Override
	public Forecast[] getParsedEntity() {
		return forecast;
	}
	
	@Override
	public Forecast[] getParsedEntity(InputStream inputStream) throws ApiResponseParseException {

    	Document doc = null;
    	
    	// A failed setFeature is swallowed, so the parse still runs with the parser's default
    	// entity handling.
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	try {
    		// keep external entities out of the parsed document
    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	} catch (ParserConfigurationException e) {
    		// feature not supported by this parser
    	}
    	try {
    		// Errors are mapped by type so callers see one exception class but keep the cause,
    		// whether it is configuration, malformed XML or a read failure.
    		doc = factory
    				.newDocumentBuilder()
    				.parse(inputStream);
    	} catch (ParserConfigurationException e) {
    		throw new ApiResponseParseException("No XML parser for the response", e);
    	} catch (SAXException e) {
    		throw new ApiResponseParseException("Malformed response", e);
    	} catch (IOException e) {
    		throw new ApiResponseParseException("Response could not be read", e);
    	}
    	
    	// Merges adjacent text nodes so each element's text is read as one value.
    	doc.getDocumentElement().normalize();
    	
    	ArrayList<Forecast> forecastList = new ArrayList<Forecast>();
    	// Only the first events element is read, and later ones are ignored. With none, the loop
    	// is skipped and an empty array comes back.
    	NodeList nodeList1 = doc.getElementsByTagName("events");
    	if(nodeList1 != null && nodeList1.getLength() > 0 && nodeList1.item(0).getNodeType() == Node.ELEMENT_NODE) {
    		Element fstElmnt = (Element)nodeList1.item(0);
    		// The descendant search means event elements nested deeper inside the first events
    		// element are included too.
    		NodeList resultElement = fstElmnt.getElementsByTagName("event"); 
    		if(resultElement != null) {
    			for (int s = 0; s < resultElement.getLength(); s++) {
    				Node fstNode1 = resultElement.item(s);
    				if(fstNode1.getNodeType() == Node.ELEMENT_NODE) {
    					 Element fstElmnt1 = (Element)fstNode1;
    					 Forecast forecast =  new Forecast();
    					 forecast.setId(XmlUtils.getFirstElementStringValue(fstElmnt1, "id"));
    					 forecast.setName(XmlUtils.getFirstElementStringValue(fstElmnt1, "name"));
       				  	 forecast.setDescription(XmlUtils.getFirstElementStringValue(fstElmnt1, "description"));
       				  	 forecast.setStartTime(XmlUtils.getFirstElementStringValue(fstElmnt1, "start_time"));
       				  	 forecast.setHasAddress(XmlUtils.getFirstElementStringValue(fstElmnt1, "has_address"));
       				  	 forecast.setFullAddress(XmlUtils.getFirstElementStringValue(fstElmnt1, "full_address"));
       				  	 forecast.setType(XmlUtils.getFirstElementStringValue(fstElmnt1, "type"));
       				  	 forecast.setCategory(XmlUtils.getFirstElementStringValue(fstElmnt1, "category"));
       				  	 forecast.setPermalink(XmlUtils.getFirstElementStringValue(fstElmnt1, "permalink"));
       				  	 forecast.setMissingImageIcon(XmlUtils.getFirstElementStringValue(fstElmnt1, "missing_image_icon"));
       				  	 forecast.setBuyIt(XmlUtils.getFirstElementStringValue(fstElmnt1, "buy_it"));
       				  	 forecast.setItemType(XmlUtils.getFirstElementStringValue(fstElmnt1, "item_type"));
       				  	 forecast.setShowInAllLocalAreas(XmlUtils.getFirstElementStringValue(fstElmnt1, "show_in_all_local_areas"));
       				  	 forecast.setUrl(XmlUtils.getFirstElementStringValue(fstElmnt1, "url"));
       				  	 
       				  	 NodeList keywordsElement = fstElmnt1.getElementsByTagName("keywords");       				  	 
       				  	 String[] keywordsElementStrings = XmlUtils.getElementStringArray(keywordsElement,"keyword");	
       				  	 forecast.setKeywords(keywordsElementStrings);
       				  	 
       				  	 NodeList photosElement = fstElmnt1.getElementsByTagName("photos"); 
       				  	 String[] photosElementStrings = XmlUtils.getElementStringArray(photosElement,"photo");
       				  	 forecast.setPhotos(photosElementStrings);
       				  	 
       				  	 // Likes use the child tag count rather than a tag named after the list,
       				  	 // as the keyword and photo lists do.
       				  	 NodeList likesElement = fstElmnt1.getElementsByTagName("likes"); 
       				  	 String[] likesElementStrings = XmlUtils.getElementStringArray(likesElement,"count");
       				  	 forecast.setLikes(likesElementStrings);
       				  	 
       				  	 forecast.setNumberOfComments(XmlUtils.getFirstElementStringValue(fstElmnt1, "number_of_comments"));
       				  	 
       				  	 // Venue elements are searched among all descendants of this event, so a
       				  	 // venue nested anywhere inside it counts.
       				  	 NodeList venueList = fstElmnt1.getElementsByTagName("venue");
                         // Skipped when there is no venue, which leaves the venue fields as
                         // Forecast sets them by default.
                         if(venueList != null && venueList.getLength() > 0 && venueList.item(0).getNodeType() == Node.ELEMENT_NODE) {
                                // Each venue overwrites the same five fields, so with several
                                // venues the last one's values remain. For example, two venues
                                // leave the second one's name, address, city, state and zipcode.
                                for (int s1 = 0; s1 < venueList.getLength(); s1++) {
                                       Node fstNode2 = venueList.item(s1);
                                       if(fstNode2.getNodeType() == Node.ELEMENT_NODE) {
                                              Element fstElmnt2 = (Element)fstNode2;
                                              // The name, address, city, state and zipcode tags
                                              // are read relative to the venue element, not the
                                              // event.
                                              forecast.setVenueName(XmlUtils.getFirstElementStringValue(fstElmnt2, "name"));
                                              forecast.setVenueAddress(XmlUtils.getFirstElementStringValue(fstElmnt2, "address"));
                                              forecast.setVenueCity(XmlUtils.getFirstElementStringValue(fstElmnt2, "city"));
                                              forecast.setVenueState(XmlUtils.getFirstElementStringValue(fstElmnt2, "state"));
                                              forecast.setVenueZipcode(XmlUtils.getFirstElementStringValue(fstElmnt2, "zipcode"));                 
                                       }
                                }
                         }
                         forecastList.add(forecast);
    				}
    			}
    		}
    	}
    	// For example, two event elements give a two-element array in document order, and none
    	// gives an empty array.
    	Forecast[] forecastArray = new Forecast[forecastList.size()];
    	forecastArray = forecastList.toArray(forecastArray);
    	return forecastArray;
	}
}
