/*
 * Reads an XML response of posts into a Post array through a DOM parse.
 * getParsedEntity(InputStream) maps every "post" element in the document to a Post holding string
 * fields, the first photo, and a list of ItemComment built from the first "comments" element under
 * it. The comment count for each post is written to the Android debug log. Errors from
 * configuring, parsing or reading become ApiResponseParseException.
 */
package com.welvonia.api.parsers;

import android.util.Log;

import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.model.ItemComment;
import com.welvonia.model.Post;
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
import org.xml.sax.helpers.DefaultHandler;

public class PostParser extends BaseApiParser<Post[]> {
    private Post[] posts;

	@Override
	public ContentHandler getHandler() {
		// A new DefaultHandler is returned, whose callbacks do nothing; the posts come from the
		// DOM path in getParsedEntity(InputStream).
		return new DefaultHandler();
	}

	@Override
	public Post[] getParsedEntity() {
		return posts;
	}

    @Override
    public Post[] getParsedEntity (InputStream input) throws ApiResponseParseException {
		Document doc = null;
	    try {
		// A fresh factory per call keeps these settings local to one parse.
		DocumentBuilderFactory dbf =
			DocumentBuilderFactory.newInstance();
		    try {
			// Keep external entities and DTDs out of untrusted responses
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    } catch (ParserConfigurationException e) {
			// Parser does not support these features
		    }
		    // Because the builder is created after the features are set, it uses them wherever
		    // they were accepted.
		    DocumentBuilder db = dbf.newDocumentBuilder();
		    // The whole response is read into memory, and each catch below throws, so doc is set
		    // afterwards.
		    doc = db.parse(input);
	    }  catch (ParserConfigurationException e) {
		throw new ApiResponseParseException("No XML parser for the response", e);
	    } catch (SAXException e) {
		throw new ApiResponseParseException("Malformed response", e);
	    } catch (IOException e) {
		throw new ApiResponseParseException("Response could not be read", e);
	    }
	    // normalize merges adjacent text nodes so that each value is read whole.
	    doc.getDocumentElement().normalize();

	    ArrayList<Post> postList = new ArrayList<Post>();

	    // Every "post" element at any depth, the root included, is collected, with no cap on the
	    // count.
	    NodeList nodeLst = doc.getElementsByTagName("post");

	    for (int s = 0; s < nodeLst.getLength(); s++) {
		    Node fstNode = nodeLst.item(s);
		    if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
			    Element fstElmnt = (Element) fstNode;

				Post post = new Post();

				post.setPermaLink(XmlUtils.getFirstElementStringValue(fstElmnt, "permalink"));
				post.setName(XmlUtils.getFirstElementStringValue(fstElmnt, "name"));
				post.setUrl(XmlUtils.getFirstElementStringValue(fstElmnt, "url"));
				post.setDescription(XmlUtils.getFirstElementStringValue(fstElmnt, "description"));
				post.setBody(XmlUtils.getFirstElementStringValue(fstElmnt, "body"));
				post.setSecondaryHeadline(XmlUtils.getFirstElementStringValue(fstElmnt, "secondary_headline"));
				// The published_at text is stored through setPublishedDate.
				post.setPublishedDate(XmlUtils.getFirstElementStringValue(fstElmnt, "published_at"));
				post.setType(XmlUtils.getFirstElementStringValue(fstElmnt, "type"));
				post.setItemType(XmlUtils.getFirstElementStringValue(fstElmnt, "item_type"));

				NodeList photosList = fstElmnt.getElementsByTagName("photos");
				String[] photoURLs = XmlUtils.getElementStringArray(photosList, "photo");
				// Only the first photo string is kept; with a null or empty array, the photo URL
				// is left unset.
				if (photoURLs != null && photoURLs.length > 0) post.setPhotoURL(photoURLs[0]);

				NodeList commentsList = fstElmnt.getElementsByTagName("comments");
				// Only the first "comments" element under this post is read. Without one,
				// setComments is not called.
				if (commentsList != null && commentsList.getLength() > 0 && commentsList.item(0).getNodeType() == Node.ELEMENT_NODE) {
					Element fstElmnt3 = (Element) commentsList.item(0);
					NodeList commentElement = fstElmnt3.getElementsByTagName("comment");
					if (commentElement != null) {
						// A new list is made for each post, so comments are never shared between
						// posts.
						List<ItemComment> comments = new ArrayList<ItemComment>();
						for (int s1 = 0; s1 < commentElement.getLength(); s1++) {
							Node fstNode2 = commentElement.item(s1);
							if (fstNode2.getNodeType() == Node.ELEMENT_NODE) {
								ItemComment comment = new ItemComment();
								Element fstElmnt2 = (Element) fstNode2;
								comment.setCommentId(XmlUtils.getFirstElementStringValue(fstElmnt2, "comment_id"));
								comment.setUserId(XmlUtils.getFirstElementStringValue(fstElmnt2, "user_id"));
								comment.setLogin(XmlUtils.getFirstElementStringValue(fstElmnt2, "login"));
								comment.setFacebookId(XmlUtils.getFirstElementStringValue(fstElmnt2, "facebook_id"));
								comment.setEmail(XmlUtils.getFirstElementStringValue(fstElmnt2, "email"));
								comment.setBodyComment(XmlUtils.getFirstElementStringValue(fstElmnt2, "body"));
								comments.add(comment);
							}
						}
						// The list is set even when it is empty, that is, when "comments" has no
						// "comment" children.
						post.setComments(comments);
						// The output goes to the debug log under the tag "PostParser"; three
						// comment elements log "Number of comments: 3".
						Log.d("PostParser", "Number of comments: " + comments.size());
					}
				}

				postList.add(post);
		    }
	    }
		// This array is sized exactly to the list, so toArray fills and returns it, with zero
		// length when no posts matched.
		Post[] postArray = new Post[postList.size()];
    	return postList.toArray(postArray);
	    }
}
