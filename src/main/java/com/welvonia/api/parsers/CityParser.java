/*
 * Turns a city lookup response into a City: the inherited firstElement call parses the stream and
 * hands back the first "city" element, whose "name" and "zip_code" children are copied in. The
 * result is also kept in a field, so the no-argument getParsedEntity() returns the last parse, and
 * null before any parse.
 */
package com.welvonia.api.parsers;

import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.model.City;
import com.welvonia.util.XmlUtils;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.xml.sax.ContentHandler;

/**
 * Reads the city found for a place:
 * {@code <city><name>...</name><zip_code>...</zip_code></city>}
 */
public class CityParser extends BaseApiParser<City> {

	private City city;

	@Override
	public ContentHandler getHandler() {
		// No SAX handler; the stream is parsed into a DOM in getParsedEntity(InputStream).
		return null;
	}

	@Override
	public City getParsedEntity() {
		return city;
	}

	@Override
	public City getParsedEntity(InputStream input) throws ApiResponseParseException {
		// Never null: without a "city" element the name and zip code stay empty.
		city = new City();
		city.setName("");
		city.setZipCode("");
		Element fstElmnt = firstElement(input, "city");
		if (fstElmnt != null) {
			city.setName(XmlUtils.getFirstElementStringValue(fstElmnt, "name"));
			city.setZipCode(XmlUtils.getFirstElementStringValue(fstElmnt, "zip_code"));
		}

		return city;
	}

}
