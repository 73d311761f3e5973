/*
 * Builds a DOM from a user update response and fills a UserEntity from each user element at any
 * depth, replacing the user field per element so the last one wins. Profile fields come from the
 * user element itself. Body, item_name and item_url come from the comment elements inside its
 * first comments element. Parser setup errors, malformed XML and read errors are rethrown as
 * ApiResponseParseException.
 */
package com.welvonia.api.parsers;

import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.model.UserEntity;
import com.welvonia.util.XmlUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class UserUpdateParser extends BaseApiParser<UserEntity> {

	private UserEntity user;

	@Override
	public ContentHandler getHandler() {
		// Returns no SAX handler; the stream is parsed into a DOM here instead.
		return null;
	}

	@Override
	public UserEntity getParsedEntity() {
		return user;
	}

	@Override
	public UserEntity getParsedEntity(InputStream is) throws ApiResponseParseException {
		DocumentBuilderFactory dbFactory = null;
		DocumentBuilder dBuilder = null;
		Document doc = null;
		try {
			dbFactory = DocumentBuilderFactory.newInstance();
			try {
				// Disables external entity resolution where the parser supports it. An unsupported
				// feature is ignored, and a failure on the first call skips the second.
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// the platform parser does not support these features
			}
			dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(is);
		} catch (ParserConfigurationException e) {
			throw new ApiResponseParseException("No XML parser for the response", e);
		} catch (SAXException e) {
			throw new ApiResponseParseException("Malformed response", e);
		} catch (IOException e) {
			throw new ApiResponseParseException("Response could not be read", e);
		}
		// Joins adjacent text nodes so values are not split.
		doc.getDocumentElement().normalize();

		NodeList nodeLst = doc.getElementsByTagName("user");
		for (int s = 0; s < nodeLst.getLength(); s++) {

			Node fstNode = nodeLst.item(s);

			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

				Element fstElmnt = (Element) fstNode;

				// A fresh entity per user element drops any comment values taken from an earlier
				// user.
				user = new UserEntity();
				user.setLogin(XmlUtils.getFirstElementStringValue(fstElmnt,
						"login"));

				user.setEmail(XmlUtils.getFirstElementStringValue(fstElmnt,
						"email"));

				user.setState(XmlUtils.getFirstElementStringValue(fstElmnt,
						"state"));

				user.setFirstName(XmlUtils.getFirstElementStringValue(fstElmnt,
						"first_name"));

				user.setLastName(XmlUtils.getFirstElementStringValue(fstElmnt,
						"last_name"));

				user.setZipCode(XmlUtils.getFirstElementStringValue(fstElmnt,
						"zip_code"));

				user.setGender(XmlUtils.getFirstElementStringValue(fstElmnt,
						"gender"));

				user.setBirthdate(XmlUtils.getFirstElementStringValue(fstElmnt,
						"birthdate"));

				NodeList commentsList = fstElmnt
						.getElementsByTagName("comments");
				// The comment elements are read from this user's first "comments" element.
				if (commentsList != null && commentsList.getLength() > 0
						&& commentsList.item(0).getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) commentsList.item(0);
					// Comment elements at any depth under that comments element are taken, in
					// document order.
					NodeList commentElement = eElement
							.getElementsByTagName("comment");
					// Each comment element overwrites body, item name and item URL, so only the
					// last comment's values remain; with two comments, the entity holds the second
					// one's body.
					for (int s1 = 0; s1 < commentElement.getLength(); s1++) {

						Node fstNode2 = commentElement.item(s1);

						if (fstNode2.getNodeType() == Node.ELEMENT_NODE) {

							Element fstElmnt2 = (Element) fstNode2;

							user.setBody(XmlUtils.getFirstElementStringValue(
									fstElmnt2, "body"));

							user.setItemName(XmlUtils
									.getFirstElementStringValue(fstElmnt2,
											"item_name"));

							user.setItemUrl(XmlUtils
									.getFirstElementStringValue(fstElmnt2,
											"item_url"));
						}
					}
				}
			}
		}

		return user;
	}

}
