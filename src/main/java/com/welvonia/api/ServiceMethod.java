/*
 * Describes one API call for WebServiceWorker: the path, the verb, and the name/value parameters
 * it sends. It also supplies the parser that turns the response body into T, and execute ties
 * these together.
 */
package com.welvonia.api;

import com.welvonia.api.exceptions.ApiError;
import com.welvonia.api.exceptions.ApiHttpException;
import com.welvonia.api.exceptions.ApiResponseParseException;

import java.io.IOException;

/**
 * One API call: where it goes, how, with which parameters, and how its answer is read.
 */
public interface ServiceMethod<T> {

    /**
     * @return the parameter names, paired by index with getParameters(); may be null
     */
    String[] getParametersNames();

    /**
     * @return the parameter values
     */
    Object[] getParameters();

    /**
     * Sends the call and returns the parsed answer.
     */
    T execute() throws ApiError, ApiResponseParseException, IOException, ApiHttpException;

    /**
     * POST makes WebServiceWorker send a form body; anything else sends the parameters in the
     * query.
     */
    HttpMethodTypes getMethodType();

    ApiResponseParser<T> getParser();

    /**
     * @return the path under the server's base URL, with or without a leading slash
     */
    String getUri();
}
