/*
 * Turns a forecasts response into a Forecast built from the first "forecast" element found by the
 * inherited firstElement call. Only id, name and keywords are filled; every other Forecast field
 * stays null.
 */
package com.welvonia.api.parsers;

import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.model.Forecast;
import com.welvonia.util.XmlUtils;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.xml.sax.ContentHandler;

/**
 * Reads the user's forecast, the first of the list:
 * {@code <forecasts><forecast><id/><name/><keywords><keyword/>...</keywords></forecast></forecasts>}
 */
public class MyForecastParser extends BaseApiParser<Forecast> {

	private Forecast forecast;

	@Override
	public ContentHandler getHandler() {
		// No SAX handler; the stream is parsed into a DOM in getParsedEntity(InputStream).
		return null;
	}

	@Override
	public Forecast getParsedEntity() {
		return forecast;
	}

	@Override
	public Forecast getParsedEntity(InputStream input) throws ApiResponseParseException {
		// Only the first "forecast" element is read. Without one the result is null.
		Element fstElmnt = firstElement(input, "forecast");
		if (fstElmnt != null) {
			forecast = new Forecast();
			forecast.setId(XmlUtils.getFirstElementStringValue(fstElmnt, "id"));
			forecast.setName(XmlUtils.getFirstElementStringValue(fstElmnt, "name"));
			// getElementsByTagName searches all descendants, so every "keywords" element under
			// this forecast, however deep, goes to getElementStringArray along with the child tag
			// to collect.
			forecast.setKeywords(XmlUtils.getElementStringArray(fstElmnt.getElementsByTagName("keywords"), "keyword"));
		}

		return forecast;
	}

}
