/*
 * Maps an XML response describing events into an Event array using a DOM parse.
 * getParsedEntity(InputStream) parses the stream, then takes every "event" element anywhere in the
 * document, with no wrapper element required and no cap on the count. Each event gets its scalar
 * fields, including published_at, plus keyword, photo and like arrays and venue fields, all read
 * through XmlUtils. Failures to configure, parse or read become ApiResponseParseException.
 */
package com.welvonia.api.parsers;

import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.model.Event;
import com.welvonia.util.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class EventShowParser extends BaseApiParser<Event[]> {
    private Event[] event;

    @Override
    public ContentHandler getHandler() {
	return null;
    }

    @Override
    public Event[] getParsedEntity() {
	return event;
    }

    @Override
    public Event[] getParsedEntity(final InputStream input) throws ApiResponseParseException {
	Document doc = null;
	try {
	    // A fresh factory per call keeps configuration local to this parse.
	    final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    try {
		// Keep external entities and DTDs out of untrusted responses
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    } catch (final ParserConfigurationException e) {
		// Parser does not support these features
	    }
	    // The builder is made after the features are set, so it picks them up wherever the factory
	    // accepted them.
	    final DocumentBuilder db = dbf.newDocumentBuilder();
	    // Each catch below throws, so doc is only used after a successful parse.
	    doc = db.parse(input);
	} catch (final ParserConfigurationException e) {
	    throw new ApiResponseParseException("No XML parser for the response", e);
	} catch (final SAXException e) {
	    throw new ApiResponseParseException("Malformed response", e);
	} catch (final IOException e) {
	    throw new ApiResponseParseException("Response could not be read", e);
	}
	// Merging adjacent text nodes lets each field's text come back as a single value.
	doc.getDocumentElement().normalize();

	final ArrayList<Event> eventList = new ArrayList<Event>();

	// Gets events
	NodeList nodeList1 = doc.getElementsByTagName("event");

	// No upper bound applies here; every matched element is mapped.
	for (int s = 0; s < nodeList1.getLength(); s++) {
	    final Node fstNode1 = nodeList1.item(s);
	    if (fstNode1.getNodeType() == Node.ELEMENT_NODE) {

		final Element fstElmnt1 = (Element) fstNode1;
		// This local hides the field of the same name for the rest of the loop body.
		Event event = new Event();
		event.setId(XmlUtils.getFirstElementStringValue(fstElmnt1, "id"));
		event.setName(XmlUtils.getFirstElementStringValue(fstElmnt1, "name"));
		// published_at is read on this path; description and show_in_all_local_areas are not.
		event.setPublishedAt(XmlUtils.getFirstElementStringValue(fstElmnt1, "published_at"));
		event.setStartTime(XmlUtils.getFirstElementStringValue(fstElmnt1, "start_time"));
		event.setItemType(XmlUtils.getFirstElementStringValue(fstElmnt1, "item_type"));
		event.setType(XmlUtils.getFirstElementStringValue(fstElmnt1, "type"));
		event.setCategory(XmlUtils.getFirstElementStringValue(fstElmnt1, "category"));
		event.setChannel(XmlUtils.getFirstElementStringValue(fstElmnt1, "channel"));
		event.setPermalink(XmlUtils.getFirstElementStringValue(fstElmnt1, "permalink"));
		event.setMissingImageIcon(XmlUtils.getFirstElementStringValue(fstElmnt1, "missing_image_icon"));
		event.setUrl(XmlUtils.getFirstElementStringValue(fstElmnt1, "url"));
		event.setHasAddress(XmlUtils.getFirstElementStringValue(fstElmnt1, "has_address"));
		event.setFullAddress(XmlUtils.getFirstElementStringValue(fstElmnt1, "full_address"));
		event.setBuyIt(XmlUtils.getFirstElementStringValue(fstElmnt1, "buy_it"));

		final NodeList keywordsElement = fstElmnt1.getElementsByTagName("keywords");
		// All "keywords" descendants of this event are passed along with the child tag "keyword".
		event.setKeywords(XmlUtils.getElementStringArray(keywordsElement, "keyword"));

		final NodeList photosElement = fstElmnt1.getElementsByTagName("photos");
		event.setPhotos(XmlUtils.getElementStringArray(photosElement, "photo"));

		// Parse likes
		final NodeList likesElement = fstElmnt1.getElementsByTagName("likes");
		event.setLikes(XmlUtils.getElementStringArray(likesElement, "count"));

		// Parse number of comments
		event.setNumberOfComments(XmlUtils.getFirstElementStringValue(fstElmnt1, "number_of_comments"));

		// Parse the venue of the event
		final NodeList venueList = fstElmnt1.getElementsByTagName("venue");
		// Each "venue" under the event calls the same venue setters in turn, so the last venue
		// visited supplies the final values passed.
		if (venueList != null && venueList.getLength() > 0
		    && venueList.item(0).getNodeType() == Node.ELEMENT_NODE)
			for (int s1 = 0; s1 < venueList.getLength(); s1++) {
				final Node fstNode2 = venueList.item(s1);
				if (fstNode2.getNodeType() == Node.ELEMENT_NODE) {

					final Element fstElmnt2 = (Element) fstNode2;
					event.setVenueName(XmlUtils.getFirstElementStringValue(fstElmnt2, "name"));
					event.setVenueAddress(XmlUtils.getFirstElementStringValue(fstElmnt2, "address"));
					event.setVenueCity(XmlUtils.getFirstElementStringValue(fstElmnt2, "city"));
					event.setVenueState(XmlUtils.getFirstElementStringValue(fstElmnt2, "state"));
					event.setVenueZipcode(XmlUtils.getFirstElementStringValue(fstElmnt2, "zipcode"));
				}
			}
		eventList.add(event);
	    }
	}
	// Sized to the list, so toArray fills and returns this array; it has zero length when no
	// events matched.
	final Event[] eventArray = new Event[eventList.size()];
	return eventList.toArray(eventArray);
    }
}
