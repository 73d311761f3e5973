/*
 * Describes a GET request for channel features that returns a Channel array through
 * ChannelFeaturesParser. Each constructor passes its values to super and then sets parameterNames
 * to the same number of names in the same order. That way the optional channel and per-channel
 * values stay lined up with their names.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.ChannelFeaturesParser;
import com.welvonia.model.Channel;

public class ChannelFeaturesMethod extends BaseServiceMethod<Channel[]> {

    public ChannelFeaturesMethod() {
        super();
        // Both arrays are empty, so the request carries no parameters.
        parameterNames = new String[] { };
    }

    public ChannelFeaturesMethod(String channel) {
        super(channel);
        parameterNames = new String[] { "channel" };
    }

    public ChannelFeaturesMethod(String channel, String perChannel) {
        super(channel, perChannel);
        // The order here must match super(channel, perChannel): the first value goes with
        // "channel" and the second with "perchannel".
        parameterNames = new String[] {"channel", "perchannel"};
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.GET;
    }

    @Override
    public ApiResponseParser<Channel[]> getParser() {
        return new ChannelFeaturesParser();
    }

    @Override
    public String getUri() {
        return "channel/features.xml";
    }

}
