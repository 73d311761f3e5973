package com.welvonia.api.parsers;

import com.welvonia.model.Like;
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
 * Reads the answer to a like: {@code <like><status>success</status></like>}
 */
public class LikeParser extends BaseApiParser<Like> {

	private Like like;

	@Override
	public ContentHandler getHandler() {
		// No SAX handler; the stream is parsed into a DOM in getParsedEntity(InputStream).
		return null;
	}

	@Override
	public Like getParsedEntity() {
		return like;
	}

	@Override
	public Like getParsedEntity(InputStream input) {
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

		// Only the first "like" element is read. Without one the result is null.
		NodeList nodeLst = doc.getElementsByTagName("like");
		if (nodeLst.getLength() > 0 && nodeLst.item(0).getNodeType() == Node.ELEMENT_NODE) {
			Element fstElmnt = (Element) nodeLst.item(0);
			like = new Like();
			like.setStatus(XmlUtils.getFirstElementStringValue(fstElmnt, "status"));
		}

		return like;
	}

}
