/*
 * Turns an XML reply into an array of Channel items. The stream is parsed into a DOM and the first
 * headlines element is located. Each headline element under it becomes one Channel carrying id,
 * name, body, publish time, type, permalink, channel, featured flag, url, keywords, photos and
 * comment count. Values are copied as strings with no conversion. Parser configuration, malformed
 * XML and read errors all surface as ApiResponseParseException with the cause kept.
 */
package com.welvonia.api.parsers;

import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.model.Channel;
import com.welvonia.util.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class ChannelFeaturesParser extends BaseApiParser<Channel[]>{

	private Channel[] channel;

	@Override
	public ContentHandler getHandler() {
		return null;
	}

	@Override
	public Channel[] getParsedEntity() {
		return channel;
	}
	
	@Override
	public Channel[] getParsedEntity(InputStream inputStream) throws ApiResponseParseException {

    	Document doc = null;
    	
    	// A failed setFeature is swallowed, so parsing still runs with whatever entity handling
    	// the parser has by default.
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
    				.parse(inputStream);
    	} catch (ParserConfigurationException e) {
    		throw new ApiResponseParseException("No XML parser for the response", e);
    	} catch (SAXException e) {
    		throw new ApiResponseParseException("Malformed response", e);
    	} catch (IOException e) {
    		throw new ApiResponseParseException("Response could not be read", e);
    	}
    	
    	doc.getDocumentElement().normalize();
    	
    	ArrayList<Channel> channelList = new ArrayList<Channel>();
    	// Only the first headlines element is read, and any later ones are ignored. With none, the
    	// loop is skipped and an empty array comes back.
    	NodeList nodeList1 = doc.getElementsByTagName("headlines");
    	if(nodeList1 != null && nodeList1.getLength() > 0 && nodeList1.item(0).getNodeType() == Node.ELEMENT_NODE) {
    		Element fstElmnt = (Element)nodeList1.item(0);
    		// getElementsByTagName searches all descendants, so a headline nested deeper inside
    		// the first headlines element is also collected.
    		NodeList resultElement = fstElmnt.getElementsByTagName("headline"); 
    		if(resultElement != null) {
    			for (int s = 0; s < resultElement.getLength(); s++)
    			 {
    				Node fstNode1 = resultElement.item(s);
    				if(fstNode1.getNodeType() == Node.ELEMENT_NODE){
    					 Element fstElmnt1 = (Element)fstNode1;
    					 Channel channel =  new Channel();
    					 channel.setId(XmlUtils.getFirstElementStringValue(fstElmnt1, "id"));
				  		 channel.setName(XmlUtils.getFirstElementStringValue(fstElmnt1, "name"));
				  		 channel.setBody(XmlUtils.getFirstElementStringValue(fstElmnt1, "body"));
				  		 channel.setPublishedAt(XmlUtils.getFirstElementStringValue(fstElmnt1, "published_at"));
				  		 channel.setType(XmlUtils.getFirstElementStringValue(fstElmnt1, "type"));
				  		 channel.setPermalink(XmlUtils.getFirstElementStringValue(fstElmnt1, "permalink"));
				  		 channel.setChannel(XmlUtils.getFirstElementStringValue(fstElmnt1, "channel"));
				  		 channel.setIsFeatured(XmlUtils.getFirstElementStringValue(fstElmnt1, "is_featured"));
				  		 channel.setUrl(XmlUtils.getFirstElementStringValue(fstElmnt1, "url"));
				  		 // XmlUtils gathers the keyword and photo lists from the keywords and
				  		 // photos elements found within this headline.
				  		 channel.setKeywords(XmlUtils.getElementStringArray(fstElmnt1.getElementsByTagName("keywords"),"keyword"));
				  		 channel.setPhotos(XmlUtils.getElementStringArray(fstElmnt1.getElementsByTagName("photos"),"photo"));
				  		 channel.setNumberOfcomments(XmlUtils.getFirstElementStringValue(fstElmnt1, "number_of_comments"));
                        channelList.add(channel);
    					 
    				}
    			}
    		}
    	}
    	// For example, a headlines element with three headline children yields a three-element
    	// array in document order.
    	Channel[] channelArray = new Channel[channelList.size()];
    	channelArray = channelList.toArray(channelArray);
    	return channelArray;
	}
	
}
