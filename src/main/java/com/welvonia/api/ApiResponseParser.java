package com.welvonia.api;

import java.io.InputStream;

/**
 * Turns a response body into the entity a call returns.
 */
public interface ApiResponseParser<T> {

    /**
     * @param input the response body
     * @return the parsed entity
     */
    T getParsedEntity(InputStream input);
}
