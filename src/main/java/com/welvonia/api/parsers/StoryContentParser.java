/*
 * Turns an XML response into an array of StoryContent, one entry per headline element found under
 * the first headlines element. getParsedEntity(InputStream) builds a DOM tree with DocumentBuilder
 * and normalizes it. It then copies each headline's named child values into a new StoryContent
 * through XmlUtils and collects them in document order. Parser setup errors, malformed XML and
 * read failures all surface as ApiResponseParseException, so a returned array comes from a fully
 * parsed document.
 */
package com.welvonia.api.parsers;

import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.model.StoryContent;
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

public class StoryContentParser extends BaseApiParser<StoryContent[]> {

	private StoryContent[] storyContent;
	@Override
	public ContentHandler getHandler() {
		// No SAX handler is offered; the stream overload parses with a DOM builder of its own.
		return null;
	}

	@Override
	public StoryContent[] getParsedEntity() {
		return storyContent;
	}

	@Override
	public StoryContent[] getParsedEntity(InputStream is) throws ApiResponseParseException {
		DocumentBuilderFactory dbFactory = null;
	    DocumentBuilder dBuilder = null;
	    Document doc = null;
	    try {
	        dbFactory   = DocumentBuilderFactory.newInstance();
	        try {
	        	// Turns off resolution of external general and parameter entities. A factory that
	        	// rejects a feature throws ParserConfigurationException, which is swallowed here
	        	// so parsing still goes ahead with its defaults; if the first call throws, the
	        	// second is never tried.
	        	dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (ParserConfigurationException e) {
	        	// the platform parser does not support these features
	        }
			dBuilder    = dbFactory.newDocumentBuilder();
		    doc         = dBuilder.parse(is);
		} catch (ParserConfigurationException e) {
			throw new ApiResponseParseException("No XML parser for the response", e);
		} catch (SAXException e) {
			throw new ApiResponseParseException("Malformed response", e);
		} catch (IOException e) {
			throw new ApiResponseParseException("Response could not be read", e);
		}
	    // Merges adjacent text nodes so that a value split across several text nodes reads as one
	    // string.
	    doc.getDocumentElement().normalize();
	    
	    ArrayList<StoryContent> storyContentList = new ArrayList<StoryContent>();
	    
	    // Only the first headlines element in document order is read; without one, the list stays
	    // empty and a zero-length array is returned.
	    NodeList nodeList1 = doc.getElementsByTagName("headlines");
	    if(nodeList1 !=null && nodeList1.getLength()>0 && nodeList1.item(0).getNodeType() == Node.ELEMENT_NODE) {
	    	Element fstElmnt  = (Element) nodeList1.item(0);
	    	// getElementsByTagName matches headline descendants at any depth, not just direct
	    	// children.
	    	NodeList resultElement = fstElmnt.getElementsByTagName("headline");
	    	if(resultElement!=null) {
	    		for (int s = 0; s < resultElement.getLength(); s++) {
					Node fstNode1 = resultElement.item(s);

					if (fstNode1.getNodeType() == Node.ELEMENT_NODE) {
						Element fstElmnt1 = (Element) fstNode1;
						StoryContent storyContent = new StoryContent();
						// Extracting the story content

						storyContent
								.setId(XmlUtils.getFirstElementStringValue(
										fstElmnt1, "id"));

						storyContent
								.setName(XmlUtils.getFirstElementStringValue(
										fstElmnt1, "name"));

						storyContent
								.setSecondaryHeadline(XmlUtils.getFirstElementStringValue(
										fstElmnt1, "secondary_headline"));
						storyContent.setBody(XmlUtils.getFirstElementStringValue(
								fstElmnt1, "body"));
						storyContent.setPublishedAt(XmlUtils.getFirstElementStringValue(
								fstElmnt1, "published_at"));

						storyContent.setType(XmlUtils.getFirstElementStringValue(
								fstElmnt1, "type"));

						storyContent.setPermalink(XmlUtils.getFirstElementStringValue(
								fstElmnt1, "permalink"));

						storyContent.setChannel(XmlUtils.getFirstElementStringValue(
								fstElmnt1, "channel"));

						storyContent.setIsFeatured(XmlUtils.getFirstElementStringValue(
								fstElmnt1, "is_featured"));
						storyContent.setCategory(XmlUtils.getFirstElementStringValue(
								fstElmnt1, "category"));
						storyContent.setItemType(XmlUtils.getFirstElementStringValue(
								fstElmnt1, "item_type"));
						// Story URL
						storyContent.setUrl(XmlUtils.getFirstElementStringValue(
								fstElmnt1, "url"));
						storyContent.setCategory(XmlUtils.getFirstElementStringValue(
								fstElmnt1, "category"));
						storyContent.setCategory(XmlUtils.getFirstElementStringValue(
								fstElmnt1, "category"));

						// get the keywords
						NodeList keywordsElement = fstElmnt1
								.getElementsByTagName("keywords");
						// Passes every keywords descendant of this headline along with the child
						// tag name to look for; photos and likes below follow the same pattern.
						storyContent.setKeywords(XmlUtils
								.getElementStringArray(keywordsElement,
										"keyword"));

						// get the photos
						NodeList photosElement = fstElmnt1.getElementsByTagName("photos");
						storyContent.setPhotos(XmlUtils
								.getElementStringArray(photosElement,
										"photo"));
						// get the likes
						NodeList likesElement = fstElmnt1.getElementsByTagName("likes");
						storyContent.setLikes(XmlUtils
								.getElementStringArray(likesElement,
										"count"));

						storyContent.setNumberOfComments(XmlUtils
								.getFirstElementStringValue(fstElmnt1,
										"number_of_comments"));
						storyContentList.add(storyContent);
					}
				}
	    	}
	    }
	    
	    // The array is sized to the list, so toArray fills and returns that same array; for three
	    // headline elements the result has length 3, in document order.
	    StoryContent[] storyContentArray = new StoryContent[storyContentList.size()];
	    return storyContentList.toArray(storyContentArray);
	}


}
