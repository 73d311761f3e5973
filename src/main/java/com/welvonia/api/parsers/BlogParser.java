/*
 * Reads an XML reply into an array of Blog objects with a DOM parser. The stream is parsed in
 * full, and every blog element anywhere in the document becomes one Blog with its name, permalink,
 * description and at most one photo URL. The blogs come back in document order. Parse,
 * configuration and read failures are all rethrown as ApiResponseParseException with the original
 * cause attached.
 */
package com.welvonia.api.parsers;

import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.model.Blog;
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
import org.xml.sax.helpers.DefaultHandler;

public class BlogParser extends BaseApiParser<Blog[]> {

	private Blog[] blogs;
	
	@Override
	public ContentHandler getHandler() {
		// A DefaultHandler ignores every SAX event it receives.
		return new DefaultHandler();
	}

	@Override
	public Blog[] getParsedEntity() {
		return blogs;
	}
	
	@Override
	public Blog[] getParsedEntity(InputStream input) throws ApiResponseParseException {
    	Document doc = null;
    	
    	// A new factory is made on each call, so features set here affect only this parse.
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
    		throw new ApiResponseParseException("No XML parser for the response", e);
    	} catch (SAXException e) {
    		throw new ApiResponseParseException("Malformed response", e);
    	} catch (IOException e) {
    		throw new ApiResponseParseException("Response could not be read", e);
    	}
    	// Merges adjacent text nodes so each element's text is read as one value.
    	doc.getDocumentElement().normalize();
    	ArrayList<Blog> blogList = new ArrayList<Blog>();
    	// Searched over the whole document, with no container element required. If no blog element
    	// is found, an empty array comes back, not null.
    	NodeList nodeLst = doc.getElementsByTagName("blog");
    	String[] photoURLs;
    	for (int s = 0; s < nodeLst.getLength(); s++)
     	{
    		Node fstNode = nodeLst.item(s);
    		if(fstNode.getNodeType() == Node.ELEMENT_NODE){
    			  Element fstElmnt = (Element)fstNode;
    			  Blog blog =  new Blog();
    			  blog.setName(XmlUtils.getFirstElementStringValue(fstElmnt, "name"));
    			  blog.setPermalink(XmlUtils.getFirstElementStringValue(fstElmnt, "permalink"));
    			  blog.setDescription(XmlUtils.getFirstElementStringValue(fstElmnt, "description"));
    			  photoURLs = XmlUtils.getElementStringArray(fstElmnt.getElementsByTagName("photos"),"photo");
    			  // Only the first photo is kept. With no photos, setPhotoURL is never called and
    			  // the Blog keeps its own default.
    			  if(photoURLs != null && photoURLs.length > 0)
    				  blog.setPhotoURL(photoURLs[0]);
    			  blogList.add(blog);
    		  }
       }
    	Blog[] blogArray = new Blog[blogList.size()];
    	blogArray = blogList.toArray(blogArray);
    	return blogArray;
	}

}
