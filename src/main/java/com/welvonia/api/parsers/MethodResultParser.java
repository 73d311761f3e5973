package com.welvonia.api.parsers;

import com.welvonia.model.MethodResult;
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
 * Reads the answer to a call that stores something:
 * {@code <result><success>true</success><message>...</message></result>}
 */
public class MethodResultParser extends BaseApiParser<MethodResult> {

	private MethodResult result;

	@Override
	public ContentHandler getHandler() {
		// No SAX handler; the stream is parsed into a DOM in getParsedEntity(InputStream).
		return null;
	}

	@Override
	public MethodResult getParsedEntity() {
		return result;
	}

	@Override
	public MethodResult getParsedEntity(InputStream input) {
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

		// Never null: without a "result" element the call counts as failed.
		result = new MethodResult();
		NodeList nodeLst = doc.getElementsByTagName("result");
		if (nodeLst.getLength() > 0 && nodeLst.item(0).getNodeType() == Node.ELEMENT_NODE) {
			Element fstElmnt = (Element) nodeLst.item(0);
			result.setSuccess(Boolean.parseBoolean(XmlUtils.getFirstElementStringValue(fstElmnt, "success")));
			result.setMessage(XmlUtils.getFirstElementStringValue(fstElmnt, "message"));
		}

		return result;
	}

}
