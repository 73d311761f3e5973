/*
 * Checked exception that reports a failure to parse an API response and keeps the underlying
 * cause.
 */
package com.welvonia.api.exceptions;

public class ApiResponseParseException extends Exception {
	
    private static final long serialVersionUID = -6387492791413304909L;
	
	public ApiResponseParseException(String message, Throwable e)
	{
		super(message, e);
	}

}
