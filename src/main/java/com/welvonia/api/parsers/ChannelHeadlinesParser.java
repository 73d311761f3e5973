/*
 * Turns an XML reply into an array of Channel headline items. The stream is parsed into a DOM and
 * the first headlines element is located. Each headline element beneath it becomes one Channel
 * with id, name, secondary headline, body, publish time, type, permalink, channel, category, url,
 * keywords, photos and comment count, all kept as strings. Configuration, malformed-XML and read
 * failures are rethrown as ApiResponseParseException carrying the original cause.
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

public class ChannelHeadlinesParser extends BaseApiParser<Channel[]> {


	private Channel[]  channel;
	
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
    	
    	// Each call builds its own factory and parser, so nothing is shared between calls or
    	// instances.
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
    	
    	// Merges adjacent text nodes so each element's text is read as a single value.
    	doc.getDocumentElement().normalize();
    	
    	ArrayList<Channel> channelList = new ArrayList<Channel>();
    	// Only the first headlines element is used, and any others are ignored. When there is
    	// none, the loop never runs and an empty array is returned, not null.
    	NodeList nodeList1 = doc.getElementsByTagName("headlines");
    	if(nodeList1 != null && nodeList1.getLength() > 0 && nodeList1.item(0).getNodeType() == Node.ELEMENT_NODE) {
    		Element fstElmnt = (Element)nodeList1.item(0);
    		// The tag search covers all descendants, so headline elements nested deeper inside the
    		// first headlines element are collected too.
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
       				  	 // Unlike the features and secondaries parsers, this one also reads
       				  	 // secondary_headline.
       				  	 channel.setSecondaryHeadline(XmlUtils.getFirstElementStringValue(fstElmnt1, "secondary_headline"));
       				  	 channel.setBody(XmlUtils.getFirstElementStringValue(fstElmnt1, "body"));
       				  	 channel.setPublishedAt(XmlUtils.getFirstElementStringValue(fstElmnt1, "published_at"));
       				  	 channel.setType(XmlUtils.getFirstElementStringValue(fstElmnt1, "type"));
       				  	 channel.setPermalink(XmlUtils.getFirstElementStringValue(fstElmnt1, "permalink"));
       				  	 channel.setChannel(XmlUtils.getFirstElementStringValue(fstElmnt1, "channel"));
       				  	 channel.setCategory(XmlUtils.getFirstElementStringValue(fstElmnt1, "category"));
       				  	 channel.setUrl(XmlUtils.getFirstElementStringValue(fstElmnt1, "url"));
       				  	 // XmlUtils builds the keyword and photo lists from the keywords and
       				  	 // photos elements found inside this headline.
       				  	 channel.setKeywords(XmlUtils.getElementStringArray(fstElmnt1.getElementsByTagName("keywords"),"keyword"));
       				  	 channel.setPhotos(XmlUtils.getElementStringArray(fstElmnt1.getElementsByTagName("photos"),"photo"));
       				  	 channel.setNumberOfcomments(XmlUtils.getFirstElementStringValue(fstElmnt1, "number_of_comments"));
                        channelList.add(channel);
    					 
    				}
    			}
    		}
    	}
    	// For example, one headlines element holding four headline children gives a four-element
    	// array in document order.
    	Channel[] channelArray = new Channel[channelList.size()];
    	channelArray = channelList.toArray(channelArray);
    	return channelArray;
	}
}
