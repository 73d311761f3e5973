package com.welvonia.api.parsers;

import com.welvonia.model.UserEntity;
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
 * Reads the user's newest photo, the first of the list (the list runs newest first):
 * {@code <user_photos><user_photo><uid/><item_url/></user_photo>...</user_photos>}
 */
public class UserPhotoSearchParser extends BaseApiParser<UserEntity> {

	private UserEntity user;

	@Override
	public ContentHandler getHandler() {
		// No SAX handler; the stream is parsed into a DOM in getParsedEntity(InputStream).
		return null;
	}

	@Override
	public UserEntity getParsedEntity() {
		return user;
	}

	@Override
	public UserEntity getParsedEntity(InputStream input) {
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

		// The list comes newest first, so the first "user_photo" is returned. Without one the result
		// is null.
		NodeList nodeLst = doc.getElementsByTagName("user_photo");
		for (int s = 0; s < nodeLst.getLength() && user == null; s++) {
			Node fstNode = nodeLst.item(s);
			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
				Element fstElmnt = (Element) fstNode;
				user = new UserEntity();
				user.setUid(XmlUtils.getFirstElementStringValue(fstElmnt, "uid"));
				user.setItemUrl(XmlUtils.getFirstElementStringValue(fstElmnt, "item_url"));
			}
		}

		return user;
	}

}
