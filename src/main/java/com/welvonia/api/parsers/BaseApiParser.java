/*
 * Abstract base for response parsers of type T. A subclass either supplies a SAX handler, or
 * returns null and reads a DOM, and hands back its result through getParsedEntity(). firstElement
 * is the shared DOM helper. It parses the whole stream, turns parser failures into
 * ApiResponseParseException, and finds the first element with a given tag anywhere in the
 * document.
 */
package com.welvonia.api.parsers;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.exceptions.ApiResponseParseException;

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
 * Base of the response parsers. Each parser reads the stream itself in
 * getParsedEntity(InputStream).
 */
public abstract class BaseApiParser<T> implements ApiResponseParser<T> {

	/**
	 * @return a SAX handler for the response, or null when the parser reads a DOM instead
	 */
	public abstract ContentHandler getHandler();

	/**
	 * @return the entity the parser holds
	 */
	public abstract T getParsedEntity();

	/**
	 * Builds a DOM of the whole response, as the parsers beside this one do, and returns the first
	 * element with the given name at any depth, or null when there is none.
	 */
	protected Element firstElement(InputStream input, String elementName) throws ApiResponseParseException {
		Document doc = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// keep external entities out of the parsed document
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		// Each kind of parse failure maps to its own message, with the cause attached.
		try {
			doc = factory
					.newDocumentBuilder()
					.parse(input);
		} catch (ParserConfigurationException e) {
			throw new ApiResponseParseException("No XML parser for the response", e);
		} catch (SAXException e) {
			throw new ApiResponseParseException("Malformed response", e);
		} catch (IOException e) {
			throw new ApiResponseParseException("Response could not be read", e);
		}
		// Normalizing merges adjacent text nodes, so each element's text reads as one value.
		doc.getDocumentElement().normalize();

		// getElementsByTagName walks the whole tree in document order, so item(0) is the first
		// match at any depth; when elements of that name nest, it is the outer one.
		NodeList nodeLst = doc.getElementsByTagName(elementName);
		if (nodeLst.getLength() > 0 && nodeLst.item(0).getNodeType() == Node.ELEMENT_NODE) {
			return (Element) nodeLst.item(0);
		}
		return null;
	}

}
