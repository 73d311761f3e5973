/*
 * Parses an XML search response into News objects, each of which can carry its comments. After the
 * DOM parse, the first "results" element is taken, and every "result" below it becomes a News
 * filled with string fields plus photo and like arrays through XmlUtils. For each result,
 * "comment" elements under its first "comments" element are mapped to ItemComment objects and
 * attached as a list. Configuration, parse and read failures are rethrown as
 * ApiResponseParseException.
 */
package com.welvonia.api.parsers;

import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.model.ItemComment;
import com.welvonia.model.News;
import com.welvonia.util.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class NewsSearchParser extends BaseApiParser<News[]> {
    private News[] news;

    @Override
    public ContentHandler getHandler() {
	return null;
    }

    @Override
    public News[] getParsedEntity() {
	return news;
    }

    @Override
    public News[] getParsedEntity(final InputStream input) throws ApiResponseParseException {
	Document doc = null;
	try {
	    // The factory is per call, so feature settings do not leak between parses.
	    final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    try {
		// Keep external entities and DTDs out of untrusted responses
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    } catch (final ParserConfigurationException e) {
		// Parser does not support these features
	    }
	    // The builder inherits whichever features the factory accepted above.
	    final DocumentBuilder db = dbf.newDocumentBuilder();
	    // Every catch below throws, so doc is non-null after this block.
	    doc = db.parse(input);
	} catch (final ParserConfigurationException e) {
	    throw new ApiResponseParseException("No XML parser for the response", e);
	} catch (final SAXException e) {
	    throw new ApiResponseParseException("Malformed response", e);
	} catch (final IOException e) {
	    throw new ApiResponseParseException("Response could not be read", e);
	}
	// normalize merges adjacent text nodes before any values are read.
	doc.getDocumentElement().normalize();

	final ArrayList<News> newsList = new ArrayList<News>();

	// Only the first "results" element is used; without one, the method returns a zero-length
	// array.
	final NodeList nodeList1 = doc.getElementsByTagName("results");

	if (nodeList1 != null && nodeList1.getLength() > 0 && nodeList1.item(0).getNodeType() == Node.ELEMENT_NODE) {
	    final Element fstElmnt = (Element) nodeList1.item(0);
	    // This includes "result" elements at any depth under "results", in document order.
	    final NodeList resultElement = fstElmnt.getElementsByTagName("result");
	    if (resultElement != null)
		for (int s = 0; s < resultElement.getLength(); s++) {
		    final Node fstNode1 = resultElement.item(s);
		    if (fstNode1.getNodeType() == Node.ELEMENT_NODE) {

			final Element fstElmnt1 = (Element) fstNode1;
			// This final local hides the news field inside the loop.
			final News news = new News();
			news.setPermalink(XmlUtils.getFirstElementStringValue(fstElmnt1, "permalink"));
			news.setName(XmlUtils.getFirstElementStringValue(fstElmnt1, "name"));
			news.setUrl(XmlUtils.getFirstElementStringValue(fstElmnt1, "url"));
			news.setSecondaryHeadline(XmlUtils.getFirstElementStringValue(fstElmnt1, "secondary_headline"));
			news.setType(XmlUtils.getFirstElementStringValue(fstElmnt1, "type"));
			news.setBody(XmlUtils.getFirstElementStringValue(fstElmnt1, "body"));
			news.setChannel(XmlUtils.getFirstElementStringValue(fstElmnt1, "channel"));
			news.setAuthor(XmlUtils.getFirstElementStringValue(fstElmnt1, "author"));
			news.setCategory(XmlUtils.getFirstElementStringValue(fstElmnt1, "category"));
			// The comment count is kept as the string from the response and is not checked against
			// the comment list built below.
			news.setNumberOfComments(XmlUtils.getFirstElementStringValue(fstElmnt1, "number_of_comments"));
			news.setPublishedAt(XmlUtils.getFirstElementStringValue(fstElmnt1, "published_at"));
			news.setItemType(XmlUtils.getFirstElementStringValue(fstElmnt1, "item_type"));

			// Parse photos
			final NodeList photosList = fstElmnt1.getElementsByTagName("photos");
			// Every "photos" descendant of this result is passed with the child tag "photo".
			news.setPhotos(XmlUtils.getElementStringArray(photosList, "photo"));

			// Parse likes
			final NodeList likesList = fstElmnt1.getElementsByTagName("likes");
			news.setLikes(XmlUtils.getElementStringArray(likesList, "count"));

			//  Parse comments
			final NodeList commentsList = fstElmnt1.getElementsByTagName("comments");
			// Only the first "comments" under this result is used. A result with none never has
			// setComment called.
			if (commentsList != null && commentsList.getLength() > 0
			    && commentsList.item(0).getNodeType() == Node.ELEMENT_NODE) {
				final Element fstElmnt3 = (Element) commentsList.item(0);
				// This collects every "comment" below that element, nested ones included.
				final NodeList commentElement = fstElmnt3.getElementsByTagName("comment");
				final List<ItemComment> newsComments = new ArrayList<ItemComment>();
				for (int s1 = 0; s1 < commentElement.getLength(); s1++) {
					final Node fstNode2 = commentElement.item(s1);
					if (fstNode2.getNodeType() == Node.ELEMENT_NODE) {
						final ItemComment comment = new ItemComment();
						final Element fstElmnt2 = (Element) fstNode2;
						comment.setCommentId(XmlUtils.getFirstElementStringValue(fstElmnt2, "comment_id"));
						comment.setUserId(XmlUtils.getFirstElementStringValue(fstElmnt2, "user_id"));
						comment.setLogin(XmlUtils.getFirstElementStringValue(fstElmnt2, "login"));
						comment.setFacebookId(XmlUtils.getFirstElementStringValue(fstElmnt2, "facebook_id"));
						comment.setEmail(XmlUtils.getFirstElementStringValue(fstElmnt2, "email"));
						// The comment's own "body" child goes to setBodyComment.
						comment.setBodyComment(XmlUtils.getFirstElementStringValue(fstElmnt2, "body"));
						newsComments.add(comment);
					}
				}
				// If the "comments" element has no "comment" children, an empty list is set.
				news.setComment(newsComments);
			}
			newsList.add(news);
		    }
		}
	}
	// The array is sized exactly, so toArray returns it filled.
	final News[] newsArray = new News[newsList.size()];
	return newsList.toArray(newsArray);
    }
}
