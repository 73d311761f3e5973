package com.welvonia.api.parsers;

import com.welvonia.api.ApiResponseParser;

import org.xml.sax.ContentHandler;

/**
 * Base of the response parsers. Each parser reads the stream itself in
 * getParsedEntity(InputStream).
 */
public abstract class BaseApiParser<T> implements ApiResponseParser<T> {

	/**
	 * @return a SAX handler for the response, or null when the parser reads a DOM instead
	 */
	public abstract ContentHandler getHandler();

	/**
	 * @return the entity the parser holds
	 */
	public abstract T getParsedEntity();

}
