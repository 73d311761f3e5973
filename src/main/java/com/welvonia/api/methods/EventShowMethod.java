/*
 * Describes a GET request for one event, identified by its permalink and parsed into an Event
 * array by EventShowParser. The permalink is stored as the only parameter and also forms the path.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.EventShowParser;
import com.welvonia.model.Event;

public class EventShowMethod extends BaseServiceMethod<Event[]> {
    public EventShowMethod(String permalink) {
        super(permalink);
        parameterNames = new String[] { "[permalink]" };
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.GET;
    }

    @Override
    public ApiResponseParser<Event[]> getParser() {
        return new EventShowParser();
    }

    @Override
    public String getUri() {
        // Takes the first stored value, so a permalink of " fair-day " gives
        // "events/fair-day.xml".
        return "events/" + parameters[0].toString().trim() + ".xml";
    }

}
