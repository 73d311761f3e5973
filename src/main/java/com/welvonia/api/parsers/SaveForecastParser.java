package com.welvonia.api.parsers;

import com.welvonia.model.Forecast;
import com.welvonia.util.XmlUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Reads the forecast just saved, the first of the list:
 * {@code <forecasts><forecast><id/><name/><keywords><keyword/>...</keywords></forecast></forecasts>}
 */
public class SaveForecastParser extends BaseApiParser<Forecast> {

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
	public Forecast getParsedEntity(InputStream input) {
		Document doc = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// keep external entities out of the parsed document
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		try {
			doc = factory
					.newDocumentBuilder()
					.parse(input);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Normalizing merges adjacent text nodes, so each element's text reads as one value.
		doc.getDocumentElement().normalize();

		// Only the first "forecast" element is read. Without one the result is null.
		NodeList nodeLst = doc.getElementsByTagName("forecast");
		if (nodeLst.getLength() > 0 && nodeLst.item(0).getNodeType() == Node.ELEMENT_NODE) {
			Element fstElmnt = (Element) nodeLst.item(0);
			forecast = new Forecast();
			forecast.setId(XmlUtils.getFirstElementStringValue(fstElmnt, "id"));
			forecast.setName(XmlUtils.getFirstElementStringValue(fstElmnt, "name"));
			forecast.setKeywords(XmlUtils.getElementStringArray(fstElmnt.getElementsByTagName("keywords"), "keyword"));
		}

		return forecast;
	}

}
