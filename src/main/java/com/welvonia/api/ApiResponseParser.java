package com.welvonia.api;

import com.welvonia.api.exceptions.ApiResponseParseException;

import java.io.InputStream;

/**
 * Turns a response body into the entity a call returns.
 */
public interface ApiResponseParser<T> {

    /**
     * @param input the response body
     * @return the parsed entity
     * @throws ApiResponseParseException when the body can't be read or isn't well-formed XML
     */
    T getParsedEntity(InputStream input) throws ApiResponseParseException;
}
