/*
 * Describes a GET request for channel headlines, parsed into a Channel array by
 * ChannelHeadlinesParser. The type field picks the path segment: it defaults to "home" and is
 * replaced by the constructor's id. No parameter names are declared in either constructor.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.ChannelHeadlinesParser;
import com.welvonia.model.Channel;

public class ChannelHeadlinesMethod extends BaseServiceMethod<Channel[]> {

    /**
     * Default segment, so the no-argument form builds "/headlines/home.xml".
     */
    String type = "home";

    public ChannelHeadlinesMethod() {
        super();
        parameterNames = new String[] {};
    }

    public ChannelHeadlinesMethod(String id) {
        super(id);
        // The id must be non-null because getUri calls trim on it.
        type = id;
        parameterNames = new String[] {};
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.GET;
    }

    @Override
    public ApiResponseParser<Channel[]> getParser() {
        return new ChannelHeadlinesParser();
    }

    @Override
    public String getUri() {
        // Surrounding spaces are removed, so an id of " sports " gives "/headlines/sports.xml".
        return "/headlines/" + type.trim() + ".xml";
    }

}
