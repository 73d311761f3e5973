/*
 * Turns a user photo response into a UserEntity from the first "user_photo" element found by the
 * inherited firstElement call. It copies only uid and item_url, so every other field stays null.
 */
package com.welvonia.api.parsers;

import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.model.UserEntity;
import com.welvonia.util.XmlUtils;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.xml.sax.ContentHandler;

/**
 * Reads the photo just saved, the first of the list:
 * {@code <user_photos><user_photo><uid/><item_url/></user_photo>...</user_photos>}
 */
public class UserPhotoSaveParser extends BaseApiParser<UserEntity> {

	/**
	 * Null until a parse finds a user_photo element; the no-argument getParsedEntity() returns
	 * this same object, and the empty subclass inherits this unchanged.
	 */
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
	public UserEntity getParsedEntity(InputStream input) throws ApiResponseParseException {
		// Only the first "user_photo" element is read. Without one the result is null.
		Element fstElmnt = firstElement(input, "user_photo");
		if (fstElmnt != null) {
			user = new UserEntity();
			user.setUid(XmlUtils.getFirstElementStringValue(fstElmnt, "uid"));
			user.setItemUrl(XmlUtils.getFirstElementStringValue(fstElmnt, "item_url"));
		}

		return user;
	}

}
