package com.welvonia.api.parsers;

import com.welvonia.model.City;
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
 * Reads the market nearest to a zip code, in the same shape as the city lookup:
 * {@code <city><name>...</name><zip_code>...</zip_code></city>}
 */
public class NearestMarketParser extends BaseApiParser<City> {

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
	public City getParsedEntity(InputStream input) {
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

		// Never null: without a "city" element the name and zip code stay empty.
		city = new City();
		city.setName("");
		city.setZipCode("");
		NodeList nodeLst = doc.getElementsByTagName("city");
		if (nodeLst.getLength() > 0 && nodeLst.item(0).getNodeType() == Node.ELEMENT_NODE) {
			Element fstElmnt = (Element) nodeLst.item(0);
			city.setName(XmlUtils.getFirstElementStringValue(fstElmnt, "name"));
			city.setZipCode(XmlUtils.getFirstElementStringValue(fstElmnt, "zip_code"));
		}

		return city;
	}

}
