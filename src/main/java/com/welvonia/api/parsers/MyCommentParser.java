/*
 * Converts an XML response holding a "comments" element into a Comment array through a DOM parse.
 * After parsing, the first "comments" element is taken, and every "comment" descendant becomes a
 * Comment with ten string fields read through XmlUtils. Parse and read errors become
 * ApiResponseParseException, and a response with no "comments" element gives an empty array.
 */
package com.welvonia.api.parsers;

import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.model.Comment;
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

public class MyCommentParser extends BaseApiParser<Comment[]> {
    private Comment[] comment;

    @Override
    public ContentHandler getHandler() {
	return null;
    }

    @Override
    public Comment[] getParsedEntity() {
	return comment;
    }

    @Override
    public Comment[] getParsedEntity(final InputStream input) throws ApiResponseParseException {
	// doc stays null only until parsing succeeds, because each catch below throws.
	Document doc = null;
	try {
	    final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    try {
		// Keep external entities and DTDs out of untrusted responses
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    } catch (final ParserConfigurationException e) {
		// Parser does not support these features
	    }
	    // Creating the builder after setting features makes the parse use them.
	    final DocumentBuilder db = dbf.newDocumentBuilder();
	    doc = db.parse(input);
	} catch (final ParserConfigurationException e) {
	    throw new ApiResponseParseException("No XML parser for the response", e);
	} catch (final SAXException e) {
	    throw new ApiResponseParseException("Malformed response", e);
	} catch (final IOException e) {
	    throw new ApiResponseParseException("Response could not be read", e);
	}
	// normalize joins split text nodes so that each field value is read whole.
	doc.getDocumentElement().normalize();

	final ArrayList<Comment> commentList = new ArrayList<Comment>();

	// Root node is "comments"
	final NodeList nodeList1 = doc.getElementsByTagName("comments");
	// Only the first "comments" element is consulted; any later ones are ignored.
	if (nodeList1 != null && nodeList1.getLength() > 0 && nodeList1.item(0).getNodeType() == Node.ELEMENT_NODE) {
	    final Element fstElmnt = (Element) nodeList1.item(0);
	    // Every "comment" descendant is returned in document order, and unlike the browse parser
	    // there is no cap on the count.
	    final NodeList resultElement = fstElmnt.getElementsByTagName("comment");
	    if (resultElement != null)
		for (int s = 0; s < resultElement.getLength(); s++) {
		    final Node fstNode1 = resultElement.item(s);
		    if (fstNode1.getNodeType() == Node.ELEMENT_NODE) {

			final Element fstElmnt1 = (Element) fstNode1;
			// This local hides the comment field for the rest of the loop body.
			Comment comment = new Comment();
			comment.setId(XmlUtils.getFirstElementStringValue(fstElmnt1, "id"));
			comment.setBody(XmlUtils.getFirstElementStringValue(fstElmnt1, "body"));
			comment.setCommentTime(XmlUtils.getFirstElementStringValue(fstElmnt1, "comment_time"));
			comment.setUser(XmlUtils.getFirstElementStringValue(fstElmnt1, "user"));
			// The facebook_user_id text is stored exactly as read, as a string.
			comment.setFacebook_user_id(XmlUtils.getFirstElementStringValue(fstElmnt1, "facebook_user_id"));
			comment.setItem(XmlUtils.getFirstElementStringValue(fstElmnt1, "item"));
			comment.setPermalink(XmlUtils.getFirstElementStringValue(fstElmnt1, "permalink"));
			comment.setItemUrl(XmlUtils.getFirstElementStringValue(fstElmnt1, "item_url"));
			comment.setItemType(XmlUtils.getFirstElementStringValue(fstElmnt1, "item_type"));
			comment.setIsEvent(XmlUtils.getFirstElementStringValue(fstElmnt1, "is_event"));
			// Only element nodes reach this point, so the list holds one Comment per matched
			// element.
			commentList.add(comment);
		    }
		}
	}
	// The exactly sized array is filled and returned by toArray.
	final Comment[] commentArray = new Comment[commentList.size()];
	return commentList.toArray(commentArray);
    }
}
