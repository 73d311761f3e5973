/*
 * Turns a like response into a Like by reading the "status" child of the first "like" element that
 * the inherited firstElement call finds in the stream.
 */
package com.welvonia.api.parsers;

import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.model.Like;
import com.welvonia.util.XmlUtils;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.xml.sax.ContentHandler;

/**
 * Reads the answer to a like: {@code <like><status>success</status></like>}
 */
public class LikeParser extends BaseApiParser<Like> {

	/**
	 * Null until a parse finds a like element; the no-argument getParsedEntity() hands back this
	 * same object.
	 */
	private Like like;

	@Override
	public ContentHandler getHandler() {
		// No SAX handler; the stream is parsed into a DOM in getParsedEntity(InputStream).
		return null;
	}

	@Override
	public Like getParsedEntity() {
		return like;
	}

	@Override
	public Like getParsedEntity(InputStream input) throws ApiResponseParseException {
		// Only the first "like" element is read. Without one the result is null.
		Element fstElmnt = firstElement(input, "like");
		if (fstElmnt != null) {
			like = new Like();
			like.setStatus(XmlUtils.getFirstElementStringValue(fstElmnt, "status"));
		}

		return like;
	}

}
