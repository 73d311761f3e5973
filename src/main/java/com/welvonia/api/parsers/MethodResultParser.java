/*
 * Turns a store call's response into a MethodResult from the first "result" element found by the
 * inherited firstElement call, and keeps it in a field for the no-argument getParsedEntity().
 */
package com.welvonia.api.parsers;

import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.model.MethodResult;
import com.welvonia.util.XmlUtils;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.xml.sax.ContentHandler;

/**
 * Reads the answer to a call that stores something:
 * {@code <result><success>true</success><message>...</message></result>}
 */
public class MethodResultParser extends BaseApiParser<MethodResult> {

	private MethodResult result;

	@Override
	public ContentHandler getHandler() {
		// No SAX handler; the stream is parsed into a DOM in getParsedEntity(InputStream).
		return null;
	}

	@Override
	public MethodResult getParsedEntity() {
		return result;
	}

	@Override
	public MethodResult getParsedEntity(InputStream input) throws ApiResponseParseException {
		// Never null: without a "result" element the call counts as failed.
		result = new MethodResult();
		Element fstElmnt = firstElement(input, "result");
		if (fstElmnt != null) {
			// parseBoolean ignores case and accepts only "true": "TRUE" gives true, while "1",
			// "yes", an empty string or null all give false.
			result.setSuccess(Boolean.parseBoolean(XmlUtils.getFirstElementStringValue(fstElmnt, "success")));
			result.setMessage(XmlUtils.getFirstElementStringValue(fstElmnt, "message"));
		}

		return result;
	}

}
