/*
 * Describes a GET request for top stories that takes no parameters and is parsed into a
 * StoryContent array by StoryContentParser.
 */
package com.welvonia.api.methods;

import com.welvonia.api.ApiResponseParser;
import com.welvonia.api.HttpMethodTypes;
import com.welvonia.api.parsers.StoryContentParser;
import com.welvonia.model.StoryContent;

/**
 * API call: Top stories.
 * 
 */
public class StoryContentMethod extends BaseServiceMethod<StoryContent[]> {
    public StoryContentMethod() {
        // An empty varargs array is passed here and parameterNames is never set, so
        // getParametersNames returns null.
        super();
    }

    @Override
    public HttpMethodTypes getMethodType() {
        return HttpMethodTypes.GET;
    }

    @Override
    public ApiResponseParser<StoryContent[]> getParser() {
        return new StoryContentParser();
    }

    @Override
    public String getUri() {
        return "/top/stories.xml";
    }

}
