/*
 * Reads a login response with an XmlPullParser and returns a UserEntity holding the text of its
 * uid, email and username elements. getParsedEntity(InputStream) delegates to XMLparse, which also
 * stores the entity in the user field read by getParsedEntity(). Pull-parser and read failures,
 * and any other exception while parsing, are rethrown as ApiResponseParseException.
 */
package com.welvonia.api.parsers;

import android.util.Log;

import com.welvonia.LogManager;
import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.model.UserEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UserLoginParser extends BaseApiParser<UserEntity> {

	private UserEntity user;

	@Override
	public ContentHandler getHandler() {
		// A DefaultHandler ignores every SAX event it receives.
		return new DefaultHandler();
	}

	@Override
	public UserEntity getParsedEntity() {
		return user;
	}

	@Override
	public UserEntity getParsedEntity(InputStream is) throws ApiResponseParseException {
		return XMLparse(is);
	}

	/**
	 * Reads the stream to its end, joining lines with newlines, and logs the text when logging is
	 * on; the stream is consumed, and on a read error whatever was gathered so far is still
	 * logged.
	 */
	private void logResponse(InputStream is) {

		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;

			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (LogManager.isLoggable) {
				Log.d("BaseApiParser", "XML received: " + sb.toString());
			}

		}
	}

	private UserEntity XMLparse(InputStream in) throws ApiResponseParseException {

		XmlPullParserFactory pullParserFactory;
		String text = "", tag = "";
		boolean flag = false;
		user = new UserEntity();
		try {
			pullParserFactory = XmlPullParserFactory.newInstance();
			pullParserFactory.setNamespaceAware(true);
			XmlPullParser parser = pullParserFactory.newPullParser();

			// No charset is given, so the reader decodes with the platform default.
			parser.setInput(new InputStreamReader(in));

			int parserEvent = parser.getEventType();
			// flag is true from a start tag until the next end tag, so whitespace between elements
			// is skipped, and tag keeps the last start tag's name. For <user><uid>7</uid></user>,
			// the TEXT event for 7 arrives with tag uid and sets the uid to 7.
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				if (parserEvent == XmlPullParser.START_TAG) {
					flag = true;
					tag = parser.getName();
				} else {
					if (parserEvent == XmlPullParser.END_TAG) {
						flag = false;
					} else {
						if (parserEvent == XmlPullParser.TEXT && flag) {
							text = parser.getText();
							// Names match ignoring case, and a repeated element overwrites the
							// earlier value.
							if (tag.equalsIgnoreCase("uid")) {
								if (LogManager.isLoggable)
									Log.d("uid is ", text);
								user.setUid(text);
							} else if (tag.equalsIgnoreCase("email")) {
								if (LogManager.isLoggable)
									Log.d("email is ", text);
								user.setEmail(text);
							} else if (tag.equalsIgnoreCase("username")) {
								if (LogManager.isLoggable)
									Log.d("user name is ", text);

								user.setLogin(text);
							}
						}
					}
				}
				parser.next();
				parserEvent = parser.getEventType();
			}
		} catch (XmlPullParserException e) {
			throw new ApiResponseParseException("Malformed response", e);
		} catch (IOException e) {
			throw new ApiResponseParseException("Response could not be read", e);
		} catch (Exception e) {
			throw new ApiResponseParseException("Response could not be parsed", e);
		}
		// An error throws instead of returning a partly filled entity; the result is never null.
		if (LogManager.isLoggable)
			Log.d("returned entity is ", user.toString());
		return user;
	}
}
