/*
 * Describes a GET request for secondary channel items, parsed into a Channel array by
 * ChannelSecondariesParser. The type field chooses the path segment: it is "home" by default and
 * otherwise the constructor's id. Both constructors leave the parameter names empty.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.ChannelSecondariesParser;
import com.welvonia.model.Channel;

public class ChannelSecondariesMethod extends BaseServiceMethod<Channel[]> {

    /**
     * Default segment, so the no-argument form gives "secondaries/home.xml".
     */
    String type = "home";

    public ChannelSecondariesMethod() {
        super();
        parameterNames = new String[] {};
    }

    public ChannelSecondariesMethod(String id) {
        super(id);
        // The id must be non-null, because getUri trims it.
        type = id;
        parameterNames = new String[] {};
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.GET;
    }

    @Override
    public ApiResponseParser<Channel[]> getParser() {
        return new ChannelSecondariesParser();
    }

    @Override
    public String getUri() {
        return "secondaries/" + type.trim() + ".xml";
    }

}
